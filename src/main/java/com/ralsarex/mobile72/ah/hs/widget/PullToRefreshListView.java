/*
 * Supplies the inner view for the pull-to-refresh base. The base calls createRefreshableView to
 * get it, and this class answers with a ListView built from the same attributes.
 */
package com.ralsarex.mobile72.ah.hs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * The inner ListView is built with this view's XML attributes, so android:divider,
 * android:cacheColorHint and the like apply to the list.
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        // The platform's own list id, the one ListActivity and ListFragment look for.
        listView.setId(android.R.id.list);
        return listView;
    }
}
