/*
 * Keeps two arrow images in step with the scroll position of a horizontal tab strip. Nothing
 * happens until setSomeParam supplies the content and the arrows; after that, every layout and
 * every scroll re-checks both arrows.
 */
package com.ralsarex.mobile72.ah.hs.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/**
 * 可左右滑动的标签栏。标签比屏幕宽时，左右两侧的箭头提示哪一边还有标签。
 */
public class SyncHorizontalScrollView extends HorizontalScrollView {

    private View mNav;
    private ImageView mLeftArrow;
    private ImageView mRightArrow;
    private int mWindowWidth;

    public SyncHorizontalScrollView(Context context) {
        super(context);
    }

    public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param navContent the scrolled content (the tabs)
     * @param leftArrow shown while tabs lie off the left edge
     * @param rightArrow shown while tabs lie off the right edge
     * @param activity gives the screen width
     */
    public void setSomeParam(View navContent, ImageView leftArrow, ImageView rightArrow, Activity activity) {
        mNav = navContent;
        mLeftArrow = leftArrow;
        mRightArrow = rightArrow;
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The screen width, not this view's width, is the visible span the right arrow is compared
        // with.
        mWindowWidth = dm.widthPixels;
        showArrows();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Tabs are added after the data comes in, which changes the content width.
        showArrows();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        showArrows();
    }

    private void showArrows() {
        if (mNav == null) {
            return;
        }
        // INVISIBLE, not GONE: this runs during layout, where a size change would not be laid out.
        int x = getScrollX();
        mLeftArrow.setVisibility(x > 0 ? View.VISIBLE : View.INVISIBLE);
        // The right arrow shows while the content past the scroll offset is wider than the screen.
        // With content 900, screen 720 and scrollX 100, 800 > 720 shows it; at scrollX 180 the
        // result is 720 and it hides.
        mRightArrow.setVisibility(mNav.getWidth() - x > mWindowWidth ? View.VISIBLE : View.INVISIBLE);
    }
}
