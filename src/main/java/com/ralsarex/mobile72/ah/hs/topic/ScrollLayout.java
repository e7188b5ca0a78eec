package com.ralsarex.mobile72.ah.hs.topic;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向分页的容器：每个子View占满一屏并排摆放，手指左右滑动翻页，松手后停在最近的一页
 * （快速甩动时翻到相邻页），停下的页通过PageListener报告。专栏首页和引导页都用它。
 */
public class ScrollLayout extends ViewGroup {

	/** A fling faster than this (dp per second) turns to the next or previous page. */
	private static final int SNAP_VELOCITY = 600;

	private final Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop;
	private int mCurScreen;
	private float mLastMotionX;
	private float mLastMotionY;
	private boolean mIsBeingDragged;
	private PageListener mPageListener;

	/**
	 * 页面配置：countPages 由使用者按数据算好写入（专栏首页每6项一页），init 在 onCreate 最先调用。
	 */
	public static class Configure {
		public static int countPages = 0;
		/** Screen density, for the fling speed threshold. */
		public static float density = 1f;

		public static void init(Activity a) {
			density = a.getResources().getDisplayMetrics().density;
		}
	}

	/** 翻页监听：page 为停下的页（从0开始）。 */
	public interface PageListener {
		void page(int page);
	}

	public ScrollLayout(Context context) {
		this(context, null);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setPageListener(PageListener listener) {
		mPageListener = listener;
	}

	/** 直接跳到某一页（不滚动动画），并报告这一页。 */
	public void setToScreen(int page) {
		mCurScreen = clamp(page);
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		scrollTo(mCurScreen * getWidth(), 0);
		notifyPage();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidth, childHeight);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				child.layout(left, 0, left + width, child.getMeasuredHeight());
				left += width;
			}
		}
		// Pages may have been removed, and setToScreen may have run before the first layout.
		mCurScreen = clamp(mCurScreen);
		if (mScroller.isFinished()) {
			scrollTo(mCurScreen * width, 0);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			mLastMotionY = ev.getY();
			mIsBeingDragged = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mLastMotionX);
			if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mLastMotionY)) {
				mIsBeingDragged = true;
				mLastMotionX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaX = (int) (mLastMotionX - ev.getX());
			mLastMotionX = ev.getX();
			int max = Math.max(0, (getChildCount() - 1) * getWidth());
			scrollTo(Math.max(0, Math.min(max, getScrollX() + deltaX)), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocityX = mVelocityTracker.getXVelocity();
			float snap = SNAP_VELOCITY * Configure.density;
			if (velocityX > snap && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -snap && mCurScreen < getChildCount() - 1) {
				snapToScreen(mCurScreen + 1);
			} else {
				snapToScreen(getWidth() == 0 ? mCurScreen : (getScrollX() + getWidth() / 2) / getWidth());
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mIsBeingDragged = false;
			break;
		}
		return true;
	}

	/** Scrolls smoothly to the page and reports it. */
	private void snapToScreen(int page) {
		mCurScreen = clamp(page);
		int delta = mCurScreen * getWidth() - getScrollX();
		if (delta != 0) {
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
			invalidate();
		}
		notifyPage();
	}

	private int clamp(int page) {
		return Math.max(0, Math.min(page, getChildCount() - 1));
	}

	private void notifyPage() {
		if (mPageListener != null) {
			mPageListener.page(mCurScreen);
		}
	}
}
