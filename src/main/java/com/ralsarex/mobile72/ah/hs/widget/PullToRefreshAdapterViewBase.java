/*
 * Answers the pull container's edge questions for list and grid views by comparing the first or
 * last visible child with the view's padded edges. Adapter and click setup go straight to the
 * wrapped view.
 */
package com.ralsarex.mobile72.ah.hs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 下拉刷新、上拉加载更多的列表与格子的共同部分：适配器、点击和到顶/到底的判断。
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

    public PullToRefreshAdapterViewBase(Context context) {
        super(context);
    }

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    /**
     * 项点击，传null取消。position是内部列表的位置（含ListView自己的header）。
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    /** 列表已经显示到第一项的顶部（空列表也算） */
    @Override
    protected boolean isReadyForPullStart() {
        final T view = getRefreshableView();
        final Adapter adapter = view.getAdapter();
        // No adapter or no items means there is nothing to scroll, so both directions count as
        // ready.
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        if (view.getFirstVisiblePosition() <= 0) {
            final View first = view.getChildAt(0);
            if (first != null) {
                // Ready only when the first item's top is not above the top padding; before the
                // first layout there is no child and the result is false.
                return first.getTop() >= view.getPaddingTop();
            }
        }
        return false;
    }

    /** 列表已经显示到最后一项的底部（空列表也算） */
    @Override
    protected boolean isReadyForPullEnd() {
        final T view = getRefreshableView();
        final Adapter adapter = view.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        final int lastPosition = view.getLastVisiblePosition();
        if (lastPosition >= adapter.getCount() - 1) {
            // Child indexes count from the first visible position: with first 5, last 9 and 10
            // items, the last item is child 4.
            final View last = view.getChildAt(lastPosition - view.getFirstVisiblePosition());
            if (last != null) {
                // The last item must end at or above the bottom padding, so a row cut off at the
                // bottom is not ready.
                return last.getBottom() <= view.getHeight() - view.getPaddingBottom();
            }
        }
        return false;
    }
}
