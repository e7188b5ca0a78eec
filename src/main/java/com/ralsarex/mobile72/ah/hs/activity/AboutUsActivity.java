/*
 * Screen that shows the installed version name, with buttons for an update check and for feedback.
 * A tap on check shows a cancellable progress dialog and starts the version task. The reply
 * arrives in onUpdate as CHECK_VERSION, which closes the dialog and then reports the app current,
 * offers an update, or reports the failure.
 */
package com.ralsarex.mobile72.ah.hs.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.hs.data.BaseData;
import com.ralsarex.mobile72.ah.hs.data.VersionInfo;
import com.ralsarex.mobile72.ah.hs.fragment.dialog.ProgressDialogFragment;
import com.ralsarex.mobile72.ah.hs.task.network.CheckUpdateTask;
import com.ralsarex.mobile72.ah.hs.utils.L;
import com.ralsarex.mobile72.ah.hs.utils.UIUtilities;
import com.ralsarex.mobile72.ah.hs.utils.Utilities;
import com.ralsarex.mobile72.ah.hs.widget.CustomDialog;

/**
 * 关于我们：应用介绍和版本号、检查更新、意见反馈
 */
public class AboutUsActivity extends SchoolActivity {

	/**
	 * Kept in a field so the update listener, built before the dialog, can dismiss the dialog
	 * after handing off the download.
	 */
	private CustomDialog upDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		setTitleInfo(R.string.pers_about);
		hideRightView();

		// Stays empty if the package lookup fails, so the label then shows the format with a blank
		// version.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			L.e(this, e);
		}
		((TextView) findViewById(R.id.about_version_code)).setText(getString(R.string.about_version_format, version));

		findViewById(R.id.about_checkupdate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(CheckingDialog.class);
				mTaskManager.checkVersionInfo(Utilities.getClientInfo(AboutUsActivity.this));
			}
		});
		findViewById(R.id.about_feedbook).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AboutUsActivity.this, SendFeedBookActivity.class));
			}
		});
	}

	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		switch (what) {
		case CHECK_VERSION:
			// Dismissed on success and failure alike, before any update dialog appears.
			dismissDialog(CheckingDialog.class);
			if (successed) {
				onCheckUpdateSuccessed((VersionInfo) data);
			} else {
				onRequestFail(data);
			}
			break;
		}
	}

	/**
	 * 与启动页相同的更新对话框；已是最新版本时提示
	 */
	private void onCheckUpdateSuccessed(final VersionInfo info) {
		if (!info.isUpdate()) {
			UIUtilities.showToast(this, R.string.verisonupdate_versionisnewset);
			return;
		}
		DialogInterface.OnClickListener onUpdate = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				update(info.getUrl());
				upDialog.dismiss();
			}
		};
		upDialog = new CustomDialog(this);
		// 强制更新
		if (info.isForce()) {
			// A forced update cannot be dismissed by back or by an outside tap. The only other
			// choice, exit, finishes every screen through stopself.
			upDialog.setTitle(R.string.verisonupdate).setCancelable(false)
					.setCanceledOnTouchOutside(false)
					.setMessage(getResources().getString(R.string.verisonupdate_force) + "\n\t" + info.getDescription())
					.setPositiveButton(R.string.verisonupdate_ok, onUpdate)
					.setNegativeButton(R.string.verisonupdate_exit, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mApp.stopself(AboutUsActivity.this);
						}
					}).show();
		}
		// 可选更新
		else {
			upDialog.setTitle(R.string.verisonupdate)
					.setMessage(getResources().getString(R.string.verisonupdate_wanted) + "\n\t" + info.getDescription())
					.setPositiveButton(R.string.verisonupdate_ok, onUpdate)
					.setNegativeButton(R.string.cancel, null).show();
		}
	}

	/**
	 * 交给系统下载新版本
	 */
	private void update(String url) {
		// A null or empty URL shows the error toast instead of starting a view intent.
		if (TextUtils.isEmpty(url)) {
			UIUtilities.showToast(this, "下载地址出错，请重试，如果还是有误，请联系客服~");
			return;
		}
		// Any failure to start the viewer, such as no app being able to open the URL, is logged
		// and otherwise ignored.
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			L.e(this, e);
		}
	}

	@Override
	protected void onDestroy() {
		// Stops a check that is still running when the screen goes away.
		mTaskManager.stopTask(CheckUpdateTask.class);
		super.onDestroy();
	}

	public static class CheckingDialog extends ProgressDialogFragment {

		@Override
		protected String getMessage() {
			return getString(R.string.checking_update);
		}

		@Override
		protected void onCancel() {
			// Cancelling the progress dialog stops the check task as well.
			mTaskManager.stopTask(CheckUpdateTask.class);
		}
	}
}
