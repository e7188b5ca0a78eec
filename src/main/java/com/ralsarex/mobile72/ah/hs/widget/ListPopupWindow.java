/*
 * Subclasses the platform ListPopupWindow only to give it the app's popup background; sizing,
 * modality, item clicks and everything else behave as in the platform class.
 */
package com.ralsarex.mobile72.ah.hs.widget;

import android.content.Context;

import com.ralsarex.mobile72.ah.hs.R;

/**
 * 挂在某个View下面的下拉列表（标题栏的“更多”菜单、登录页的历史帐号）。
 * The platform's ListPopupWindow (API 11) with the app's popup background: setAnchorView,
 * setAdapter, setContentWidth, setVerticalOffset, setModal, setOnItemClickListener,
 * setOnDismissListener, show, dismiss and isShowing. An item click does not dismiss it.
 */
public class ListPopupWindow extends android.widget.ListPopupWindow {

    public ListPopupWindow(Context context) {
        super(context);
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popup_window_bg));
    }
}
