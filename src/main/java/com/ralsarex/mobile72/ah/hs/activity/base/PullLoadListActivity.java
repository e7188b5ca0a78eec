/*
 * School screen that sets the pull-to-refresh list layout in onCreate, so the title bar wiring and
 * skin from its parents apply as soon as creation returns.
 */
package com.ralsarex.mobile72.ah.hs.activity.base;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.widget.PullToRefreshListView;

/**
 * 基于ListView下拉刷新、上拉加载更多的基类Activity
 *
 */
public class PullLoadListActivity extends SchoolActivity {
	
	private PullToRefreshListView mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pull_load_list);
	}
	
	@Override
	public void onContentChanged() {
		super.onContentChanged();
	}

}
