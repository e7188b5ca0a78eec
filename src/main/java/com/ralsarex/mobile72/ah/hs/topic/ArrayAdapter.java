package com.ralsarex.mobile72.ah.hs.topic;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 专栏各列表适配器的基类：数据就是 mObjects 这个列表，子类只写 getView。
 * clear/addAll 不通知界面，调用者随后自己调 notifyDataSetChanged。
 */
public abstract class ArrayAdapter<T> extends BaseAdapter {

	/** The live list the adapter shows; a null list given to the constructor starts it empty. */
	protected List<T> mObjects;
	protected LayoutInflater mInflater;

	public ArrayAdapter(Context ctx, List<T> objects) {
		mInflater = LayoutInflater.from(ctx);
		mObjects = objects == null ? new ArrayList<T>() : objects;
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public T getItem(int position) {
		return mObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void clear() {
		mObjects.clear();
	}

	public void addAll(Collection<? extends T> items) {
		mObjects.addAll(items);
	}
}
