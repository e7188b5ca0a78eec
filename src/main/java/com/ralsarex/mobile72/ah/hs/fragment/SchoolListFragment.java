/*
 * Base for list screens: inflates a shared layout holding a pull-to-refresh list, an empty-state
 * text and a progress container, caches those three views in onViewCreated, and offers helpers
 * that set the empty text and switch each view between visible and gone.
 */
package com.ralsarex.mobile72.ah.hs.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.widget.PullToRefreshListView;

public class SchoolListFragment extends SchoolFragment {

    protected PullToRefreshListView mList;
    protected TextView mEmpty;
    protected View mProgressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_pull_load_list_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each helper below uses these cached views, so they must not run before this method, and
        // they fail if the layout lacks one of these ids.
        mEmpty = (TextView) findViewById(android.R.id.empty);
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
