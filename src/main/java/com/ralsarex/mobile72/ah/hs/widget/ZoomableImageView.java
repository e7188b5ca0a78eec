/*
 * A picture viewer that keeps its whole transform in one Matrix, mMatrix, which ImageView draws in
 * matrix scale mode. fit sets the base scale mFitScale. Pinch and double tap go through zoomBy,
 * which clamps the scale relative to that base, and both zoom and drag end in keepInside, which
 * corrects the translation and applies the matrix. Touches reach the scale detector first, and the
 * gesture detector only when no pinch is in progress.
 */
package com.ralsarex.mobile72.ah.hs.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的大图：两指缩放、单指拖动、双击放大或还原。
 * Each new bitmap or drawable, and each size change, fits the picture to the view (centred, whole
 * picture visible); zoom stays between that fit and MAX_SCALE times it, and a zoomed picture cannot
 * be dragged off its edges.
 */
public class ZoomableImageView extends ImageView {

    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final Matrix mMatrix = new Matrix();
    /**
     * Scratch array for reading the matrix, reused by every getScale call.
     */
    private final float[] mValues = new float[9];
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;
    private float mFitScale = 1f;

    public ZoomableImageView(Context context) {
        this(context, null);
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In matrix mode the drawable is placed only by the matrix set through setImageMatrix.
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector go on to report scrolls and double
                // taps.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the old position minus the new one, so it is negated to move the
                // picture with the finger.
                mMatrix.postTranslate(-distanceX, -distanceY);
                keepInside();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The 1% margin absorbs float error, so a picture fitted exactly counts as
                // unzoomed and a double tap zooms it in.
                if (getScale() > mFitScale * 1.01f) {
                    fit();
                } else {
                    zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    /** The scale of the picture now (1 = its own pixels). */
    public float getScale() {
        mMatrix.getValues(mValues);
        // Every scale applied here is uniform, so MSCALE_X stands for both axes.
        return mValues[Matrix.MSCALE_X];
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // null while ImageView's constructor sets an android:src
        if (mMatrix != null) {
            fit();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no picture the view behaves as a plain ImageView.
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        mScaleDetector.onTouchEvent(event);
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        return true;
    }

    /** Fits the picture into the view, centred; the smallest zoom. */
    private void fit() {
        Drawable d = getDrawable();
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        mMatrix.reset();
        // With no size yet, or a drawable without an intrinsic size, the matrix is just reset:
        // identity transform and base scale 1.
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            int dw = d.getIntrinsicWidth();
            int dh = d.getIntrinsicHeight();
            // The smaller ratio makes both sides fit. A 1080x1920 view and a 2000x1000 picture
            // give min(0.54, 1.92) = 0.54, so the picture is 1080x540 with 690 px above it.
            mFitScale = Math.min(vw / (float) dw, vh / (float) dh);
            mMatrix.postScale(mFitScale, mFitScale);
            mMatrix.postTranslate((vw - dw * mFitScale) / 2f, (vh - dh * mFitScale) / 2f);
        } else {
            mFitScale = 1f;
        }
        setImageMatrix(mMatrix);
    }

    private void zoomBy(float factor, float x, float y) {
        float scale = getScale();
        // The scale is clamped between the fit and MAX_SCALE times it. With fit 0.54, scale 2.0
        // and factor 1.5, 3.0 is asked for and clamped to 2.16.
        float target = Math.max(mFitScale, Math.min(mFitScale * MAX_SCALE, scale * factor));
        // Scaling by target/scale about the focus point keeps the spot under the fingers still.
        mMatrix.postScale(target / scale, target / scale, x, y);
        keepInside();
    }

    /** Centres a side that is smaller than the view; otherwise keeps the edges from coming inside it. */
    private void keepInside() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        // Maps the picture's own bounds through the matrix to find where it sits now.
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMatrix.mapRect(r);
        float vw = getWidth() - getPaddingLeft() - getPaddingRight();
        float vh = getHeight() - getPaddingTop() - getPaddingBottom();
        // A side narrower than the view is centred. A wider side is pulled back only if a gap
        // opens at its left or right edge; otherwise it is left alone.
        float dx = r.width() <= vw ? (vw - r.width()) / 2f - r.left
                : r.left > 0 ? -r.left : r.right < vw ? vw - r.right : 0;
        float dy = r.height() <= vh ? (vh - r.height()) / 2f - r.top
                : r.top > 0 ? -r.top : r.bottom < vh ? vh - r.bottom : 0;
        mMatrix.postTranslate(dx, dy);
        setImageMatrix(mMatrix);
    }
}
