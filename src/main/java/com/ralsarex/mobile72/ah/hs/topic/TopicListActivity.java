/*
 * Lists the server's topics (first page, 25 rows) with an add button on each row, and keeps the
 * user's subscriptions in data, seeded from the topic cache. Tapping add appends that row's topic
 * to data; tapping the row opens its article list. Leaving by the back key or the title's back
 * arrow writes data to the cache and returns RESULT_OK, so TopicActivity reloads. Server results
 * arrive in onUpdate under GET_TOP_LIST.
 */
package com.ralsarex.mobile72.ah.hs.topic;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.activity.base.DecorTitleActivity;
import com.ralsarex.mobile72.ah.hs.activity.utils.CleanUtil;
import com.ralsarex.mobile72.ah.hs.data.BaseData;
import com.ralsarex.mobile72.ah.hs.data.ListTopInfo;
import com.ralsarex.mobile72.ah.hs.utils.CacheUtil;

import java.util.ArrayList;
import java.util.List;

public class TopicListActivity extends DecorTitleActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView listView;
	private TopicListviewAdapter adapter;

	private ListTopInfo info;
	private AsyncTask<?, ?, ?> task;
	/**
	 * Page number sent with the request; nothing here changes it from 1.
	 */
	private int pages = 1;
	private static int page_size = 25;

	private TopicIconUtil iconUtil;

	/**
	 * Current subscriptions; saved on exit under the key TopicActivity reads.
	 */
	List<ListTopInfo.TopInfo> data = new ArrayList<ListTopInfo.TopInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topiclistactivity);
		setTitleInfo("精彩资讯");
		hideRightView();
		listView = (ListView) findViewById(R.id.list);
		// Rows appear only once a list request succeeds (see onSucced).
		adapter = new TopicListviewAdapter(this, null);
		listView.setAdapter(adapter);
		iconUtil = TopicIconUtil.getinstance(getApplicationContext());
		listView.setOnItemClickListener(this);
		
		// Cached subscriptions are loaded before the request so that, when rows arrive, topics
		// already subscribed show as added.
		List<ListTopInfo.TopInfo> cache = (List<ListTopInfo.TopInfo>) CacheUtil.readObject(this, TopicConfig.CACHEKEY_TOPIC);
		if (cache != null && cache.size()>0 ) {
			data.addAll(cache);
		}
		
		getdata();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sub_addsubs:
			// The position comes from the tag reset on every bind, since the button view is reused
			// across rows.
			int posi=(Integer) v.getTag();
			ListTopInfo.TopInfo topic=adapter.getItem(posi);
			// A subscribed row shows sub_added instead of this button (see getView), so a topic is
			// added once; the notify below redraws the row that way.
			data.add(topic);
			adapter.notifyDataSetChanged();
			break;
		}
	}

	private void getdata() {
		mTaskManager.getTopList(pages, page_size);
	}

	@Override
	protected void onDestroy() {
		CleanUtil.cancelTask(task);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The list is saved before super handles the key. The title's back arrow saves too
			// (onBackEvent); leaving any other way does not save.
			backandsave();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		if (what == GET_TOP_LIST) {
			if (!successed) {
				onRequestFail(data);
			}else{
				onSucced(data);
			}
		}
	}

	private void onSucced(BaseData data) {
		info = (ListTopInfo) data;
		// An empty result keeps the rows already shown; a non-empty one replaces them all.
		if (info.getTopList().size() > 0) {
			adapter.clear();
			adapter.addAll(info.getTopList());
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onBackEvent() {
		backandsave();
		return super.onBackEvent();
	}

	// 保存已订阅的频道并退出；RESULT_OK 让 TopicActivity 重新读取缓存
	private void backandsave() {
		CacheUtil.saveObject(this, data, TopicConfig.CACHEKEY_TOPIC);
		// RESULT_OK is set even when nothing changed, so TopicActivity reloads every time it gets
		// control back.
		setResult(RESULT_OK);
		finish();
	}

	// 是否已订阅：按 id 比较，默认专栏和服务器返回的专栏是不同的对象
	private boolean isSubscribed(ListTopInfo.TopInfo topic) {
		for (ListTopInfo.TopInfo t : data) {
			if (t.getId().equals(topic.getId())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ListTopInfo.TopInfo topinfo=adapter.getItem(position);
		ArticleListActivity.start(this,topinfo);
	}
	
	public class TopicListviewAdapter extends ArrayAdapter<ListTopInfo.TopInfo> {
		private class ViewHolder {
			public ImageView sub_image;
			public TextView sub_title;
			public TextView sub_desc;
			public TextView sub_addsubs;
			public Button sub_added;
		}

		public TopicListviewAdapter(Context ctx, List<ListTopInfo.TopInfo> items) {
			super(ctx, items);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// 如果是第一次进行列表项的初始化，则创建ViewHolder并绑定各个控件
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.topiclistview_item, parent, false);
				viewHolder.sub_image = (ImageView) convertView.findViewById(R.id.sub_image);
				viewHolder.sub_title = (TextView) convertView.findViewById(R.id.sub_title);
				viewHolder.sub_addsubs = (TextView) convertView.findViewById(R.id.sub_addsubs);
				// The listener is attached only when the row view is created; reused views keep it
				// and only get a new tag below.
				viewHolder.sub_addsubs.setOnClickListener(TopicListActivity.this);
				viewHolder.sub_added = (Button) convertView.findViewById(R.id.sub_added);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// Reset on each bind, because a recycled view still carries the previous row's
			// position.
			viewHolder.sub_addsubs.setTag(position);
			
			ListTopInfo.TopInfo t = getItem(position);
			// An id with no known icon gets the generic one, as on the topic grid.
			TopicIconUtil.TopicIcon newsicon = iconUtil.getTopicIcon(String.valueOf(t.getId()));
			if (newsicon != null) {
				viewHolder.sub_image.setImageResource(newsicon.iconid);
			} else {
				viewHolder.sub_image.setImageResource(R.drawable.home_icon_cyzn);
			}

			viewHolder.sub_title.setText(t.getTitle());
			// Each bind scans data in full to decide the row's state.
			boolean subscribed = isSubscribed(t);
			// Both buttons are set on every bind, so a recycled row does not keep the previous
			// row's state.
			viewHolder.sub_addsubs.setVisibility(subscribed ? View.GONE : View.VISIBLE);
			viewHolder.sub_added.setVisibility(subscribed ? View.VISIBLE : View.GONE);
			
			return convertView;
		}
	}
}
