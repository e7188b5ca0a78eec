/*
 * Same contract as Adapter.getView: return the row for position, reusing convertView when one is
 * given.
 */
package com.ralsarex.mobile72.ah.hs.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * 由调用者创建列表行，见ListDataAdapter。
 */
public interface IGetView {
    View getView(int position, View convertView, ViewGroup parent);
}
