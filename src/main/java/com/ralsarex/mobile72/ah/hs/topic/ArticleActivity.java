package com.ralsarex.mobile72.ah.hs.topic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.activity.base.DecorTitleActivity;
import com.ralsarex.mobile72.ah.hs.data.Article;
import com.ralsarex.mobile72.ah.hs.data.BaseData;
import com.ralsarex.mobile72.ah.hs.utils.ImageUtils;
import com.ralsarex.mobile72.ah.hs.utils.L;

/**
 * 文章详情：先显示列表带来的标题和时间，再按文章id取正文和图片（getinfodetail，code 89）。
 */
public class ArticleActivity extends DecorTitleActivity {

	private static final String EXTRAS_ARTICLE = "article";

	private TextView mTitle;
	private TextView mTime;
	private ImageView mImage;
	private TextView mContent;

	public static void start(Context context, Article article) {
		Intent intent = new Intent(context, ArticleActivity.class);
		intent.putExtra(EXTRAS_ARTICLE, article);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.articleactivity);
		setTitleInfo("资讯详情");
		hideRightView();
		mTitle = (TextView) findViewById(R.id.sub_title);
		mTime = (TextView) findViewById(R.id.sub_time);
		mImage = (ImageView) findViewById(R.id.sub_image);
		mContent = (TextView) findViewById(R.id.sub_content);

		Article article = (Article) getIntent().getSerializableExtra(EXTRAS_ARTICLE);
		show(article);
		mTaskManager.getArticle(article.getId());
	}

	private void show(Article article) {
		mTitle.setText(article.getInfo_title());
		mTime.setText(article.getTime());
		mContent.setText(article.getInfo_content());
		if (TextUtils.isEmpty(article.getInfo_image())) {
			mImage.setVisibility(View.GONE);
		} else {
			mImage.setVisibility(View.VISIBLE);
			ImageUtils.displayWebImage(article.getInfo_image(), mImage);
		}
	}

	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		if (what == GET_ARTICLE) {
			if (successed) {
				show((Article) data);
			} else {
				L.e(this, "getArticle failed");
				onRequestFail(data);
			}
		}
	}
}
