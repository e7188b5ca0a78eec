/*
 * Shows a progress dialog built from the app's CustomDialog wrapper and hands its underlying
 * Dialog to the fragment machinery. Subclasses supply title and message through getTitle and
 * getMessage, both null by default so nothing is set, and react to cancellation by overriding
 * onCancel.
 */
package com.ralsarex.mobile72.ah.hs.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.widget.CustomDialog;

public class ProgressDialogFragment extends SchoolDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CustomDialog dialog = new CustomDialog(getBaseActivity());
        Dialog realDialog = dialog.getDialog();
        realDialog.setCanceledOnTouchOutside(false);
        // The cancel listener is attached only if the fragment was cancelable when the dialog was
        // created; touches outside never cancel it.
        if (isCancelable()) {
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    ProgressDialogFragment.this.onCancel();
                }
            });
        }
        String title = getTitle();
        String message = getMessage();
        if (title != null) {
            dialog.setTitle(title);
        }
        if (message != null) {
            dialog.setProgressMessage(message);
        }
        return realDialog;
    }

    protected String getTitle() {
        return null;
    }

    protected String getMessage() {
        return null;
    }

    protected void onCancel() {

    }
}
