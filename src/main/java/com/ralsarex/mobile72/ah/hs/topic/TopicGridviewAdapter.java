/*
 * Renders one page of topics as grid tiles. A null item becomes the add tile with its own
 * background and no shadow. Other tiles take their icon and title from TopicIconUtil by topic id,
 * falling back to a generic icon and "Item" plus the title. Each tile is tagged with its position,
 * which TopicActivity pairs with the grid's page tag to find the topic.
 */
package com.ralsarex.mobile72.ah.hs.topic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.hs.R;
import com.xintong.android.school.ext.model.Topic;

import java.util.List;

public class TopicGridviewAdapter extends ArrayAdapter<Topic> {

	private TopicIconUtil iconUtil;

	private GridView mGgridview;

	public TopicGridviewAdapter(Context ctx, List<Topic> items,GridView gridView) {
		super(ctx, items);
		iconUtil = TopicIconUtil.getinstance(ctx);
		mGgridview=gridView;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Swaps two positions by inserting then removing the shifted old entry, with no notify. For
	 * example, [A,B,C] with (0,2) becomes [C,A,B,C], then [C,B,C], then [C,B,A,C], then [C,B,A].
	 */
	public void exchange(int startPosition, int endPosition) {
		Object startObject = getItem(startPosition);
		Object endObject = getItem(endPosition);
		mObjects.add(startPosition, (Topic) endObject);
		mObjects.remove(startPosition + 1);
		mObjects.add(endPosition, (Topic) startObject);
		mObjects.remove(endPosition + 1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated each time and convertView is ignored, so no tile carries state
		// from a previous item.
		convertView = mInflater.inflate(R.layout.topicgridview_item, null);
		
		TextView title = (TextView) convertView.findViewById(R.id.main_item_title);
		ImageView icon = (ImageView) convertView.findViewById(R.id.main_item_icon);
		View shadow=(View) convertView.findViewById(R.id.main_item_shadow);
		Topic item = mObjects.get(position);
		if (item == null) {
			icon.setBackgroundResource(R.drawable.topicgrid_add_bg2);
			icon.setImageResource(R.drawable.topicgrid_add2);
			shadow.setVisibility(View.GONE);
		} else {
			icon.setImageResource(R.color.black);
			TopicIconUtil.TopicIcon newsicon = iconUtil.getTopicIcon(String.valueOf(item.getId()));
			if (newsicon != null) {
				title.setText(newsicon.title);
				icon.setBackgroundResource(newsicon.iconid);
			} else {
				title.setText("Item" + item.getTitle());
				icon.setBackgroundResource(R.drawable.home_icon_cyzn);
			}
			shadow.setVisibility(View.VISIBLE);
		}
		// TopicActivity reads this tag as the item index within the page.
		convertView.setTag(position);
		// Row height is a third of the grid height minus 20: a 620 px grid gives 200 px tiles, so
		// three rows fill a page.
		AbsListView.LayoutParams param=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (mGgridview.getHeight()-20)/3);
		convertView.setLayoutParams(param);
		return convertView;
	}

}
