/*
 * Feeds a list view with rows of FileDownActivity.FileItem, each drawn from the file_dialog_row
 * layout with an icon, a name and a delete button. Row views are recycled through a ViewHolder
 * kept in the view's tag. The delete button shows only for items marked as selected. When the
 * adapter is built with open set, folder rows are hidden entirely, and file rows get an icon
 * chosen from their extension.
 */
package com.ralsarex.mobile72.ah.hs.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.activity.FileDownActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private List<FileDownActivity.FileItem> mList;
	private boolean open = false;
	public static Map<String,Integer> tempSelected = new HashMap<String, Integer>();
	public FileAdapter(Context context, List<FileDownActivity.FileItem> list,boolean open) {
		this.mList = list;
		this.mLayoutInflater = LayoutInflater.from(context);
		this.open = open;
	}

	/**
	 * Replaces the current list instead of appending to it, then asks the view to redraw.
	 */
	public void add(List<FileDownActivity.FileItem> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the view does not request rows while no list is set.
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList != null ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return mList == null ? 0 : position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated and its child views are looked up once; recycled rows reuse the
		// holder stored in their tag.
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.file_dialog_row,
					parent, false);
			viewHolder = new ViewHolder();
			viewHolder.iconView = (ImageView) convertView
					.findViewById(R.id.fdrowimage);
			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.fdrowtext);
			viewHolder.deleteBtn = (Button) convertView
					.findViewById(R.id.fdrowbtn);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		FileDownActivity.FileItem obj = mList.get(position);
		if (obj.selection) {
			viewHolder.deleteBtn.setVisibility(View.VISIBLE);
		}else{
			viewHolder.deleteBtn.setVisibility(View.GONE);
		}
		viewHolder.iconView.setImageResource(obj.icon);
		viewHolder.nameView.setText(obj.name);
		// In open mode a folder row has all three views set to GONE. File rows therefore set the
		// icon and name back to VISIBLE, because the row may be a recycled view that a folder had
		// hidden.
		if(open){
			if(obj.isFolder){
				viewHolder.iconView.setVisibility(View.GONE);
				viewHolder.nameView.setVisibility(View.GONE);
				viewHolder.deleteBtn.setVisibility(View.GONE);
			}else{
				viewHolder.iconView.setVisibility(View.VISIBLE);
				viewHolder.nameView.setVisibility(View.VISIBLE);
				// Extensions are compared exactly, including the leading dot and letter case, so
				// ".DOC" or ".docx" gets the default icon.
				if(obj.extension.equals(".doc")){
					viewHolder.iconView.setImageResource(R.drawable.res_info_ext_doc);
				}else if(obj.extension.equals(".ppt")){
					viewHolder.iconView.setImageResource(R.drawable.res_info_ext_ppt);
				}else if(obj.extension.equals(".pdf")){
					viewHolder.iconView.setImageResource(R.drawable.res_info_ext_pdf);
				}else if(obj.extension.equals(".rar")){
					viewHolder.iconView.setImageResource(R.drawable.res_info_ext_rar);
				}else if(obj.extension.equals(".xls")){
					viewHolder.iconView.setImageResource(R.drawable.res_info_ext_xls);
				}else if(obj.extension.equals(".zip")){
					viewHolder.iconView.setImageResource(R.drawable.res_info_ext_zip);
				}else if(obj.extension.equals(".swf")){
					viewHolder.iconView.setImageResource(R.drawable.res_info_ext_swf);
				}else{
					viewHolder.iconView.setImageResource(R.drawable.res_info_ext_deault);
				}
			}
		}
		return convertView;
	}

	/**
	 * Caches the three child views of a row, so findViewById runs only when a row is first
	 * inflated.
	 */
	static class ViewHolder {
		private ImageView iconView;
		private TextView nameView;
		private Button deleteBtn;
	}

}
