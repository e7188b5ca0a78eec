/*
 * Wraps Android user feedback: short toasts from text or a string resource, a progress dialog kept
 * in one shared static field, and an alert dialog built from optional parts. processThread and
 * hideeProcess work on that same static dialog, so a dismissal only has an effect after a dialog
 * has been started.
 */
package com.ralsarex.mobile72.ah.hs.activity.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

public class AlertUtil {

	/**
	 * Holds only the latest dialog from processThread; a second call replaces the reference, so
	 * hideeProcess then dismisses only the newer dialog.
	 */
	public static ProgressDialog pd;

	public static void showText(Context context, CharSequence text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showText(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void processThread(Context c, String title, String content) {
		pd = ProgressDialog.show(c, title, content);
	}

	/**
	 * Does nothing when no dialog was ever started or when it is no longer showing.
	 */
	public static void hideeProcess() {
		if (pd != null && pd.isShowing())
			pd.dismiss();
	}

	/**
	 * Title, message and each button are added only when their text is non-empty, so passing null
	 * or "" as a button label leaves that button out, and its listener is ignored.
	 */
	public static void showDialog(Context context, String title, String msg,
			String ok, DialogInterface.OnClickListener submit, String netativeMsg,
			DialogInterface.OnClickListener cancle) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		if (!TextUtils.isEmpty(title))
			builder.setTitle(title);

		if (!TextUtils.isEmpty(msg))
			builder.setMessage(msg);

		if (!TextUtils.isEmpty(ok))
			builder.setPositiveButton(ok, submit);

		if (!TextUtils.isEmpty(netativeMsg))
			builder.setNegativeButton(netativeMsg, cancle);

		AlertDialog dialog = builder.create();
		dialog.show();

	}

}
