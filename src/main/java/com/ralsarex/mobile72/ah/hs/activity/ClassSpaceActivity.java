/*
 * Home screen of the class space, with three tiles that open the discussion area, the class album
 * and the network disk list. The activity is the click listener for all three and chooses the
 * screen by the tapped view's id.
 */
package com.ralsarex.mobile72.ah.hs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.activity.base.SchoolActivity;

/**
 * 描述:  班级空间首页
 */
public class ClassSpaceActivity extends SchoolActivity implements View.OnClickListener{
	
	private RelativeLayout mDisscus;
	private RelativeLayout mAlbum;
	private RelativeLayout mShare;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_space);
		setTitleInfo("班级空间");
		hideRightView();		
		mDisscus=(RelativeLayout) findViewById(R.id.cs_disscus);
		mAlbum=(RelativeLayout) findViewById(R.id.cs_album);
		mShare=(RelativeLayout) findViewById(R.id.cs_share);
		mDisscus.setOnClickListener(this);
		mAlbum.setOnClickListener(this);
		mShare.setOnClickListener(this);
		
		
	}
	
	@Override
	public void onClick(View v) {
		// Each tile starts its activity with no extras; any other id does nothing.
		switch (v.getId()) {
		case R.id.cs_disscus://讨论专区
			startActivity(new Intent(this, DiscussAreaActivity.class));
			break;
		case R.id.cs_album:   //班级相册
			startActivity(new Intent(this, AlbumActivity.class));
			break;
		case R.id.cs_share://班级网盘
			Intent intent = new Intent(this, NetworkDiskListActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
