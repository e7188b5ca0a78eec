/*
 * Wraps a platform Dialog built from one fixed layout and keeps the views it finds once in the
 * constructor, so every setter only changes text and visibility. Titles, the message or progress
 * area and each button keep the layout's own visibility until a setter shows them, and nothing
 * here hides a title or button again. Setters work before or after show(), because they change the
 * views directly. Button clicks and cancels both end with the wrapped Dialog closing, and the
 * caller's listener runs first.
 */
package com.ralsarex.mobile72.ah.hs.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.hs.R;

/**
 * 统一样式的提示框、确认框和进度框（custom_dialog_layout）。
 * Not a Dialog itself: the setters fill the wrapped Dialog and return this for chaining, and
 * {@link #getDialog()} hands the Dialog out (for a DialogFragment). A button click calls its
 * listener with the Dialog and {@link DialogInterface#BUTTON_POSITIVE} or
 * {@link DialogInterface#BUTTON_NEGATIVE}, then dismisses the Dialog; a null listener only
 * dismisses.
 */
public class CustomDialog {

    /**
     * An InnerDialog rather than a plain Dialog, so that every cancel passes through this object's
     * mOnCancelListener.
     */
    private final Dialog mDialog;
    private final View mTitleContainer;
    private final TextView mTitle;
    private final View mProgressContainer;
    private final TextView mProgressMessage;
    private final View mContentContainer;
    private final TextView mMessage;
    private final View mButtonsContainer;
    private final Button mPositiveButton;
    private final Button mNegativeButton;
    private final View mButtonSpace;
    /**
     * Read when the Dialog cancels, not when it is built, so setting it after show() still takes
     * effect; null means no callback.
     */
    private DialogInterface.OnCancelListener mOnCancelListener;

    public CustomDialog(Context context) {
        mDialog = new InnerDialog(context);
        // The findViewById lookups below search this content view, so it has to be set before
        // them.
        mDialog.setContentView(R.layout.custom_dialog_layout);
        mTitleContainer = mDialog.findViewById(R.id.dialog_title_container);
        mTitle = (TextView) mDialog.findViewById(R.id.dialog_title);
        mProgressContainer = mDialog.findViewById(R.id.dialog_progress_container);
        mProgressMessage = (TextView) mDialog.findViewById(R.id.dialog_loading_message);
        mContentContainer = mDialog.findViewById(R.id.dialog_content_container);
        mMessage = (TextView) mDialog.findViewById(R.id.dialog_content_message_text);
        mButtonsContainer = mDialog.findViewById(R.id.dialog_buttons_container);
        mPositiveButton = (Button) mDialog.findViewById(R.id.dialog_button1);
        mNegativeButton = (Button) mDialog.findViewById(R.id.dialog_button2);
        mButtonSpace = mDialog.findViewById(R.id.dialog_space1);
    }

    public Dialog getDialog() {
        return mDialog;
    }

    public CustomDialog setTitle(int resId) {
        // getText keeps any styling in the resource string, and the CharSequence overload passes
        // it on unchanged.
        return setTitle(mDialog.getContext().getText(resId));
    }

    public CustomDialog setTitle(CharSequence title) {
        mTitle.setText(title);
        // Once shown, the title container stays visible; a later call only replaces the text.
        mTitleContainer.setVisibility(View.VISIBLE);
        return this;
    }

    public CustomDialog setMessage(int resId) {
        return setMessage(mDialog.getContext().getText(resId));
    }

    public CustomDialog setMessage(CharSequence message) {
        mMessage.setText(message);
        mContentContainer.setVisibility(View.VISIBLE);
        // Message and progress share one slot: this call hides the progress area and
        // setProgressMessage hides the content area, so whichever was called last is what shows.
        mProgressContainer.setVisibility(View.GONE);
        return this;
    }

    /**
     * 进度框：转圈和文字代替内容。
     */
    public CustomDialog setProgressMessage(CharSequence message) {
        mProgressMessage.setText(message);
        mProgressContainer.setVisibility(View.VISIBLE);
        mContentContainer.setVisibility(View.GONE);
        return this;
    }

    public CustomDialog setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
        return this;
    }

    public CustomDialog setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * 取消（返回键、点外面）时回调。A DialogFragment replaces the Dialog's own cancel listener,
     * so this one is kept here and called from the Dialog's cancel().
     */
    public CustomDialog setOnCancelListener(DialogInterface.OnCancelListener listener) {
        // Only stored here; InnerDialog.cancel reads it.
        mOnCancelListener = listener;
        return this;
    }

    public CustomDialog setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
        // The same resource-to-text step as setTitle(int).
        return setPositiveButton(mDialog.getContext().getText(resId), listener);
    }

    public CustomDialog setPositiveButton(CharSequence text,
            DialogInterface.OnClickListener listener) {
        setButton(mPositiveButton, text, listener, DialogInterface.BUTTON_POSITIVE);
        return this;
    }

    public CustomDialog setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(mDialog.getContext().getText(resId), listener);
    }

    public CustomDialog setNegativeButton(CharSequence text,
            DialogInterface.OnClickListener listener) {
        setButton(mNegativeButton, text, listener, DialogInterface.BUTTON_NEGATIVE);
        return this;
    }

    public Dialog show() {
        mDialog.show();
        return mDialog;
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    private void setButton(Button button, CharSequence text,
            final DialogInterface.OnClickListener listener, final int which) {
        // Calling a setter twice for the same button replaces both its text and its click handler.
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss(), so it sees the Dialog still showing and can
                // still read its views.
                if (listener != null) {
                    listener.onClick(mDialog, which);
                }
                mDialog.dismiss();
            }
        });
        // Shown as soon as any button is set.
        mButtonsContainer.setVisibility(View.VISIBLE);
        // Checked after this button was made visible. Setting only the positive button leaves the
        // space gone; setting the negative one afterwards makes both visible and shows the space.
        final boolean both = mPositiveButton.getVisibility() == View.VISIBLE
                && mNegativeButton.getVisibility() == View.VISIBLE;
        mButtonSpace.setVisibility(both ? View.VISIBLE : View.GONE);
    }

    private class InnerDialog extends Dialog {

        InnerDialog(Context context) {
            // Every dialog built by this class uses the CustomDialog style.
            super(context, R.style.CustomDialog);
        }

        @Override
        public void cancel() {
            // Runs before super.cancel(), so this callback comes first and fires even when a
            // DialogFragment has put its own cancel listener on the Dialog.
            if (mOnCancelListener != null) {
                mOnCancelListener.onCancel(this);
            }
            super.cancel();
        }
    }
}
