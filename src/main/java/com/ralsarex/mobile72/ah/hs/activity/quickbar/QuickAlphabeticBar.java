/*
 * Draws the 27 section letters of LETTERS in equal rows and turns a touch position into a row
 * index. Two writers share one selection, mChoose: the touch handlers set it and notify the
 * listener, and setSelectedLetter sets it to follow the list's scrolling. The pressed state
 * decides which one wins, because setSelectedLetter leaves mChoose alone while a finger is down.
 * onDraw reads mChoose to highlight a row, and every change to it is followed by invalidate so the
 * highlight repaints.
 */
package com.ralsarex.mobile72.ah.hs.activity.quickbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.activity.utils.GB2Alpha;

/**
 * 通讯录右侧的字母索引条。
 * The letters are the section keys GB2Alpha gives, "#" then A to Z, spread evenly from top to
 * bottom. Touching or dragging over a letter reports it once to the OnLetterClickListener; the
 * screens jump to its section and ignore a letter with no section. While touched the bar shows
 * the pressed background ex_quickalpbar_pop_bg. The letter of the section in view (or the one
 * under the finger) is drawn highlighted.
 */
public class QuickAlphabeticBar extends View {

    /**
     * 点击字母后回调
     */
    public interface OnLetterClickListener {
        void onItemClick(String s);
    }

    static final String[] LETTERS = { GB2Alpha.OTHER, "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnLetterClickListener mListener;
    /**
     * Index into LETTERS of the highlighted row, or -1 for none; onDraw never matches -1, so no
     * row is highlighted.
     */
    private int mChoose = -1;

    public QuickAlphabeticBar(Context context) {
        this(context, null);
    }

    public QuickAlphabeticBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnItemClickListener(OnLetterClickListener listener) {
        mListener = listener;
    }

    /**
     * 标出当前显示的分组字母（列表滚动时由Adapter调用）
     */
    public void setSelectedLetter(String letter) {
        // An unknown or null letter matches nothing and leaves -1, which clears the highlight.
        int index = -1;
        for (int i = 0; i < LETTERS.length; i++) {
            if (LETTERS[i].equals(letter)) {
                index = i;
            }
        }
        if (index != mChoose && !isPressed()) {
            mChoose = index;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / LETTERS.length;
        // The text size is the smaller of the two limits, so letters neither overlap their
        // neighbours nor overflow a narrow bar.
        mPaint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.7f));
        float x = getWidth() / 2f;
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mChoose ? 0xff2b8de0 : 0xff666666);
            mPaint.setFakeBoldText(i == mChoose);
            // Centres each glyph in its row: ascent is negative, so subtracting half of descent +
            // ascent moves the baseline down. For a 20 px top row with ascent -9 and descent 2,
            // the baseline is 10 + 3.5 = 13.5.
            float y = getPaddingTop() + cell * i + cell / 2f - (mPaint.descent() + mPaint.ascent()) / 2f;
            canvas.drawText(LETTERS[i], x, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // With 540 px of content, no padding and 27 rows, y = 45 gives 45 / 540 * 27 = 2.25, which
        // truncates to row 2, "B".
        int index = height <= 0 ? -1 : (int) ((event.getY() - getPaddingTop()) / height * LETTERS.length);
        // Clamping keeps drags above or below the bar on "#" or "Z" and turns the -1 of a
        // zero-height view into 0, so choose never indexes out of range.
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            setPressed(true);
            setBackgroundResource(R.drawable.ex_quickalpbar_pop_bg);
            choose(index);
            return true;
        case MotionEvent.ACTION_MOVE:
            // Reporting only on a row change stops repeated callbacks while the finger stays
            // inside one letter.
            if (index != mChoose) {
                choose(index);
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Clearing pressed lets setSelectedLetter drive the highlight again; until it does,
            // mChoose keeps the last touched letter.
            setPressed(false);
            setBackgroundDrawable(null);
            invalidate();
            return true;
        default:
            return true;
        }
    }

    private void choose(int index) {
        mChoose = index;
        invalidate();
        if (mListener != null) {
            mListener.onItemClick(LETTERS[index]);
        }
    }
}
