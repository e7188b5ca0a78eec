/*
 * Backs a list view of message summaries held in one in-memory list, which the add, addSearchData
 * and clear methods replace or extend before calling notifyDataSetChanged so the view redraws.
 * addSearchData copies search results field by field into the same summary type. getView reuses
 * rows through a holder kept in each view's tag. It labels a row as sent or received by comparing
 * the row's sender id with the user id given to the constructor. Incoming rows are drawn bold
 * black unless the data source reports a notice for the current account and message id; all other
 * rows are grey.
 */
package com.ralsarex.mobile72.ah.hs.data.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.SchoolApp;
import com.ralsarex.mobile72.ah.hs.data.LocalSmsMeta;
import com.ralsarex.mobile72.ah.hs.data.Sms;
import com.ralsarex.mobile72.ah.hs.datasource.DataSource;

import java.util.ArrayList;
import java.util.List;

public class SmsListAdapter extends BaseAdapter {
	private List<LocalSmsMeta> mData = new ArrayList<LocalSmsMeta>();
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	/**
	 * Compared with each row's sender id to tell messages this user sent from ones sent to them.
	 */
	long userId;
	final DataSource dataSource = SchoolApp.getInstance().getDataSource();
	public SmsListAdapter(Context context,long userId){
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		this.userId = userId;
	}
	
	/**
	 * When downScroll is true the new rows are appended after the current ones; otherwise they
	 * replace them. The data argument must be non-null because addAll is called on it.
	 */
	public void add(List<LocalSmsMeta> data, boolean downScroll) {
		if (!downScroll) {
			mData.clear();
		}

		mData.addAll(data);
		notifyDataSetChanged();
	}
	
	public void add(List<LocalSmsMeta> data) {
		mData.clear();
		mData.addAll(data);
		notifyDataSetChanged();
	}
	
	/**
	 * A null argument empties the list. Otherwise every Sms is copied into a new LocalSmsMeta, and
	 * the whole list is swapped in at once with one redraw.
	 */
	public void addSearchData(List<Sms> data){
		if(data != null){
			List<LocalSmsMeta> metaList = new ArrayList<LocalSmsMeta>();
			for(int i=0;i<data.size();i++){
				Sms sms = data.get(i);
				LocalSmsMeta meta = new LocalSmsMeta();
				meta.setId(sms.getId());
				meta.setContent(sms.getContent());
				meta.setReceiver(sms.getReceiver());
				meta.setSender(sms.getSender());
				meta.setSenderId(sms.getSenderId());
				meta.setStudentId(sms.getSenderId());
				meta.setTimestamp(sms.getTimestamp());
				meta.setType(sms.getType());
				metaList.add(meta);
			}
			mData.clear();
			mData.addAll(metaList);
			notifyDataSetChanged();
		}else{
			mData.clear();
			notifyDataSetChanged();
		}
		
	}
	
	public void clear(){
		mData.clear();
		notifyDataSetChanged();
	}


	/**
	 * Gives the id of the last row in list order, or 0 when the list is empty.
	 */
	public long getLastSmsId() {
		int size = mData.size();
		if (size > 0) {
			return mData.get(size - 1).getId();
		}
		return 0;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public LocalSmsMeta getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id, so ids shift whenever rows are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row inflates the layout once and caches its three text views in a holder stored as
		// the tag, so recycled rows skip findViewById.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.sms_list_item,
					parent, false);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView
					.findViewById(R.id.item_name);
			holder.dateView = (TextView) convertView
					.findViewById(R.id.item_date);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.item_content);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LocalSmsMeta meta = getItem(position);

		// readFlag stays true for outgoing rows and for query type 4 rows. Only an incoming row
		// sets it false, and that is the only case that can be drawn bold.
		boolean readFlag = true;
		if(meta.getQuery_type() != 4){
			// shown again: a recycled view may come from a hidden query type 4 row
			holder.nameView.setVisibility(View.VISIBLE);
			String receiverName = meta.getReceiver();
			String senderName = meta.getSender();
			// For example, with userId 7 a row whose senderId is 7 shows "发往:" plus the receiver.
			// Any other sender shows "来自:" plus the sender.
			if (userId == meta.getSenderId()){
				holder.nameView.setText("发往:"+receiverName);
			}
			else{
				holder.nameView.setText("来自:"+senderName);
				readFlag = false;
			}
		}else {
			holder.nameView.setVisibility(View.INVISIBLE);
		}
		// The timestamp is set as the hint, not the text, so the view shows it only while its text
		// is empty.
		holder.dateView.setHint(meta.getTimestamp());
		// Type 1 shows the message text, type 2 an image placeholder and type 3 a voice
		// placeholder.
		if (meta.getType() == 1) {
			holder.contentView.setText(meta.getContent());
		} else if (meta.getType() == 2) {
			holder.contentView.setText("[图片]");
		} else if (meta.getType() == 3) {
			holder.contentView.setText("[语音]");
		}
		// The key is the account name, an underscore and the message id, e.g. "name_42". Both
		// branches set colour and boldness, so a recycled row never keeps the previous row's
		// styling.
		if(readFlag==false&&!dataSource.getSMSNoticeCount(SchoolApp.getInstance().getAccountManager().getAccount().getAccountName()+"_"+Long.toString(meta.getId()))){
			holder.contentView.setTextColor(Color.parseColor("#000000"));
			holder.nameView.setTextColor(Color.parseColor("#000000"));
			holder.contentView.getPaint().setFakeBoldText(true);
			holder.nameView.getPaint().setFakeBoldText(true);
		}
		else{
			holder.contentView.setTextColor(Color.parseColor("#666666"));
			holder.nameView.setTextColor(Color.parseColor("#666666"));
			holder.contentView.getPaint().setFakeBoldText(false);
			holder.nameView.getPaint().setFakeBoldText(false);
		}
		return convertView;
	}
	/**
	 * Returns the live backing list rather than a copy; changes made through it do not trigger a
	 * redraw.
	 */
	public List<LocalSmsMeta> getData(){
		return mData;
	}
	/**
	 * Caches a row's child views so they are looked up only when the row is inflated.
	 */
	static class ViewHolder {
		public TextView nameView;
		public TextView contentView;
		public TextView dateView;
	}
}
