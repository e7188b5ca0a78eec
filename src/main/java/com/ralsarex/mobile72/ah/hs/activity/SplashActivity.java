/*
 * Shows a splash screen while a version check runs, then leads to an update prompt, a one-time
 * guide, or automatic login. onCreate starts the check, onUpdate receives its result, and
 * onCheckUpdateSuccessed chooses between a forced update, an optional update, or jump. Accepting
 * an update starts a background thread that calls FileHelper.down_file, which reports back through
 * mhandler with message codes that drive a progress dialog and end in installApp. The dialog
 * callbacks and the handler share filePath, dialog, mForce and upDialog, so upDialog must already
 * exist when a download error message arrives.
 */
package com.ralsarex.mobile72.ah.hs.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.Toast;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.SchoolApp;
import com.ralsarex.mobile72.ah.hs.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.hs.data.BaseData;
import com.ralsarex.mobile72.ah.hs.data.VersionInfo;
import com.ralsarex.mobile72.ah.hs.task.network.CheckUpdateTask;
import com.ralsarex.mobile72.ah.hs.utils.FileHelper;
import com.ralsarex.mobile72.ah.hs.utils.FileUtil;
import com.ralsarex.mobile72.ah.hs.utils.L;
import com.ralsarex.mobile72.ah.hs.utils.Utilities;
import com.ralsarex.mobile72.ah.hs.widget.CustomDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.net.URLDecoder;

public class SplashActivity extends SchoolActivity {
	protected final SchoolApp mSchoolApp = SchoolApp.getInstance();

	private FileHelper fileHelper;

	private String filePath;

	private CustomDialog upDialog;
	private boolean mForce;
	private ProgressDialog dialog;
	/**
	 * Called first inside jump's delayed task, so the splash activity is finished before the guide
	 * or login screen is started.
	 */
	protected void removeSplashScreen() {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		showSplashScreen();
		mTaskManager.checkVersionInfo(Utilities.getClientInfo(this));
		// fileHelper is given mhandler, so its download reports come back as messages handled by
		// the switch below.
		fileHelper = new FileHelper(mhandler);
	}

	private void moveToLoginActivity() {
		LoginActivity.start(this, LoginActivity.ACTION_AUTO);
		finish();
	}

