/*
 * Wraps a subclass-made view between two loading layouts and brings them into sight by scrolling
 * this container itself. onInterceptTouchEvent watches moves; once the wrapped view is at the
 * matching edge and the finger has passed the touch slop, it claims the gesture and fixes
 * mCurrentMode. onTouchEvent then feeds each move to pullEvent, which scrolls and advances mState,
 * and on release it chooses between refreshing and resetting. setState is the single place where a
 * state change reaches the loading layouts, the animated scroll and the listener.
 * refreshLoadingViewsSize keeps the stored layout heights and the hiding padding in step with the
 * layouts whenever mode or size changes.
 */
package com.ralsarex.mobile72.ah.hs.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.utils.L;

/**
 * 下拉刷新、上拉加载更多的容器。
 * The refreshable view T fills the container; a loading layout sits above it (pull down from the
 * start) and one below it (pull up from the end), both hidden by negative padding. Pulling scrolls
 * this container so that a loading layout shows; releasing past the layout's height starts a
 * refresh, which lasts until {@link #onRefreshComplete()}.
 *
 * XML attributes (styleable PullToRefresh): ptrMode, ptrAnimationStyle, ptrRefreshableViewBackground
 * (old name ptrAdapterViewBackground), ptrHeaderBackground, ptrHeaderTextColor,
 * ptrHeaderSubTextColor, ptrHeaderTextAppearance, ptrSubHeaderTextAppearance, ptrDrawable,
 * ptrDrawableStart/End (old names ptrDrawableTop/Bottom), ptrRotateDrawableWhilePulling,
 * ptrScrollingWhileRefreshingEnabled and ptrOverScroll. ptrShowIndicator and
 * ptrListViewExtrasEnabled are accepted but change nothing: no indicator is drawn and no header
 * view is added to a list, so list positions never count a loading layout.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** 可以拉动的方向 */
    public enum Mode {
        /** 不能拉动，也不显示加载布局 */
        DISABLED,
        /** 只能下拉刷新（默认） */
        PULL_FROM_START,
        /** 只能上拉加载更多 */
        PULL_FROM_END,
        /** 两个方向都可以 */
        BOTH,
        /** 不能拉动，只能调用setRefreshing() */
        MANUAL_REFRESH_ONLY;

        // Values of the ptrMode enum in attrs.xml.
        static Mode mapIntToValue(int value) {
            // 1 and any value not listed give PULL_FROM_START, the same as when ptrMode is
            // missing.
            switch (value) {
                case 0:
                    return DISABLED;
                case 2:
                    return PULL_FROM_END;
                case 3:
                    return BOTH;
                case 4:
                    return MANUAL_REFRESH_ONLY;
                default:
                    return PULL_FROM_START;
            }
        }

        /**
         * For the two modes that return false here, both touch methods give up at once and the
         * wrapped view gets every event.
         */
        boolean permitsPullToRefresh() {
            return this != DISABLED && this != MANUAL_REFRESH_ONLY;
        }

        boolean showHeaderLoadingLayout() {
            // MANUAL_REFRESH_ONLY keeps the header so that setRefreshing() has a layout to show.
            return this == PULL_FROM_START || this == BOTH || this == MANUAL_REFRESH_ONLY;
        }

        boolean showFooterLoadingLayout() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /** 加载布局的图片动画：旋转或翻转箭头 */
    public enum AnimationStyle {
        ROTATE, FLIP
    }

    /**
     * 下拉刷新和上拉加载更多的回调
     */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * RESET is idle. A pull goes to PULL_TO_REFRESH within the layout's height and to
     * RELEASE_TO_REFRESH beyond it. Releasing there gives REFRESHING, setRefreshing() gives
     * MANUAL_REFRESHING, and onRefreshComplete() returns both to RESET.
     */
    private enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING
    }

    /**
     * The container scrolls half the finger's travel, and setHeaderScroll also caps the scroll at
     * half this view's height.
     */
    private static final float FRICTION = 2.0f;
    private static final int SMOOTH_SCROLL_DURATION_MS = 200;

    private Mode mMode = Mode.PULL_FROM_START;
    // The direction of the current pull or refresh: PULL_FROM_START or PULL_FROM_END.
    private Mode mCurrentMode = Mode.PULL_FROM_START;
    private State mState = State.RESET;
    private AnimationStyle mAnimationStyle = AnimationStyle.ROTATE;
    /**
     * When false, touches are swallowed during a refresh, so neither the wrapped view nor a new
     * pull can move.
     */
    private boolean mScrollingWhileRefreshingEnabled = false;

    private T mRefreshableView;
    private FrameLayout mRefreshableViewWrapper;
    private LoadingLayout mHeaderLayout;
    private LoadingLayout mFooterLayout;
    /**
     * Measured heights of the two loading layouts, 0 while one is hidden. Each height is both the
     * pull distance that arms a refresh and the scroll held during one.
     */
    private int mHeaderHeight;
    private int mFooterHeight;

    private int mTouchSlop;
    /**
     * The previous touch point, used to measure a move against the slop and to tell vertical from
     * horizontal movement.
     */
    private float mLastMotionX, mLastMotionY;
    /**
     * Set only on ACTION_DOWN, so the pull distance counts from where the finger first landed,
     * including the slop it moved before dragging began.
     */
    private float mInitialMotionY;
    /**
     * True from the move that claims the gesture until up, cancel or a reset.
     */
    private boolean mIsBeingDragged = false;

    private OnRefreshListener2<T> mOnRefreshListener2;
    /**
     * The running scroll animation, kept so that a new one can stop it first.
     */
    private SmoothScrollRunnable mSmoothScrollRunnable;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * 创建被包装的View（ListView、GridView...）。attrs是本控件的XML属性，可以传给它。
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** 被包装的View已经到顶，可以下拉 */
    protected abstract boolean isReadyForPullStart();

    /** 被包装的View已经到底，可以上拉 */
    protected abstract boolean isReadyForPullEnd();

    private void init(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // With null attrs, as from the code-only constructor, every lookup below falls back to its
        // default.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
        // Checked with hasValue, so a missing attribute leaves the PULL_FROM_START default.
        if (a.hasValue(R.styleable.PullToRefresh_ptrMode)) {
            mMode = Mode.mapIntToValue(a.getInteger(R.styleable.PullToRefresh_ptrMode, 1));
        }
        // Only 1 selects FLIP; 0, a missing attribute or any other number keeps ROTATE.
        if (a.getInteger(R.styleable.PullToRefresh_ptrAnimationStyle, 0) == 1) {
            mAnimationStyle = AnimationStyle.FLIP;
        }
        mScrollingWhileRefreshingEnabled = a.getBoolean(
                R.styleable.PullToRefresh_ptrScrollingWhileRefreshingEnabled, false);

        // The subclass gets this container's own attrs, so it can read the same XML settings.
        mRefreshableView = createRefreshableView(context, attrs);
        // The view got this container's XML attributes; visibility stays with the container.
        mRefreshableView.setVisibility(View.VISIBLE);
        Drawable background = a.getDrawable(R.styleable.PullToRefresh_ptrRefreshableViewBackground);
        if (background == null) {
            // ptrAdapterViewBackground is used only when ptrRefreshableViewBackground is absent.
            background = a.getDrawable(R.styleable.PullToRefresh_ptrAdapterViewBackground);
        }
        if (background != null) {
            mRefreshableView.setBackgroundDrawable(background);
        }
        if (!a.getBoolean(R.styleable.PullToRefresh_ptrOverScroll, true)) {
            mRefreshableView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        // These run before recycle(), because each LoadingLayout reads its styles, colours and
        // drawables from this TypedArray in its constructor. They also need mAnimationStyle to be
        // parsed already.
        mHeaderLayout = new LoadingLayout(context, Mode.PULL_FROM_START, mAnimationStyle, a);
        mFooterLayout = new LoadingLayout(context, Mode.PULL_FROM_END, mAnimationStyle, a);
        a.recycle();

        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The order of the children gives the vertical stack header, wrapped view, footer, and the
        // negative padding and the scroll signs depend on it.
        addView(mHeaderLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        // Weight 1 and no height: with the negative padding the wrapper gets exactly this
        // container's height.
        addView(mRefreshableViewWrapper, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                0, 1.0f));
        addView(mFooterLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        // Runs before the first layout, while the width is still 0, so the first measurement uses
        // an unspecified width and onSizeChanged measures again later.
        updateUIForMode();
    }

    /**
     * 返回被包装的View
     */
    public T getRefreshableView() {
        return mRefreshableView;
    }

    public Mode getMode() {
        return mMode;
    }

    /**
     * 设置可以拉动的方向。刷新中调用时，正在进行的刷新不受影响。
     */
    public void setMode(Mode mode) {
        // Setting the same mode again does nothing, so no re-measure happens.
        if (mode != mMode) {
            mMode = mode;
            updateUIForMode();
        }
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
    }

    public boolean isRefreshing() {
        // A refresh started by setRefreshing() counts as well.
        return mState == State.REFRESHING || mState == State.MANUAL_REFRESHING;
    }

    /**
     * 显示加载布局并回调监听器（模式允许下拉时为onPullDownToRefresh，只能上拉时为
     * onPullUpToRefresh）。已经在刷新时什么都不做。
     */
    public void setRefreshing() {
        if (!isRefreshing()) {
            // Only PULL_FROM_END uses the footer; BOTH, MANUAL_REFRESH_ONLY and DISABLED all
            // refresh through the header.
            mCurrentMode = mMode.showFooterLoadingLayout() && !mMode.showHeaderLoadingLayout()
                    ? Mode.PULL_FROM_END : Mode.PULL_FROM_START;
            // This scrolls the layout into view and calls the listener at once, before
            // setRefreshing() returns.
            setState(State.MANUAL_REFRESHING);
        }
    }

    /**
     * 结束刷新，收起加载布局。没有在刷新时什么都不做。
     */
    public void onRefreshComplete() {
        if (isRefreshing()) {
            // RESET also clears any drag and scrolls back to 0.
            setState(State.RESET);
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if (!mMode.permitsPullToRefresh()) {
            return false;
        }
        // The mask drops the pointer index bits, so multi-touch actions compare as their base
        // action.
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        // An up or cancel that arrives here ends tracking and leaves the gesture to the wrapped
        // view.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsBeingDragged = false;
            return false;
        }
        // Once a pull is claimed, every later event is taken for onTouchEvent.
        if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                // During a refresh with scrolling off, moves are taken without starting a drag, so
                // the wrapped view stays still.
                if (!mScrollingWhileRefreshingEnabled && isRefreshing()) {
                    return true;
                }
                final float y = event.getY(), x = event.getX();
                final float diff = y - mLastMotionY;
                final float absDiff = Math.abs(diff);
                // The move must beat the slop and be more vertical than horizontal: with a slop of
                // 16, 20 down and 5 across qualifies, but 20 down and 30 across does not.
                if (absDiff > mTouchSlop && absDiff > Math.abs(x - mLastMotionX)) {
                    // A finger moving down starts a pull from the start only when the header is in
                    // use and the view is already at its top; moving up does the same for the
                    // footer at the bottom.
                    if (mMode.showHeaderLoadingLayout() && diff >= 1f && isReadyForPullStart()) {
                        // Only the last point moves here; mInitialMotionY stays at the down point
                        // for pullEvent.
                        mLastMotionY = y;
                        mIsBeingDragged = true;
                        mCurrentMode = Mode.PULL_FROM_START;
                    } else if (mMode.showFooterLoadingLayout() && diff <= -1f
                            && isReadyForPullEnd()) {
                        mLastMotionY = y;
                        mIsBeingDragged = true;
                        mCurrentMode = Mode.PULL_FROM_END;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                // Every down resets the drag flag and both reference points.
                mLastMotionY = mInitialMotionY = event.getY();
                mLastMotionX = event.getX();
                mIsBeingDragged = false;
                break;
            }
        }
        return mIsBeingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!mMode.permitsPullToRefresh()) {
            return false;
        }
        // Every event is consumed while refreshing with scrolling off, so nothing below reacts.
        if (!mScrollingWhileRefreshingEnabled && isRefreshing()) {
            return true;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A down that reaches this method directly is kept only when the view is at an
                // edge a pull could start from.
                if (isReadyForPullStart() || isReadyForPullEnd()) {
                    mLastMotionY = mInitialMotionY = event.getY();
                    mLastMotionX = event.getX();
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsBeingDragged) {
                    mLastMotionY = event.getY();
                    mLastMotionX = event.getX();
                    // pullEvent reads the stored mLastMotionY, so it must be updated first.
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // A drag during a refresh only moved the view; it settles back to the
                    // refreshing position and no new refresh starts.
                    if (isRefreshing()) {
                        // Dragged while refreshing: the loading layout stays shown.
                        smoothScrollTo(refreshingScroll());
                    } else if (mState == State.RELEASE_TO_REFRESH && mOnRefreshListener2 != null) {
                        // This requires a listener; without one, a release past the threshold
                        // resets like a short pull.
                        setState(State.REFRESHING);
                    } else {
                        setState(State.RESET);
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Heights are rechecked whenever the size changes, because the layouts are measured
        // against the current width.
        if (refreshLoadingViewsSize()) {
            // The padding changed during layout: lay out again once this pass is over.
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    private void pullEvent() {
        final int newScroll;
        final int itemDimension;
        // Worked example with a header 80 high: down at y 100 and finger now at 300 give (100 -
        // 300) / 2 = -100. The header path keeps only negative values and the footer path only
        // positive ones, so pulling back past the start point gives 0.
        if (mCurrentMode == Mode.PULL_FROM_END) {
            newScroll = Math.round(Math.max(mInitialMotionY - mLastMotionY, 0) / FRICTION);
            itemDimension = mFooterHeight;
        } else {
            newScroll = Math.round(Math.min(mInitialMotionY - mLastMotionY, 0) / FRICTION);
            itemDimension = mHeaderHeight;
        }
        // The scroll is applied even while refreshing; only the state changes below are skipped
        // then.
        setHeaderScroll(newScroll);
        if (newScroll != 0 && itemDimension > 0 && !isRefreshing()) {
            final int distance = Math.abs(newScroll);
            // Fraction of the layout's height pulled, 100 / 80 = 1.25 in the example, which drives
            // the image rotation.
            getCurrentLayout().onPull(distance / (float) itemDimension);
            // Goes to PULL_TO_REFRESH from any other state, including back from
            // RELEASE_TO_REFRESH, while within the height, and goes to RELEASE_TO_REFRESH only
            // from PULL_TO_REFRESH once beyond it.
            if (mState != State.PULL_TO_REFRESH && distance <= itemDimension) {
                setState(State.PULL_TO_REFRESH);
            } else if (mState == State.PULL_TO_REFRESH && distance > itemDimension) {
                setState(State.RELEASE_TO_REFRESH);
            }
        }
    }

    private LoadingLayout getCurrentLayout() {
        // Any mode other than PULL_FROM_END means the header.
        return mCurrentMode == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout;
    }

    private void setState(State state) {
        // The state is stored before the switch, so isRefreshing() already reflects it when the
        // listener runs.
        mState = state;
        switch (state) {
            case RESET:
                mIsBeingDragged = false;
                // Both layouts are reset, so a layout left over from the other direction is
                // cleared too.
                mHeaderLayout.reset();
                mFooterLayout.reset();
                // Animates back to no scroll, which hides both layouts behind the padding again.
                smoothScrollTo(0);
                break;
            case PULL_TO_REFRESH:
                getCurrentLayout().pullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                getCurrentLayout().releaseToRefresh();
                break;
            case REFRESHING:
            case MANUAL_REFRESHING:
                getCurrentLayout().refreshing();
                // Animates to where the current layout is fully shown; the listener is called
                // without waiting for the animation.
                smoothScrollTo(refreshingScroll());
                callRefreshListener();
                break;
        }
    }

    private int refreshingScroll() {
        // A negative scroll shows the header above the top edge; a positive one shows the footer.
        return mCurrentMode == Mode.PULL_FROM_END ? mFooterHeight : -mHeaderHeight;
    }

    private void callRefreshListener() {
        L.d(this, "refresh " + mCurrentMode);
        // Without a listener the refreshing layout still shows and stays until
        // onRefreshComplete().
        if (mOnRefreshListener2 != null) {
            if (mCurrentMode == Mode.PULL_FROM_END) {
                mOnRefreshListener2.onPullUpToRefresh(this);
            } else {
                mOnRefreshListener2.onPullDownToRefresh(this);
            }
        }
    }

    private void updateUIForMode() {
        // A GONE layout is skipped when measuring below, so its side gets height 0: no padding and
        // no threshold.
        mHeaderLayout.setVisibility(mMode.showHeaderLoadingLayout() ? View.VISIBLE : View.GONE);
        mFooterLayout.setVisibility(mMode.showFooterLoadingLayout() ? View.VISIBLE : View.GONE);
        refreshLoadingViewsSize();
        if (!isRefreshing()) {
            // Left alone during a refresh so that the refresh finishes in its own direction; BOTH
            // starts from the header.
            mCurrentMode = mMode != Mode.BOTH ? mMode : Mode.PULL_FROM_START;
        }
    }

    /**
     * Measures the visible loading layouts and hides them with negative padding. Returns true when
     * a height changed.
     */
    private boolean refreshLoadingViewsSize() {
        final int width = getWidth();
        // Before the first layout the width is 0, so the layouts are measured without a width
        // limit.
        final int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // An unspecified height lets each layout report the height it wants.
        final int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int headerHeight = 0, footerHeight = 0;
        if (mHeaderLayout.getVisibility() == View.VISIBLE) {
            mHeaderLayout.measure(widthSpec, heightSpec);
            headerHeight = mHeaderLayout.getMeasuredHeight();
        }
        if (mFooterLayout.getVisibility() == View.VISIBLE) {
            mFooterLayout.measure(widthSpec, heightSpec);
            footerHeight = mFooterLayout.getMeasuredHeight();
        }
        // Compared before the fields are overwritten.
        final boolean changed = headerHeight != mHeaderHeight || footerHeight != mFooterHeight;
        mHeaderHeight = headerHeight;
        mFooterHeight = footerHeight;
        // Negative padding pushes the header above the top edge and the footer below the bottom:
        // heights 80 and 60 give padding -80 and -60, and the wrapped view fills exactly the
        // visible height between them.
        setPadding(0, -headerHeight, 0, -footerHeight);
        // A refresh in progress jumps to the new height at once, so its layout stays fully shown.
        if (changed && isRefreshing()) {
            setHeaderScroll(refreshingScroll());
        }
        return changed;
    }

    private void setHeaderScroll(int value) {
        // A height of 1000 allows at most 500 either way, so -700 becomes -500; before layout the
        // height is 0 and no limit applies.
        final int maximumPull = Math.round(getHeight() / FRICTION);
        if (maximumPull > 0) {
            value = Math.min(maximumPull, Math.max(-maximumPull, value));
        }
        scrollTo(0, value);
    }

    private void smoothScrollTo(int scrollValue) {
        // Only one animation runs at a time; a newer target replaces the old one.
        if (mSmoothScrollRunnable != null) {
            mSmoothScrollRunnable.stop();
        }
        // No animation is posted when the view is already at the target.
        if (getScrollY() != scrollValue) {
            mSmoothScrollRunnable = new SmoothScrollRunnable(getScrollY(), scrollValue);
            post(mSmoothScrollRunnable);
        }
    }

    private final class SmoothScrollRunnable implements Runnable {
        private final Interpolator mInterpolator = new DecelerateInterpolator();
        private final int mScrollFromY;
        private final int mScrollToY;
        private boolean mContinueRunning = true;
        /**
         * -1 marks that the first frame has not run yet.
         */
        private long mStartTime = -1;

        SmoothScrollRunnable(int fromY, int toY) {
            mScrollFromY = fromY;
            mScrollToY = toY;
        }

        @Override
        public void run() {
            int currentY;
            // The first frame only records the start time and does not scroll.
            if (mStartTime == -1) {
                mStartTime = SystemClock.uptimeMillis();
                currentY = mScrollFromY;
            } else {
                // Example going from -80 to 0: at 100 ms the normalized time is 0.5, the
                // decelerate curve gives 0.75, and the scroll is -80 - round(-80 * 0.75) = -20.
                float normalized = (SystemClock.uptimeMillis() - mStartTime)
                        / (float) SMOOTH_SCROLL_DURATION_MS;
                // Clamped to 1, so the last frame lands exactly on the target and the loop ends.
                normalized = Math.max(Math.min(normalized, 1f), 0f);
                currentY = mScrollFromY - Math.round((mScrollFromY - mScrollToY)
                        * mInterpolator.getInterpolation(normalized));
                setHeaderScroll(currentY);
            }
            if (mContinueRunning && currentY != mScrollToY) {
                // Repeats about once per frame until the target is reached or stop() is called.
                postDelayed(this, 16);
            }
        }

        void stop() {
            // The flag covers a run already in progress when stop() is called; removeCallbacks
            // covers one still queued.
            mContinueRunning = false;
            removeCallbacks(this);
        }
    }

    /**
     * 加载布局：箭头或旋转图片、进度条和提示文字（pull_to_refresh_header_vertical）。
     */
    static class LoadingLayout extends FrameLayout {
        private static final int ROTATION_DURATION_MS = 1200;
        private static final int FLIP_DURATION_MS = 150;

        private final Mode mMode;
        private final AnimationStyle mStyle;
        /**
         * Read once from the container's attributes; defaults to true.
         */
        private final boolean mRotateWhilePulling;
        private final ImageView mImage;
        private final ProgressBar mProgress;
        private final TextView mText;
        /**
         * One matrix reused for every rotation.
         */
        private final Matrix mMatrix = new Matrix();
        private final CharSequence mPullLabel, mReleaseLabel, mRefreshingLabel;
        // The arrow of the footer points up, the header's down.
        private final float mBaseRotation;

        LoadingLayout(Context context, Mode mode, AnimationStyle style, TypedArray attrs) {
            super(context);
            mMode = mode;
            mStyle = style;
            LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this);
            mImage = (ImageView) findViewById(R.id.pull_to_refresh_image);
            mProgress = (ProgressBar) findViewById(R.id.pull_to_refresh_progress);
            mText = (TextView) findViewById(R.id.pull_to_refresh_text);
            TextView subText = (TextView) findViewById(R.id.pull_to_refresh_sub_text);
            mRotateWhilePulling = attrs.getBoolean(
                    R.styleable.PullToRefresh_ptrRotateDrawableWhilePulling, true);

            // start is true for the header; the footer gets the from-bottom labels.
            final boolean start = mode == Mode.PULL_FROM_START;
            mPullLabel = context.getString(start ? R.string.pull_to_refresh_pull_label
                    : R.string.pull_to_refresh_from_bottom_pull_label);
            mReleaseLabel = context.getString(start ? R.string.pull_to_refresh_release_label
                    : R.string.pull_to_refresh_from_bottom_release_label);
            mRefreshingLabel = context.getString(start ? R.string.pull_to_refresh_refreshing_label
                    : R.string.pull_to_refresh_from_bottom_refreshing_label);
            // Only the FLIP footer is turned upside down; ROTATE layouts start unrotated.
            mBaseRotation = (!start && style == AnimationStyle.FLIP) ? 180f : 0f;

            Drawable background = attrs.getDrawable(R.styleable.PullToRefresh_ptrHeaderBackground);
            if (background != null) {
                setBackgroundDrawable(background);
            }
            if (attrs.hasValue(R.styleable.PullToRefresh_ptrHeaderTextAppearance)) {
                mText.setTextAppearance(context, attrs.getResourceId(
                        R.styleable.PullToRefresh_ptrHeaderTextAppearance, 0));
            }
            if (attrs.hasValue(R.styleable.PullToRefresh_ptrSubHeaderTextAppearance)) {
                subText.setTextAppearance(context, attrs.getResourceId(
                        R.styleable.PullToRefresh_ptrSubHeaderTextAppearance, 0));
            }
            ColorStateList color = attrs.getColorStateList(
                    R.styleable.PullToRefresh_ptrHeaderTextColor);
            if (color != null) {
                mText.setTextColor(color);
            }
            color = attrs.getColorStateList(R.styleable.PullToRefresh_ptrHeaderSubTextColor);
            if (color != null) {
                subText.setTextColor(color);
            }

            // Lookup order: the Start or End attribute, then the Top or Bottom one, then the
            // shared ptrDrawable, then a built-in drawable matching the style.
            Drawable image = attrs.getDrawable(start ? R.styleable.PullToRefresh_ptrDrawableStart
                    : R.styleable.PullToRefresh_ptrDrawableEnd);
            if (image == null) {
                image = attrs.getDrawable(start ? R.styleable.PullToRefresh_ptrDrawableTop
                        : R.styleable.PullToRefresh_ptrDrawableBottom);
            }
            if (image == null) {
                image = attrs.getDrawable(R.styleable.PullToRefresh_ptrDrawable);
            }
            if (image == null) {
                image = context.getResources().getDrawable(style == AnimationStyle.FLIP
                        ? R.drawable.default_ptr_flip : R.drawable.default_ptr_rotate);
            }
            // The MATRIX scale type is what makes setImageMatrix below take effect.
            mImage.setScaleType(ImageView.ScaleType.MATRIX);
            mImage.setImageDrawable(image);
            // Starts in the idle look with the pull label.
            reset();
        }

        void onPull(float scale) {
            // Example: pulling 40 of an 80 high layout gives 0.5, which is 45 degrees.
            if (mStyle == AnimationStyle.ROTATE && mRotateWhilePulling) {
                setImageRotation(scale * 90f);
            }
        }

        void pullToRefresh() {
            mText.setText(mPullLabel);
            // Flips back only when releaseToRefresh() left a flip applied, so entering
            // PULL_TO_REFRESH the first time does not animate.
            if (mStyle == AnimationStyle.FLIP && mImage.getAnimation() != null) {
                mImage.startAnimation(flip(180f, 0f));
            }
        }

        void releaseToRefresh() {
            mText.setText(mReleaseLabel);
            if (mStyle == AnimationStyle.FLIP) {
                mImage.startAnimation(flip(0f, 180f));
            }
        }

        void refreshing() {
            mText.setText(mRefreshingLabel);
            // FLIP swaps the image for the progress bar. ROTATE keeps the image and spins it, two
            // full turns every 1200 ms, until reset().
            if (mStyle == AnimationStyle.FLIP) {
                mImage.clearAnimation();
                mImage.setVisibility(View.INVISIBLE);
                mProgress.setVisibility(View.VISIBLE);
            } else {
                RotateAnimation rotate = new RotateAnimation(0f, 720f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotate.setInterpolator(new LinearInterpolator());
                rotate.setDuration(ROTATION_DURATION_MS);
                rotate.setRepeatCount(Animation.INFINITE);
                rotate.setRepeatMode(Animation.RESTART);
                mImage.startAnimation(rotate);
            }
        }

        void reset() {
            mText.setText(mPullLabel);
            // Clears a spin or a kept flip before the rotation is put back.
            mImage.clearAnimation();
            mImage.setVisibility(View.VISIBLE);
            mProgress.setVisibility(View.GONE);
            // Puts back only the base rotation, so the FLIP footer stays upside down.
            setImageRotation(0f);
        }

        private Animation flip(float from, float to) {
            RotateAnimation flip = new RotateAnimation(from, to,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            flip.setInterpolator(new LinearInterpolator());
            flip.setDuration(FLIP_DURATION_MS);
            // Keeps the end angle after the animation, so a flipped arrow stays flipped.
            flip.setFillAfter(true);
            return flip;
        }

        private void setImageRotation(float degrees) {
            final Drawable d = mImage.getDrawable();
            if (d != null) {
                // Rotates around the drawable's centre and adds the footer's base rotation.
                mMatrix.setRotate(mBaseRotation + degrees, d.getIntrinsicWidth() / 2f,
                        d.getIntrinsicHeight() / 2f);
                mImage.setImageMatrix(mMatrix);
            }
        }
    }
}
