/*
 * Draws a horizontal row of page dots, one TextView per page. The current page is marked by
 * swapping its background, enlarging it and showing its 1-based number in white. setpagesize
 * rebuilds the dots and setpage restyles them. Tapping a dot passes its index, stored in the
 * view's tag, to the registered OnDotClickListListener.
 */
package com.ralsarex.mobile72.ah.hs.topic;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.hs.R;

public class MainIndexDotView extends LinearLayout {

	private int size = 3;// 初始个数
	private int page = 0;// 当前显示项

	LinearLayout.LayoutParams param;

	public MainIndexDotView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MainIndexDotView(Context context) {
		super(context);
		init();
	}

	private void init() {
		param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins are in pixels: 16 to the left of each dot and 4 above and below.
		param.setMargins(16, 4, 0, 4);

		setpagesize(size);
		setpage(page);
	}

	public void setpagesize(int size) {
		this.size = size;
		this.removeAllViews();
		this.setOrientation(HORIZONTAL);
		for (int i = 0; i < size; i++) {
			TextView view = new TextView(getContext());
			view.setTextSize(4);
			view.setGravity(Gravity.CENTER);
			view.setBackgroundResource(R.drawable.home_page_dot_normal);
			view.setTag(i);
			view.setOnClickListener(onClickListener);
			this.addView(view, param);
		}
		// After shrinking, a page past the end is clamped to the last dot, so page 4 with size 3
		// becomes 2. With size 0 it becomes -1, which setpage ignores. Otherwise the new dots stay
		// unselected until setpage is called.
		if (page >= size) {
			page = size - 1;
			this.setpage(page);
		}
	}

	public void setpage(int index) {

		// An index out of range is ignored and leaves the current page unchanged.
		if (index < 0 || index >= size)
			return;

		this.page = index;
		TextView view;
		for (int i = 0; i < size; i++) {
			view = (TextView) this.getChildAt(i);
			if (i == index) {
				view.setBackgroundResource(R.drawable.home_page_dot_select);
				view.setTextSize(10);
				view.setTextColor(Color.rgb(255, 255, 255));
				view.setText(String.valueOf(i + 1));
			} else {
				view.setTextSize(4);
				view.setBackgroundResource(R.drawable.home_page_dot_normal);
			}
		}
	}

	private View.OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Integer tag = (Integer)v.getTag();
			if(mOnDotClickListListener!=null && tag!=null){
				mOnDotClickListListener.onClick(tag);
			}
		}
	};

	public OnDotClickListListener getOnDotClickListListener(){
		return mOnDotClickListListener;
	}
	
	public void setOnDotClickListListener(OnDotClickListListener onDotClickListListener){
		mOnDotClickListListener = onDotClickListListener;
	}
	
	private OnDotClickListListener mOnDotClickListListener;
	public interface OnDotClickListListener {
		void onClick(int position);
	}
}
