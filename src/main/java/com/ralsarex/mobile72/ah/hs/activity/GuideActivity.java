/*
 * Shows the swipeable guide pages and waits for the start button, which closes the guide. When the
 * intent's from extra is splash, the button first starts LoginActivity in automatic mode, so the
 * app goes on as the splash screen would have. Any other or missing value just finishes.
 */
package com.ralsarex.mobile72.ah.hs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.activity.base.BaseActivity;
import com.ralsarex.mobile72.ah.hs.topic.ScrollLayout;
import com.ralsarex.mobile72.ah.hs.utils.L;

/**
 * 引导页：新版本第一次启动时显示，左右滑动翻页，最后一页的按钮进入客户端。
 * Runs before login, so it is a plain BaseActivity.
 */
public class GuideActivity extends BaseActivity {

	/**
	 * Extra key shared by start and onCreate.
	 */
	private static final String EXTRAS_FROM = "from";

	/** 从启动页进入：按钮接着做启动页要做的事（自动登录） */
	private static final String FROM_SPLASH = "splash";

	private String mFrom;

	/**
	 * @param from 从哪里进入，启动页为 "splash"
	 */
	public static void start(Context context, String from) {
		Intent i = new Intent(context, GuideActivity.class);
		i.putExtra(EXTRAS_FROM, from);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScrollLayout.Configure.init(this);
		setContentView(R.layout.guide);
		mFrom = getIntent().getStringExtra(EXTRAS_FROM);
		findViewById(R.id.startBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				L.d(GuideActivity.this, "start from " + mFrom);
				// Comparing from the constant means a missing extra (null) falls through to finish
				// alone.
				if (FROM_SPLASH.equals(mFrom)) {
					LoginActivity.start(GuideActivity.this, LoginActivity.ACTION_AUTO);
				}
				finish();
			}
		});
	}
}
