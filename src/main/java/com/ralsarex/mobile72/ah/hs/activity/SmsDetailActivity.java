/*
 * Shows one message passed in the intent as a serializable Sms. The static getIntent builds that
 * intent from the message and a box number. The box number decides the title: 3 gives exam scores,
 * and 4 gives pingan_sms and hides the names row. Teachers see the receiver and everyone else sees
 * the sender.
 */
package com.ralsarex.mobile72.ah.hs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.hs.data.Sms;
import com.ralsarex.mobile72.ah.hs.utils.FaceUtils;
import com.ralsarex.mobile72.ah.hs.utils.L;

/**
 * 查看短信详情
 */
public class SmsDetailActivity extends SchoolActivity {
	
	/**
	 * Keys are private, so callers build the intent through getIntent rather than filling extras
	 * themselves.
	 */
	private static final String EXTRAS_SMS = "extras_sms";
	private static final String EXTRAS_SMS_BOX = "extras_sms_box";
	
	private View mSmsToolLayout;
	private View mNamesLayout;
	private TextView mSmsContentView;
	private TextView mDateView;
	private TextView mNamesLabel;
	private TextView mNamesView;
	
	private Sms mSms;
	private int mSmsType;

	/**
	 * The message goes into the extras as a Serializable and is read back in onCreate with
	 * getSerializable.
	 */
	public static <T extends Sms> Intent getIntent(Context context, T sms, int smsBox) {
		Intent i = new Intent(context, SmsDetailActivity.class);
		i.putExtra(EXTRAS_SMS, sms);
		i.putExtra(EXTRAS_SMS_BOX, smsBox);
		return i;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_detail);

		Bundle extras = getIntent().getExtras();
		// Without extras the error is logged and the screen closes. The return keeps the rest of
		// onCreate from using null data.
		if (extras == null) {
			L.e(this, "extras is null");
			finish();
			return;
		}
		
		mSms = (Sms) extras.getSerializable(EXTRAS_SMS);
		// If the box key is absent, getInt returns 0, which matches no case below.
		mSmsType = extras.getInt(EXTRAS_SMS_BOX);

		mNamesLayout = findViewById(R.id.sms_names_layout);
		hideRightView();
		
		// Only boxes 3 and 4 set a title. Any other value keeps the default title and shows the
		// names row.
		switch (mSmsType) {
		case 3:
			setTitleInfo(R.string.exam_scores);
			break;
		case 4:
			setTitleInfo(R.string.pingan_sms);
			mNamesLayout.setVisibility(View.GONE);
			break;
		}

		mSmsContentView = (TextView) findViewById(R.id.sms_content);
		// The content passes through FaceUtils.replaceFace before it is displayed.
		mSmsContentView.setText(FaceUtils.replaceFace(this, mSms.getContent()));
        mDateView = (TextView) findViewById(R.id.sms_date);
		mDateView.setText(mSms.getTimestamp());
		
		mNamesView = (TextView) findViewById(R.id.sms_names);
		mNamesLabel = (TextView) findViewById(R.id.sms_names_label);
		mNamesLayout = findViewById(R.id.sms_names_layout);

		// Teachers get a "to" label with the receiver, and other users get a "from" label with the
		// sender.
		if (isTeacher()) {
			mNamesLabel.setText("发往:");
			mNamesView.setText(mSms.getReceiver());
		} else {
			mNamesLabel.setText("来自:");
			mNamesView.setText(mSms.getSender());
		}
	}
	
}
