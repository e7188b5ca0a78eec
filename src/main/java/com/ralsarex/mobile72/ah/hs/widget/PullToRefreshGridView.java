/*
 * Supplies the inner view for the pull-to-refresh base. The base calls createRefreshableView to
 * get it, and this class answers with a GridView built from the same attributes.
 */
package com.ralsarex.mobile72.ah.hs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.ralsarex.mobile72.ah.hs.R;

/**
 * 下拉刷新、上拉加载更多的GridView。
 * The inner GridView is built with this view's XML attributes, so android:numColumns,
 * android:horizontalSpacing and the like apply to the grid.
 */
public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {

    public PullToRefreshGridView(Context context) {
        super(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        GridView gridView = new GridView(context, attrs);
        // Every instance's inner grid gets this same fixed id from the app's resources.
        gridView.setId(R.id.gridview);
        return gridView;
    }
}
