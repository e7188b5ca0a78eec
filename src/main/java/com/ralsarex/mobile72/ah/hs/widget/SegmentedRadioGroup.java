/*
 * Styles the buttons of an inflated radio group once, when inflation ends, by giving each a
 * background chosen by its position.
 */
package com.ralsarex.mobile72.ah.hs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import com.ralsarex.mobile72.ah.hs.R;

/**
 * 分段选择按钮组（如通讯录的"老师"/"同学"）。
 * A RadioGroup whose buttons are drawn as one segmented control: the first gets the left segment,
 * the last the right one, any others a middle one. The segments are selectors that tell the
 * checked button from the others. It adds nothing to RadioGroup's API.
 */
public class SegmentedRadioGroup extends RadioGroup {

    public SegmentedRadioGroup(Context context) {
        super(context);
    }

    public SegmentedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only children present at the end of inflation are styled; buttons added later keep their
        // own background.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            // With one child, i == 0 wins, so a lone button gets the left segment. With two, they
            // get left and right, and the middle segment only appears from three children on.
            int segment = i == 0 ? R.drawable.segment_radio_left
                    : i == count - 1 ? R.drawable.segment_radio_right : R.drawable.segment_radio_middle;
            getChildAt(i).setBackgroundResource(segment);
        }
    }
}
