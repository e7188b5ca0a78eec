/*
 * Entry screen for a registration event. The register click handler blocks a parent account whose
 * NetVclass.GRADE is not 1 with a toast, and otherwise opens RegisterDetailActivity.
 */
package com.ralsarex.mobile72.ah.hs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.ralsarex.mobile72.ah.hs.NetVclass;
import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.activity.base.SchoolActivity;

public class RegisterActivity extends SchoolActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		setTitleInfo("名师大讲堂2015高考专场");
		hideRightView();
	}

	public void register(View view) {
		// Both conditions must hold to block, so a non-parent account always proceeds, whatever
		// the grade.
		if (isParent() && NetVclass.GRADE != 1) {
			Toast.makeText(this, "本活动只针对校讯通高中用户开放！", Toast.LENGTH_SHORT)
					.show();
		} else {
			Intent intent = new Intent();
			intent.setClass(this, RegisterDetailActivity.class);
			startActivity(intent);		
		}
	}

}
