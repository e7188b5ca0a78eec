/*
 * Draws one inflated title view over the list's top edge. setAdapter inflates it once, onMeasure
 * and onLayout size and place it, and configureHeaderView, called after layout and by the adapter
 * on scroll, asks the adapter for the first visible row's state, fills the title and moves it.
 * dispatchDraw then paints it after the rows so it lies on top. The title is never added as a
 * child, so it is drawn by hand and receives no touch events.
 */
package com.ralsarex.mobile72.ah.hs.activity.quickbar;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralsarex.mobile72.ah.hs.R;

/**
 * 分组标题固定在顶部的ListView（通讯录）。
 * When its adapter is a PinnedHeaderAdapter, the title of the section in view
 * (ex_pinned_header_listview_group) is drawn over the top of the list, and the next section's row
 * pushes it up. The adapter tells the state of each row and fills the title; positions given to
 * it are rows of the adapter, header views not counted (a header view in sight hides the title).
 */
public class PinnedHeaderListView extends ListView {

    /**
     * 提供固定标题的Adapter
     */
    public interface PinnedHeaderAdapter {
        /** No title over the list. */
        int PINNED_HEADER_GONE = 0;
        /** The title sits at the top. */
        int PINNED_HEADER_VISIBLE = 1;
        /** The row is the last of its section: the next section pushes the title up. */
        int PINNED_HEADER_PUSHED_UP = 2;

        int getPinnedHeaderState(int position);

        /** Fills the title view with the section of the row; alpha 0-255. */
        void configurePinnedHeader(View header, int position, int alpha);
    }

    /**
     * Set only while the adapter is a PinnedHeaderAdapter; null turns the title off.
     */
    private PinnedHeaderAdapter mAdapter;
    private View mHeaderView;
    /**
     * Whether dispatchDraw paints the title; only configureHeaderView decides it.
     */
    private boolean mHeaderVisible;
    private int mHeaderWidth;
    private int mHeaderHeight;
    /**
     * true by default, so the title shows even at the very top.
     */
    private boolean mIsNeedTopFlag = true;

    public PinnedHeaderListView(Context context) {
        this(context, null);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * false: no pinned title while the list is at its very top, where the first row shows its own
     * section title (and a header view may be above it).
     */
    public void setIsNeedTopFlag(boolean isNeedTopFlag) {
        mIsNeedTopFlag = isNeedTopFlag;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof PinnedHeaderAdapter) {
            mAdapter = (PinnedHeaderAdapter) adapter;
            // Inflated once and kept across adapter changes.
            if (mHeaderView == null) {
                mHeaderView = LayoutInflater.from(getContext()).inflate(
                        R.layout.ex_pinned_header_listview_group, this, false);
            }
            requestLayout();
        } else {
            mAdapter = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            // Measured against the list's own specs so its size follows the list.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderWidth = mHeaderView.getMeasuredWidth();
            mHeaderHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) {
            // Puts the title back at the top after each layout, then lets configureHeaderView move
            // it for the current scroll.
            mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    /**
     * 根据第一个可见行放置固定标题（滚动时由Adapter的onScroll调用）
     *
     * @param firstVisible the list position of the first visible row, header views included
     */
    public void configureHeaderView(int firstVisible) {
        if (mHeaderView == null || mAdapter == null || getChildCount() == 0) {
            mHeaderVisible = false;
            return;
        }
        // A negative row means a header view is first, which gets no title.
        int position = firstVisible - getHeaderViewsCount();
        View first = getChildAt(0);
        // At the top means the first list item is in view with its top not above the padding.
        boolean atTop = firstVisible == 0 && first.getTop() >= getPaddingTop();
        int state = position < 0 || (!mIsNeedTopFlag && atTop)
                ? PinnedHeaderAdapter.PINNED_HEADER_GONE : mAdapter.getPinnedHeaderState(position);
        switch (state) {
        case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE:
            mAdapter.configurePinnedHeader(mHeaderView, position, 255);
            if (mHeaderView.getTop() != 0) {
                mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
            }
            mHeaderVisible = true;
            break;
        case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP:
            int bottom = first.getBottom();
            // Once the first row's bottom rises above the title's height, the title slides up by
            // the difference and fades. With a 40 px title and the row's bottom at 10, y is -30
            // and alpha is 255 * 10 / 40 = 63.
            int y = bottom < mHeaderHeight ? bottom - mHeaderHeight : 0;
            int alpha = mHeaderHeight == 0 ? 255 : 255 * (mHeaderHeight + y) / mHeaderHeight;
            mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
            // Laid out again only when it has moved.
            if (mHeaderView.getTop() != y) {
                mHeaderView.layout(0, y, mHeaderWidth, mHeaderHeight + y);
            }
            mHeaderVisible = true;
            break;
        default:
            mHeaderVisible = false;
            break;
        }
        // Redraws so that dispatchDraw paints or drops the title.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderVisible) {
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }
}
