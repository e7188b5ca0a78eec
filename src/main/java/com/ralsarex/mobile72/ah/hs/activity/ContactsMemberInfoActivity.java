/*
 * Shows one contact's details with buttons to call, text or chat with them. onCreate reads a
 * serialized contact from the "member" intent extra and loads the stored copy with the same id
 * through mDataSource. initView then shows the name and avatar and sets up the buttons, and
 * initData fills in grade and class from the contact's group name. The member and phone_num fields
 * are set once in onCreate and read by every click handler.
 */
package com.ralsarex.mobile72.ah.hs.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.hs.data.clazzwork.ClazzWorkContact;
import com.ralsarex.mobile72.ah.hs.data.clazzwork.ClazzWorkContactGroup;
import com.ralsarex.mobile72.ah.hs.utils.ImageUtils;

import java.util.List;

public class ContactsMemberInfoActivity extends SchoolActivity {

	ImageView im;
	ImageView tel;
	ImageView message;

	private LinearLayout tel_layout;
	private LinearLayout msg_layout;
	private LinearLayout im_layout;

	private LinearLayout title_left;
	ClazzWorkContact member;

	String phone_num;
	private TextView name_tv;
	private TextView clazz;
	private TextView grade;

	private ImageView avatar_iv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_info);
		// The extra is used only for its id. The fields shown on screen come from the copy that
		// getContact loads for the current account.
		member = (ClazzWorkContact) getIntent().getSerializableExtra("member");
		member = getContact(member.id);
		// A missing number is stored as "" so the SMS and call handlers only need an emptiness
		// check.
		phone_num = TextUtils.isEmpty(member.dn) ? "" : member.dn;
		// initView must run before initData, because initData writes into the grade and clazz
		// views that initView looks up.
		initView();
		initData();

	}

	private ClazzWorkContact getContact(long buddyId) {
		return mDataSource.getContactById(
				getAccountName(), buddyId);
	}

	/**
	 * Loads the groups for member.classid and uses the one whose group_id matches. Its name is
	 * split at "-", so "G3-C2" gives grade "G3" and class "C2". A name with no hyphen splits into
	 * one part: grade gets the whole name, index 1 throws and is caught, and clazz keeps its
	 * layout text.
	 */
	private void initData() {
		List<ClazzWorkContactGroup> list = mDataSource
				.getGradeClassNamesGroupList(String.valueOf(member.classid));

		for (int i = 0; i < list.size(); i++) {
			if (member.classid == list.get(i).group_id) {
				try {
					grade.setText(list.get(i).group_name.split("-")[0]);
					clazz.setText(list.get(i).group_name.split("-")[1]);
				} catch (Exception e) {

				}

			}

		}
	}

	private void initView() {
		grade = (TextView) findViewById(R.id.grade);
		clazz = (TextView) findViewById(R.id.clazz);
		avatar_iv = (ImageView) findViewById(R.id.avatar_iv);
		// The avatar address is a fixed server prefix plus member.avatar_url, and member.type is
		// passed along to displayAvatar.
		ImageUtils.displayAvatar("http://school.example:8801" + member.avatar_url,
				avatar_iv, member.type);
		title_left = (LinearLayout) findViewById(R.id.title_left);
		im_layout = (LinearLayout) findViewById(R.id.im_layout);
		title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		name_tv = (TextView) findViewById(R.id.name_tv);
		name_tv.setText(member.name);

		tel = (ImageView) findViewById(R.id.tel);
		message = (ImageView) findViewById(R.id.message);
		tel_layout = (LinearLayout) findViewById(R.id.tellayout);
		msg_layout = (LinearLayout) findViewById(R.id.messagelayout);
		// For a parent account viewing a contact of type 2, the call and SMS rows are hidden. The
		// chat button stays visible.
		if (isParent() && member.type == 2) {
			tel_layout.setVisibility(View.GONE);
			msg_layout.setVisibility(View.GONE);
		}
		message.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (TextUtils.isEmpty(phone_num)) {
					Toast.makeText(ContactsMemberInfoActivity.this, "此用户没有电话号码！",
							1000).show();
				} else {
					// An smsto: URI with ACTION_SENDTO opens a messaging app addressed to the
					// number, with an empty body.
					Uri smsToUri = Uri.parse("smsto:" + phone_num);
					Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
					mIntent.putExtra("sms_body", "");
					startActivity(mIntent);
				}

			}
		});
		im = (ImageView) findViewById(R.id.im);
		im.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent i = NewChatActivity.getIntent(
						ContactsMemberInfoActivity.this, member.id);
				startActivity(i);
			}
		});
		tel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (TextUtils.isEmpty(phone_num)) {
					Toast.makeText(ContactsMemberInfoActivity.this, "此用户没有电话号码！",
							1000).show();
				} else {
					// ACTION_DIAL only opens the dialer with the number filled in. The user still
					// places the call.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri
							.parse("tel:" + phone_num));
					startActivity(intent);
				}

			}
		});

	}
}
