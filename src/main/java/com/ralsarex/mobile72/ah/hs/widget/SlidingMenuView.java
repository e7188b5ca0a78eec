/*
 * Shows the menu or the body by scrolling this group horizontally rather than moving its children.
 * Children are laid out edge to edge from x 0: scrollX 0 shows the menu, and scrollX equal to the
 * menu width shows the body. mMenuShown remembers the target so layout can restore the right
 * position, and mStep animates each change frame by frame with a Scroller.
 */
package com.ralsarex.mobile72.ah.hs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 侧滑菜单。
 * Two children side by side: the menu (first child, as wide as its layout_width asks) and the body
 * (second child, as wide as this view). The menu starts hidden to the left of the body;
 * scrollLeft slides everything right so the menu shows, scrollRight slides back to the body.
 */
public class SlidingMenuView extends ViewGroup {

    /**
     * Slide duration in milliseconds.
     */
    private static final int DURATION = 300;

    private final Scroller mScroller;
    private boolean mMenuShown = false;

    public SlidingMenuView(Context context) {
        this(context, null);
    }

    public SlidingMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
    }

    /**
     * 显示菜单
     */
    public void scrollLeft() {
        mMenuShown = true;
        smoothScrollTo(0);
    }

    /**
     * 隐藏菜单，回到主体
     */
    public void scrollRight() {
        mMenuShown = false;
        smoothScrollTo(getMenuWidth());
    }

    private void smoothScrollTo(int x) {
        // A new slide starts from wherever the old one got to, and the old pending frame is
        // removed so two runnables never step the same scroller.
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        removeCallbacks(mStep);
        // For example, with menu width 240 and the body showing, scrollLeft runs startScroll(240,
        // 0, -240, 0, 300) and slides to 0.
        mScroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, DURATION);
        post(mStep);
    }

    /** One frame of the slide, until the scroller is done. */
    private final Runnable mStep = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                scrollTo(mScroller.getCurrX(), 0);
                // Schedules the next step on animation timing; posting stops once
                // computeScrollOffset returns false.
                postOnAnimation(this);
            }
        }
    };

    private int getMenuWidth() {
        // With a single child there is no menu, so the width is 0 and both scroll targets are 0.
        return getChildCount() > 1 ? getChildAt(0).getMeasuredWidth() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only the first of two or more children uses its own layout_width; every other child
            // is exactly this view's width.
            int childWidth = i == 0 && getChildCount() > 1
                    ? getChildMeasureSpec(widthMeasureSpec, 0, child.getLayoutParams().width)
                    : MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            child.measure(childWidth, childHeight);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
        // Mid-slide the scroller owns scrollX. Otherwise layout snaps to the position for
        // mMenuShown, which is how the body is shown at start.
        if (mScroller.isFinished()) {
            scrollTo(mMenuShown ? 0 : getMenuWidth(), 0);
        }
    }
}
