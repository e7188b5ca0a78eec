/*
 * Shows short or long toasts from text or from a string resource id; the resource overload
 * resolves the text through the given context, and every overload ends in the three-argument
 * method.
 */
package com.ralsarex.mobile72.ah.hs.utils;

import android.content.Context;
import android.widget.Toast;

public class UIUtilities {

	public static void showToast(Context context, int resId) {
		showToast(context, context.getString(resId), false);
	}

	public static void showToast(Context context, String text) {
		showToast(context, text, false);
	}

	/**
	 * @param longDuration true shows the toast for Toast.LENGTH_LONG, false for LENGTH_SHORT
	 */
	public static void showToast(Context context, String text, boolean longDuration) {
		Toast.makeText(context, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
