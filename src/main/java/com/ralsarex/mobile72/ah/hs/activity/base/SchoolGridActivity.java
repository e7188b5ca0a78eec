/*
 * Grid variant of the school screen. After each content change it binds the pull-to-refresh grid,
 * the progress container and the empty text, and exposes toggles that show or hide each of them.
 */
package com.ralsarex.mobile72.ah.hs.activity.base;

import android.view.View;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.widget.PullToRefreshGridView;

/**
 * 基于GridView下拉刷新、上拉加载更多的基类Activity
 *
 */
public class SchoolGridActivity extends SchoolActivity {
	
	protected PullToRefreshGridView mList;
	
	protected TextView mEmpty;
	
	protected View mProgressBar;
	
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		mList = (PullToRefreshGridView) findViewById(R.id.base_pull_grid);
		// A layout without the grid fails here at once, while a missing progress or empty view
		// fails only later, when a method that uses it is called.
		if (mList == null) {
			throw new IllegalStateException("PullToRefreshGridView is null");
		}
		mProgressBar = findViewById(R.id.progress_container);
		mEmpty = (TextView) findViewById(android.R.id.empty);
	}
	
	public PullToRefreshGridView getGrid() {
		return mList;
	}
	
	public void setEmpty(int resId) {
		mEmpty.setText(resId);
	}
	
	public void setEmpty(String message) {
		mEmpty.setText(message);
	}
	
	public void showProgressBar(boolean show) {
		mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
	}
	
	public void showGrid(boolean show) {
		mList.setVisibility(show ? View.VISIBLE : View.GONE);
	}
	
	public void showEmpty(boolean show) {
		mEmpty.setVisibility(show ? View.VISIBLE : View.GONE);
	}
	
}