	protected void showSplashScreen() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_screen);
		findViewById(R.id.ll_splash).setBackgroundResource(
				R.drawable.login_page_bg);
	}

	/**
	 * After the delay, chooses between the guide and login. The preference key is the current
	 * version code, read with a default of true, so the guide shows once per version: with
	 * versionCode 15, key "15" is missing, the guide opens and false is stored, and later launches
	 * go to login. If the package lookup fails, login is used.
	 */
	private void jump(long delayed) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				removeSplashScreen();
				try {
					Boolean flag = true;
					PackageManager mPackageManager = getPackageManager();
					PackageInfo packageinfo = null;
					packageinfo = mPackageManager.getPackageInfo(getPackageName(), 0);
					String mVersionCode = String.valueOf(packageinfo.versionCode);
					SharedPreferences userInfo = getSharedPreferences("xxt_sh", Context.MODE_PRIVATE);
					flag = Boolean.valueOf(userInfo.getBoolean(mVersionCode, true));
					if (flag) {
						SharedPreferences.Editor editor = userInfo.edit();
						editor.putBoolean(mVersionCode, false);
						editor.commit();
						GuideActivity.start(SplashActivity.this, "splash");
						return;
					}
				} catch (android.content.pm.PackageManager.NameNotFoundException e) {
				}
				moveToLoginActivity();
			}
		}, delayed);

	}

	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		switch (what) {
		// A failed version check still continues to login after 1000 ms, recording an analytics
		// event first.
		case CHECK_VERSION: {
			if (successed) {
				onCheckUpdateSuccessed(data);
			} else {
				MobclickAgent.onEvent(this, "login");
				jump(1000);
			}
		}
			break;
		}
	}

	private void onCheckUpdateSuccessed(final BaseData data) {
		final VersionInfo info = (VersionInfo) data;
		// Kept so that cancelling the download or a download error can decide later whether to
		// re-ask (forced) or go on to login (optional).
		mForce = info.isForce();
		if (info.isUpdate()) {
			// 强制更新
			if (info.isForce()) {
				// The forced dialog cannot be cancelled or dismissed by touching outside it, so
				// only downloading or exiting the app leave it.
				upDialog = new CustomDialog(this);
				upDialog.setTitle(R.string.verisonupdate).setCancelable(false)
						.setCanceledOnTouchOutside(false)
						.setMessage(getResources().getString(R.string.verisonupdate_force) + "\n\t" + info.getDescription())
						.setPositiveButton(R.string.verisonupdate_ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										updateThread(info.getUrl());
										upDialog.dismiss();
									}
								}).setNegativeButton(R.string.verisonupdate_exit, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mSchoolApp.stopself(SplashActivity.this);
							}
						}).show();
			}
			// 可选更新
			else {
				upDialog = new CustomDialog(this);
				upDialog.setTitle(R.string.verisonupdate).setMessage(getResources().getString(R.string.verisonupdate_wanted) + "\n\t" + info.getDescription()).setPositiveButton(R.string.verisonupdate_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						updateThread(info.getUrl());
						upDialog.dismiss();
					}
				}).setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								jump(1000);
							}
						}).show();
			}
		} else {
			// No update available, so the next screen is opened without delay.
			jump(0);
		}
	}

	/**
	 * Returns 0 when the view intent for the URL starts and -1 on any exception.
	 */
	private int update(String url) {
		int ret = -1;

		try {
			final Uri uri = Uri.parse(url);
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
			ret = 0;
		} catch (Exception e) {
		}

		return ret;
	}

	private final static int MESSAGE_HTTPEXCEPTION = 100;

	/**
	 * 启动新线程下载文件
	 **/
	private void updateThread(final String url) {
		// Stops a second download from starting while the progress dialog is still showing.
		if (dialog != null && dialog.isShowing())
			return;
		if (url != null && !"".equals(url)) {
			new Thread() {
				public void run() {
					// filePath is built from the same directory and file name passed to down_file;
					// installApp later reads it to find the APK.
					String fileURL = java.net.URLDecoder.decode(url);
					filePath = mApp.getWorkspaceDownload().getAbsolutePath() + "/" + FileUtil.getFileNameWithExtension(fileURL);
					fileHelper.down_file(fileURL, mApp.getWorkspaceDownload().getAbsolutePath(), FileUtil.getFileNameWithExtension(fileURL));
				}
			}.start();
		} else
			Toast.makeText(this, "\u4e0b\u8f7d\u5730\u5740\u51fa\u9519\uff0c\u8bf7\u91cd\u8bd5\uff0c\u5982\u679c\u8fd8\u662f\u6709\u8bef\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d~", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Message codes: 0 opens the progress dialog, 2 updates progress, 3 means done and installs,
	 * and 4 and MESSAGE_HTTPEXCEPTION close the dialog and show upDialog again.
	 */
	public Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Cleared for each new download; the cancel button below sets it to true.
				fileHelper.mIsStop = false;
				dialog = new ProgressDialog(SplashActivity.this);
				dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				dialog.setTitle("\u6b63\u5728\u4e0b\u8f7d");
				dialog.setCancelable(false);
				dialog.setButton(DialogInterface.BUTTON2, "\u53d6\u6d88\u4e0b\u8f7d", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						fileHelper.mIsStop = true;
						SplashActivity.this.dialog = null;
						// 强制更新再问一次，可选更新进入登录
						if (mForce)
							upDialog.show();
						else
							jump(0);
					}
				});
				dialog.show();
				break;
			case 1:
				if (dialog != null && dialog.isShowing()) {

				}
			case 2:
				if (dialog != null && dialog.isShowing()) {
					// Percentage done, computed in long arithmetic so large sizes do not overflow:
					// 512000 of 2048000 bytes gives 51200000 / 2048000 = 25.
					dialog.setProgress((int) (fileHelper.downLoadFileSize * 100L / fileHelper.fileSize));
				}
				break;
			case 3:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
				Toast.makeText(getApplicationContext(), "\u4e0b\u8f7d\u5b8c\u6210", Toast.LENGTH_LONG).show();

				// Opens the package installer for the downloaded file; FLAG_ACTIVITY_NEW_TASK lets
				// it start as its own task.
				installApp();
				break;
			case MESSAGE_HTTPEXCEPTION:
				Toast.makeText(SplashActivity.this, "\u7f51\u7edc\u9519\u8bef", Toast.LENGTH_SHORT).show();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
				// 再次询问：重试，或取消（可选更新）、退出（强制更新）
				upDialog.show();
				break;
			case 4:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
				Toast.makeText(SplashActivity.this, "\u4e0b\u8f7d\u5931\u8d25", Toast.LENGTH_SHORT).show();
				upDialog.show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 安装apk
	 */
	private void installApp() {
		L.w(this, "filePath = " + filePath);
		File appFile = new File(filePath);
		Uri uri = Uri.fromFile(appFile);
		Intent it = new Intent(Intent.ACTION_VIEW);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(it);
	}

	@Override
	protected void onDestroy() {
		// Closes any open progress dialog and stops the version-check task, so neither outlives
		// the activity.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		mTaskManager.stopTask(CheckUpdateTask.class);
		super.onDestroy();
	}
}
