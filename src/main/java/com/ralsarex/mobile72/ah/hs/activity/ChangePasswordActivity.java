/*
 * Lets the user change the login password by typing the old password once and the new one twice.
 * The OK button in the title bar runs submit, which checks the fields in order and stops at the
 * first problem with a toast. Once the checks pass, a progress dialog is shown and both passwords
 * are sent, encrypted, through the task manager. onUpdate closes the dialog when the
 * UPDATE_PASSWORD reply arrives, then either closes the screen or passes the failure to
 * onRequestFail.
 */
package com.ralsarex.mobile72.ah.hs.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.SchoolApp;
import com.ralsarex.mobile72.ah.hs.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.hs.data.BaseData;
import com.ralsarex.mobile72.ah.hs.fragment.dialog.ProgressDialogFragment;
import com.ralsarex.mobile72.ah.hs.task.network.UpdatePasswordTask;
import com.ralsarex.mobile72.ah.hs.utils.UIUtilities;

public class ChangePasswordActivity extends SchoolActivity {

	private EditText mOldPwdEdit;
	private EditText mFirstPwdEdit;
	private EditText mSecondPwdEdit;

	private View.OnClickListener mOkClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			submit();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstance) {

		super.onCreate(savedInstance);
		setContentView(R.layout.change_password);

		setTitleInfo(R.string.change_password);
		showRightButton(R.string.ok, 0, mOkClickListener);
		mOldPwdEdit = (EditText) findViewById(R.id.input_old_pwd);
		mFirstPwdEdit = (EditText) findViewById(R.id.input_first_pwd);
		mSecondPwdEdit = (EditText) findViewById(R.id.input_second_pwd);

		mSecondPwdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				boolean handled = false;
				// A done or unspecified editor action only hides the keyboard; submitting still
				// needs the OK button.
				if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_DONE) {
					hideKeyboard(mSecondPwdEdit.getWindowToken());
					handled = true;
				}
				return handled;
			}

		});

	}

	private void submit() {

		String oldPwd = mOldPwdEdit.getEditableText().toString();
		if (TextUtils.isEmpty(oldPwd)) {
			// "原密码为空"
			UIUtilities.showToast(this, R.string.old_password_null);
			return;
		}

		String firstPwd = mFirstPwdEdit.getEditableText().toString();
		String secondPwd = mSecondPwdEdit.getEditableText().toString();
		// Both new fields must be non-empty before they are compared, so an empty pair gets the
		// empty message rather than the mismatch one.
		if (TextUtils.isEmpty(firstPwd) || TextUtils.isEmpty(secondPwd)) {
			// "密码为空！"
			UIUtilities.showToast(this, R.string.password_null);
			return;
		}

		// For example, "abc1" and "abc2" pass the empty checks but fail here, so nothing is sent.
		if (!firstPwd.equals(secondPwd)) {
			// "两次密码不一致！"
			UIUtilities.showToast(this, R.string.password_not_equal);
			return;
		}

		// The dialog is shown before the request. onUpdate dismisses it, and cancelling it stops
		// UpdatePasswordTask.
		showDialog(SubmitingDialgFragment.class);
		try {
			// Both values go through the app's encrypt before sending; an exception from
			// encrypting or starting the request is only printed.
			getTaskManager().updatePassword(SchoolApp.getInstance().encrypt(oldPwd), SchoolApp.getInstance().encrypt(firstPwd));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {

		if (what == UPDATE_PASSWORD) {
			dismissDialog(SubmitingDialgFragment.class);
			if (successed) {
				onSucced();
			} else {
				onRequestFail(data);
			}
		}
	}

	private void onSucced() {

		Toast.makeText(this, "修改密码成功", Toast.LENGTH_SHORT).show();
		finish();
	}

	/**
	 * A fragment class must be public and static so the system can recreate it; showDialog and
	 * dismissDialog find it by class.
	 */
	public static class SubmitingDialgFragment extends ProgressDialogFragment {

		@Override
		protected String getMessage() {

			return getString(R.string.submiting);
		}

		@Override
		protected void onCancel() {

			mTaskManager.stopTask(UpdatePasswordTask.class);
		}
	}
}
