/*
 * Renames a group whose id arrives in the "g_id" intent extra. Tapping the title's right button
 * checks that the trimmed name is not empty, shows a wait dialog and sends the rename request. On
 * success the dialog is dismissed, a toast is shown, getGroupTask is started to fetch the group
 * list again into local storage, and the screen closes. On failure the dialog is dismissed and a
 * failure toast is shown.
 */
package com.ralsarex.mobile72.ah.hs.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.hs.data.Result;
import com.ralsarex.mobile72.ah.hs.data.clazzwork.ClazzWorkContactGroup;
import com.ralsarex.mobile72.ah.hs.data.clazzwork.CommonRet;
import com.ralsarex.mobile72.ah.hs.fragment.main.ContactsFragment;
import com.ralsarex.mobile72.ah.hs.task.clazzwork.GetGroupTask;
import com.ralsarex.mobile72.ah.hs.task.network.ModifyGroupNameTask;
import com.ralsarex.mobile72.ah.hs.task.network.RequestUtils;

import java.util.List;

public class ContactsSaveGroupNameActivity extends SchoolActivity {
	private LinearLayout title_left;
	private TextView title_right;
	private EditText ed;
	private String g_id;
	ModifyGroupNameTask modifyGroupNameTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_save_group_name);
		g_id = getIntent().getStringExtra("g_id");
		initTopBar();
	}

	private void initTopBar() {
		title_left = (LinearLayout) findViewById(R.id.title_left);
		title_right = (TextView) findViewById(R.id.title_right);
		ed = (EditText) findViewById(R.id.name_ed);
		title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Input is trimmed first, so a name of only spaces is rejected with a toast and no
				// request is sent.
				if (TextUtils.isEmpty(ed.getText().toString().trim())) {
					Toast.makeText(ContactsSaveGroupNameActivity.this, "群组名字不能为空",
							1000).show();
				} else {
					// The dialog is shown before the request starts because both callbacks of the
					// rename task dismiss it.
					showDialog(ContactsFragment.WaitDialog.class);
					modifyGroupNameTask(g_id, ed.getText().toString().trim());
				}
			}
		});
	}
/**
 * 网络操作获取最新的群组信息
 */
	GetGroupTask getGroupTask = new GetGroupTask(RequestUtils.createGetGroupParams("",
			String.valueOf(0), "")) {

		// The refreshed group list is saved through insertContact under the current account name.
		// The task is built with the activity using the fixed parameters "", "0" and "".
		@Override
		protected void onSucceed(CommonRet<List<ClazzWorkContactGroup>> result) {
			mDataSource.insertContact(getAccountName(), result.list);

		}

		// A failed refresh has no visible effect, and the rename toast has already been shown.
		@Override
		protected void onFailed(Exception e) {
		}
	};
	/**
	 * 更改群组名字
	 * @param groupid
	 * @param groupname
	 */
	private void modifyGroupNameTask(String groupid,String groupname){
		// A new task is built on each save with parameters made from the id and the trimmed name.
		modifyGroupNameTask = new ModifyGroupNameTask(RequestUtils.creatModifyGroupNameParams(groupid,groupname)) {

			@Override
			protected void onSucceed(Result result) {
				dismissDialog(ContactsFragment.WaitDialog.class);
				Toast.makeText(ContactsSaveGroupNameActivity.this, "修改群组名成功", Toast.LENGTH_SHORT).show();
				// The group refresh is started just before the screen closes, so its result
				// reaches local storage after this activity is finished.
				getGroupTask.execute();
				finish();

			}

			@Override
			protected void onFailed(Exception e) {
				dismissDialog(ContactsFragment.WaitDialog.class);
				Toast.makeText(ContactsSaveGroupNameActivity.this, "修改群组名失败", Toast.LENGTH_SHORT).show();
			}
		};
		modifyGroupNameTask.execute();
	}

}
