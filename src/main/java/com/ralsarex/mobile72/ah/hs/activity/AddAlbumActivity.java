/*
 * Lets the user type an album name and submit it for the account's class. The title bar's right
 * button starts the request and shows a progress dialog, and the outcome arrives later through
 * onUpdate under CREATE_ALBUM. On success the activity returns RESULT_OK and closes. Cancelling
 * the dialog stops the running AddAlbumTask.
 */
package com.ralsarex.mobile72.ah.hs.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.hs.data.BaseData;
import com.ralsarex.mobile72.ah.hs.fragment.dialog.ProgressDialogFragment;
import com.ralsarex.mobile72.ah.hs.task.network.AddAlbumTask;
import com.ralsarex.mobile72.ah.hs.utils.L;
import com.ralsarex.mobile72.ah.hs.utils.UIUtilities;

public class AddAlbumActivity extends SchoolActivity {
	
	private EditText mEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_album);
		setTitleInfo("创建相册");
		hideRightView();
		// The button is wired before mEdit is assigned below; that is fine because the listener
		// only reads mEdit when clicked, after onCreate has returned.
		showRightButton("确定", 0, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mEdit.getText().toString()!= null&&!"".equals(mEdit.getText().toString())){
					doCreateAlbum();
				}
			}
		});
		mEdit = (EditText) findViewById(R.id.add_album_edit);
	}
	private void doCreateAlbum() {
		String albumName = mEdit.getEditableText().toString();
		if (TextUtils.isEmpty(albumName)) {
			UIUtilities.showToast(AddAlbumActivity.this, R.string.album_name_null);
		} else {
			// The dialog stays up until onUpdate dismisses it, so the user cannot submit twice
			// while the request is running.
			showDialog(SureDialgFragment.class);
			getTaskManager().createAlbum(albumName, getAccount().getClassId(), "");
		}
	}

	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		// 51: album creation finished
		if (what == CREATE_ALBUM) {
			// The dialog is dismissed before the success check, so it closes on failure as well as
			// on success.
			dismissDialog(SureDialgFragment.class);
			if (!successed) {
				L.e(this, "onCreateAlbumFail");
				onRequestFail(data);
			} else {
			    // The caller uses this result code to decide whether to refresh its album list.
			    setResult(RESULT_OK);
			    finish();
			}
		}
	}
	public static class SureDialgFragment extends ProgressDialogFragment {
		@Override
		protected String getMessage() {
			return getString(R.string.submiting);
		}

		@Override
		protected void onCancel() {
			mTaskManager.stopTask(AddAlbumTask.class);
		}
	}
}
