/*
 * Wraps an array for a list view but delegates row creation to an IGetView. The adapter supplies
 * count, item and position ids. The callback gets only the position, so it must read the same
 * array itself.
 */
package com.ralsarex.mobile72.ah.hs.data.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralsarex.mobile72.ah.hs.widget.IGetView;

/**
 * 数组的Adapter，行由调用者的IGetView创建（登录页的历史帐号列表）。
 */
public class ListDataAdapter<T> extends BaseAdapter {

    private final T[] mData;
    private final IGetView mGetView;

    /**
     * The constructor is private; createAdapter is the entry point and infers T from the array.
     */
    private ListDataAdapter(T[] data, IGetView getView) {
        mData = data;
        mGetView = getView;
    }

    public static <T> ListDataAdapter<T> createAdapter(T[] data, IGetView getView) {
        return new ListDataAdapter<T>(data, getView);
    }

    @Override
    public int getCount() {
        // A null array counts as empty, so getItem and getView are never asked for a row.
        return mData == null ? 0 : mData.length;
    }

    @Override
    public T getItem(int position) {
        return mData[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Gets only the position and views, not the item.
        return mGetView.getView(position, convertView, parent);
    }
}
