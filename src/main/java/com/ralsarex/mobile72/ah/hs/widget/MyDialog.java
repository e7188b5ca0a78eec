/*
 * Builds a two-button dialog entirely in its constructor from the given texts. The caller then
 * attaches click listeners to the public buttons and decides itself when to dismiss.
 */
package com.ralsarex.mobile72.ah.hs.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.hs.R;

/**
 * 两个按钮的确认框（my_dialog）。
 * The buttons are public and get their listeners from the caller, usually after show(); they do
 * not dismiss by themselves. positive is the first (left) button, negative the second, whatever
 * they mean. An empty message is hidden.
 */
public class MyDialog extends Dialog {

    public Button positive;
    public Button negative;

    public MyDialog(Context context, String title, String message, String positiveText,
            String negativeText) {
        // Uses the same CustomDialog style as the other dialogs in this package.
        super(context, R.style.CustomDialog);
        setContentView(R.layout.my_dialog);
        ((TextView) findViewById(R.id.dialog_title)).setText(title);
        TextView messageView = (TextView) findViewById(R.id.dialog_txt);
        messageView.setText(message);
        // Hidden for both null and empty text; the title has no such check and is always shown.
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        positive = (Button) findViewById(R.id.yes);
        positive.setText(positiveText);
        negative = (Button) findViewById(R.id.no);
        negative.setText(negativeText);
    }

    /**
     * 是否正在显示
     */
    public boolean isShow() {
        // Only delegates to Dialog.isShowing().
        return isShowing();
    }
}
