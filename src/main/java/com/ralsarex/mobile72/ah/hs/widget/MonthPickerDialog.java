/*
 * Keeps two months as single integers, the confirmed one and the one on screen, so year and month
 * steps are plain additions and carries between years need no special case. Step buttons change
 * only the shown month and call refresh(). The confirm button copies the shown month into the
 * confirmed one and reports it. onStart copies it back the other way each time the dialog appears,
 * which throws away steps that were never confirmed. With limitToNow, the current month is read
 * afresh on every step and every refresh.
 */
package com.ralsarex.mobile72.ah.hs.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.hs.R;

import java.util.Calendar;

/**
 * 选择年月的对话框（dialog_monthpicker）：年、月各有加减按钮，确定时把所选月份交给DateWatcher。
 * limitToNow为true时不能选到本月之后（短信、成长列表都只有过去的月份）。
 * 对话框从本月开始，取消会回到上次确定的月份。
 */
public class MonthPickerDialog extends Dialog {

    public interface DateWatcher {
        void onDateChanged(Calendar c);
    }

    private final boolean mLimitToNow;
    private DateWatcher mWatcher;

    /** the confirmed month and the one being chosen, as year * 12 + month (0-11) */
    private int mConfirmed;
    private int mShown;

    private TextView mYearView;
    private TextView mMonthView;
    private View mYearPlus;
    private View mMonthPlus;

    public MonthPickerDialog(Context context, boolean limitToNow) {
        super(context, R.style.CustomDialog);
        mLimitToNow = limitToNow;
        // Starts on the month that is current when the dialog is constructed, not when it is first
        // shown.
        mConfirmed = now();
        mShown = mConfirmed;
    }

    public void setDateWatcher(DateWatcher watcher) {
        mWatcher = watcher;
    }

    private static int now() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.YEAR) * 12 + c.get(Calendar.MONTH);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_monthpicker);
        mYearView = (TextView) findViewById(R.id.year_display);
        mMonthView = (TextView) findViewById(R.id.month_display);
        mYearPlus = findViewById(R.id.year_plus);
        mMonthPlus = findViewById(R.id.month_plus);
        // A year step is twelve months, so the month index stays the same and only the year
        // changes, unless the limit cuts the step short.
        mYearPlus.setOnClickListener(step(12));
        findViewById(R.id.year_minus).setOnClickListener(step(-12));
        mMonthPlus.setOnClickListener(step(1));
        findViewById(R.id.month_minus).setOnClickListener(step(-1));
        findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirmed before dismiss(), so onStart on the next show restores this month.
                mConfirmed = mShown;
                dismiss();
                if (mWatcher != null) {
                    Calendar c = Calendar.getInstance();
                    // clear() zeroes the time fields, so the Calendar holds midnight on the first
                    // day of the chosen month.
                    c.clear();
                    c.set(mConfirmed / 12, mConfirmed % 12, 1);
                    mWatcher.onDateChanged(c);
                }
            }
        });
        findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onCreate has already built the views by the time onStart runs, so refresh() can use
        // them.
        mShown = mConfirmed;
        refresh();
    }

    private View.OnClickListener step(final int months) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Carries happen by themselves: a month index of 11 plus one gives a value whose /
                // 12 is the next year and whose % 12 is 0, the first month.
                int m = mShown + months;
                // a year step past the limit stops at the current month
                if (mLimitToNow && m > now()) {
                    m = now();
                }
                mShown = m;
                refresh();
            }
        };
    }

    private void refresh() {
        mYearView.setText(mShown / 12 + "年");
        // Calendar months run 0-11, so one is added for display.
        mMonthView.setText(mShown % 12 + 1 + "月");
        // Both plus buttons turn off once the shown month reaches the current one; the minus
        // buttons are never limited.
        boolean canGoOn = !mLimitToNow || mShown < now();
        mYearPlus.setEnabled(canGoOn);
        mMonthPlus.setEnabled(canGoOn);
    }
}
