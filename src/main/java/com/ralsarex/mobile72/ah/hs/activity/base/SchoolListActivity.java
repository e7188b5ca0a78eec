/*
 * List variant of the school screen. Each content change rebinds the empty text, the
 * pull-to-refresh list and the progress container, which the getter and the visibility toggles
 * then use.
 */
package com.ralsarex.mobile72.ah.hs.activity.base;

import android.view.View;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.widget.PullToRefreshListView;

/**
 * 基于ListView下拉刷新、上拉加载更多的基类Activity
 *
 */
public class SchoolListActivity extends SchoolActivity {
	
	protected PullToRefreshListView mList;
	
	protected TextView mEmpty;
	
	protected View mProgressBar;
	
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		mEmpty = (TextView) findViewById(android.R.id.empty);
		// No null check is made, so a layout lacking any of these views fails only when a method
		// that uses that view is called.
		mList = (PullToRefreshListView) findViewById(R.id.base_pull_list);
		mProgressBar = findViewById(R.id.progress_container);
	}
	
	public PullToRefreshListView getList() {
		return mList;
	}
	
	public void setEmpty(int resId) {
		mEmpty.setText(resId);
	}
	
	public void showProgressBar(boolean show) {
		mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
	}
	
	public void showList(boolean show) {
		mList.setVisibility(show ? View.VISIBLE : View.GONE);
	}
	
	public void showEmpty(boolean show) {
		mEmpty.setVisibility(show ? View.VISIBLE : View.GONE);
	}
	
}
