/*
 * A two-state switch drawn by hand: a track drawable stretched over the content area and a square
 * thumb at its left or right end. The on state lives in mNowChoose and reaches the drawable state
 * through onCreateDrawableState, so refreshDrawableState recolours the track. Taps go through
 * performClick and drags through onTouchEvent; both end in setChoose, the one place the listener
 * is called.
 */
package com.ralsarex.mobile72.ah.hs.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.ralsarex.mobile72.ah.hs.R;

/**
 * 开关按钮：点一下切换，也可以拖动滑块。
 * The track is the selector silde_btn_bg, which follows the on state (state_checked) and
 * setIsChecked (state_enabled); the thumb is switch_frame, switch_btn_pressed while pressed.
 * Only a change made by the user calls the OnChangedListener; setNowChoose never does.
 */
public class SlidButton extends View {

    /**
     * 用户切换开关后回调
     */
    public interface OnChangedListener {
        void OnChanged(boolean checkState);
    }

    private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

    private final Drawable mTrack;
    private final Drawable mThumb;
    private final Drawable mThumbPressed;
    /**
     * Distance in pixels a finger must move before a press turns into a drag.
     */
    private final int mTouchSlop;
    private boolean mNowChoose = false;
    private OnChangedListener mListener;

    /**
     * The x of ACTION_DOWN; every drag offset is measured from it.
     */
    private float mDownX;
    private boolean mDragging = false;
    // Thumb offset from the left while dragging, in pixels.
    private int mDragThumbLeft;

    public SlidButton(Context context) {
        this(context, null);
    }

    public SlidButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTrack = getResources().getDrawable(R.drawable.silde_btn_bg);
        // The callback lets the track's state changes invalidate this view; verifyDrawable accepts
        // it for the same reason.
        mTrack.setCallback(this);
        mTrack.setState(getDrawableState());
        mThumb = getResources().getDrawable(R.drawable.switch_frame);
        mThumbPressed = getResources().getDrawable(R.drawable.switch_btn_pressed);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    /**
     * 设置开关状态，不回调监听器。
     */
    public void setNowChoose(boolean on) {
        // Does nothing when the state is unchanged, so repeated calls neither redraw nor, through
        // setChoose, notify.
        if (mNowChoose != on) {
            mNowChoose = on;
            refreshDrawableState();
            invalidate();
        }
    }

    public boolean isNowChoose() {
        return mNowChoose;
    }

    /**
     * 是否允许用户切换，并随之打开或关闭开关。false时开关变灰，点击和拖动都不起作用。
     * (NewNoticeActivity turns the voice and shake switches off and on with the master switch.)
     * A change of state calls the OnChangedListener, as the user's own would.
     */
    public void setIsChecked(boolean checked) {
        // setChoose does not check isEnabled, so disabling also turns the switch off and calls the
        // listener if it was on.
        setEnabled(checked);
        setChoose(checked);
    }

    public void SetOnChangedListener(OnChangedListener listener) {
        mListener = listener;
    }

    @Override
    public boolean performClick() {
        // A disabled switch keeps its state, but super.performClick still runs.
        if (isEnabled()) {
            setChoose(!mNowChoose);
        }
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true even when disabled, so the touch is swallowed and not passed on.
        if (!isEnabled()) {
            return true;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDragging = false;
                setPressed(true);
                // Keeps a scrolling parent from taking the gesture once the finger moves sideways.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(event.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    // The thumb's position is where it rested (thumbTravel when on, 0 when off)
                    // plus the finger's movement. For example, with travel 60 and the switch on, a
                    // finger moved 25 px left gives left 35.
                    int left = (mNowChoose ? thumbTravel() : 0) + (int) (event.getX() - mDownX);
                    // Clamped to 0..thumbTravel, so the thumb never leaves the track.
                    mDragThumbLeft = Math.max(0, Math.min(thumbTravel(), left));
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                setPressed(false);
                if (mDragging) {
                    mDragging = false;
                    // The switch lands on whichever half the thumb's left edge is in. With travel
                    // 60, left 30 gives 60 >= 60 and turns it on; left 29 gives 58 and turns it
                    // off.
                    setChoose(mDragThumbLeft * 2 >= thumbTravel());
                    invalidate();
                } else {
                    // A press that never passed the slop counts as a tap and toggles through
                    // performClick.
                    performClick();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                // On cancel the thumb snaps back to its stored state; nothing changes and no
                // listener is called.
                mDragging = false;
                invalidate();
                break;
        }
        return true;
    }

    /**
     * The listener fires only on a real change, after the new state has been set and redrawn.
     */
    private void setChoose(boolean on) {
        if (mNowChoose != on) {
            setNowChoose(on);
            if (mListener != null) {
                mListener.OnChanged(on);
            }
        }
    }

    private int thumbSize() {
        // The thumb is square, and its side is the content height.
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int thumbTravel() {
        // How far the thumb can slide. It is 0 when the view is narrower than the thumb, which
        // keeps the drag clamp from going negative.
        return Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight() - thumbSize());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for the track's own width, and for the taller of the track and thumb heights, plus
        // padding; resolveSize then fits this to the parent's spec.
        int width = mTrack.getIntrinsicWidth() + getPaddingLeft() + getPaddingRight();
        int height = Math.max(mTrack.getIntrinsicHeight(), mThumb.getIntrinsicHeight())
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int left = getPaddingLeft();
        final int top = getPaddingTop();
        final int size = thumbSize();
        mTrack.setBounds(left, top, getWidth() - getPaddingRight(), top + size);
        mTrack.draw(canvas);
        // During a drag the finger's position wins over the stored state.
        final int thumbLeft = left + (mDragging ? mDragThumbLeft
                : (mNowChoose ? thumbTravel() : 0));
        final Drawable thumb = isPressed() ? mThumbPressed : mThumb;
        thumb.setBounds(thumbLeft, top, thumbLeft + size, top + size);
        thumb.draw(canvas);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so mergeDrawableStates has room for state_checked.
        final int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (mNowChoose) {
            mergeDrawableStates(state, CHECKED_STATE_SET);
        }
        return state;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Guards the time before the constructor has assigned mTrack.
        if (mTrack != null) {
            mTrack.setState(getDrawableState());
            invalidate();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Lets the track's own invalidation redraw this view; the thumbs are redrawn with every
        // onDraw anyway.
        return who == mTrack || super.verifyDrawable(who);
    }
}
