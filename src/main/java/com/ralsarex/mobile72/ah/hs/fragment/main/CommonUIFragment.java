/*
 * Shows one MMSInfo item passed in the fragment arguments: its title, content, time, and an
 * optional web image. A button adds the item to favorites, or removes it when from_action is 1,
 * through the task manager. The result comes back in onUpdate, keyed by GROW_FAV or
 * CANCEL_GROW_FAV. A failure goes to onRequestFail, and a successful removal closes the hosting
 * activity.
 */
package com.ralsarex.mobile72.ah.hs.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.data.BaseData;
import com.ralsarex.mobile72.ah.hs.data.MMSInfo;
import com.ralsarex.mobile72.ah.hs.fragment.SchoolFragment;
import com.ralsarex.mobile72.ah.hs.utils.ImageUtils;
import com.ralsarex.mobile72.ah.hs.utils.L;

public class CommonUIFragment extends SchoolFragment {

	private TextView mContent;
	private TextView mTitle;
	private TextView mTime;
	private ImageView mImage;
	private  MMSInfo mms;

	private int from;
	
	private Button btn;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.grow_up_content, container,
				false);
		mContent = (TextView) rootView.findViewById(R.id.iv_context);
		mTime = (TextView) rootView.findViewById(R.id.iv_time);
		mTitle = (TextView) rootView.findViewById(R.id.iv_title);
		mImage = (ImageView) rootView.findViewById(R.id.iv_image);
		btn = (Button) rootView.findViewById(R.id.iv_collectbtn);
		 btn.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	collectMMS();
	            }
	        });
		 
		 // newInstance sets no arguments, so the caller must supply a bundle holding a
		 // Serializable MMSInfo under "args". Without one this throws.
		 Bundle bundle = this.getArguments();
		 mms = (MMSInfo) bundle.getSerializable("args");
		 from = bundle.getInt("from_action");
		 mContent.setText(mms.getContent());
		 mTime.setHint(mms.getTime());
		 mTitle.setText(mms.getSubtitle());
		 
		 if(from == 1){
			 btn.setText(R.string.cancel_fav);
		 }else{
			 btn.setText(R.string.fav);
		 }
		 
		 // A null or empty URL hides the image view. So does an exception from displayWebImage.
		 if(mms.getUrl() == null || "".equals(mms.getUrl())){
			 mImage.setVisibility(ImageView.GONE);
		 }else{
			 try {
				ImageUtils.displayWebImage(getURLImage(mms.getUrl()),mImage);
			} catch (Exception e) {
				mImage.setVisibility(ImageView.GONE);
			}
			 
		 }
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Builds the full image URL by appending the stored relative path to a fixed upload base.
	 */
	private String getURLImage(String url){
		return "http://203.0.113.10/justtwonfs/manage/mms/upload/"+url;
	}
	
	public void collectMMS(){
		if(from == 1){
			mTaskManager.canelGrowFav(mms.getId());
		}else{
			mTaskManager.growFav(mms);
		}
		
	}
	
	public static CommonUIFragment newInstance(){
	    return new CommonUIFragment();
	  }
	
	/**
	 * Both request kinds are checked independently. A failure goes to onRequestFail, and success
	 * only toasts, except as noted below.
	 */
	@Override
	 public void onUpdate(int what, BaseData data,boolean successed) {
	        if (what == GROW_FAV) {
	            if (!successed) {
	                L.e(this, "onRequestFail");
	                onRequestFail(data);
	            } else {
	                Toast.makeText(getActivity(),
	                		"收藏成功！", Toast.LENGTH_SHORT).show();
	            }
	           
	        }
	        
	        if (what == CANCEL_GROW_FAV) {
	            if (!successed) {
	                L.e(this, "onRequestFail");
	                onRequestFail(data);
	            } else {
	                Toast.makeText(getActivity(),
	                		"取消成功！", Toast.LENGTH_SHORT)
	                        .show();
	                // Only a successful removal closes the activity. After adding, the screen
	                // stays open.
	                getActivity().finish();
	            }
	           
	        }

	    }

}
