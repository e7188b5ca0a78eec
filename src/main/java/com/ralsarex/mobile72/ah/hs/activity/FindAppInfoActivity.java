/*
 * Shows one app's details, taken from a serialized AppInfo extra, and lets the user download and
 * install its package. onCreate fills the name, icon and description and adds a row of intro
 * images, each opening BigImageActivity. A tap on the download button starts a worker thread that
 * checks the target path and hands the download to FileHelper. FileHelper reports back through
 * mhandler with codes 0 to 4 and MESSAGE_HTTPEXCEPTION, which drive a progress dialog. The worker
 * writes filePath, which is read when code 3 triggers the install intent.
 */
package com.ralsarex.mobile72.ah.hs.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.activity.base.DecorTitleActivity;
import com.ralsarex.mobile72.ah.hs.data.AppInfo;
import com.ralsarex.mobile72.ah.hs.utils.FileHelper;
import com.ralsarex.mobile72.ah.hs.utils.FileUtil;
import com.ralsarex.mobile72.ah.hs.utils.ImageUtils;
import com.ralsarex.mobile72.ah.hs.utils.L;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;

public class FindAppInfoActivity extends DecorTitleActivity implements
		View.OnClickListener {
	private FileHelper fileHelper;
	private LinearLayout mScrollView;
	private ImageView mImageView;
	private AppInfo info;
	private ProgressDialog dialog;
	private String filePath;
	private Button downBtn;
	/**
	 * Extra key shared by start and onCreate, so the two must use the same constant.
	 */
	private static String APPEXTRAS = "app_extras";

	private TextView name, introduct;

	/**
	 * The AppInfo travels as a Serializable extra and comes back via getSerializable in onCreate.
	 */
	public static void start(Context context, AppInfo info) {
		Intent i = new Intent(context, FindAppInfoActivity.class);
		i.putExtra(APPEXTRAS, info);
		context.startActivity(i);
	}

	private static final int MESSAGE_HTTPEXCEPTION = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_app_detail);
		downBtn = (Button) findViewById(R.id.find_app_downbtn);
		mScrollView = (LinearLayout) findViewById(R.id.find_app_scrollview);
		mImageView = (ImageView) findViewById(R.id.find_app_image);
		name = (TextView) findViewById(R.id.find_app_name);
		introduct = (TextView) findViewById(R.id.find_app_introduct);
		downBtn.setOnClickListener(this);
		Bundle extra = getIntent().getExtras();
		info = (AppInfo) extra.getSerializable(APPEXTRAS);
		if (info != null)
			setTitleInfo(info.getName());
		else
			setTitleInfo("");
		name.setText(info.getName());
		ImageUtils.displayCacheInMemImage(info.getImg(), mImageView);
		introduct.setText(info.getDescription());
		String[] args = info.getIntroImage();
		// Each intro image URL gets a 180-pixel-wide view appended to mScrollView, so the row
		// keeps the array order.
		for (int i = 0; i < args.length; i++) {
			ImageView im = new ImageView(this);
			im.setLayoutParams(new ViewGroup.LayoutParams(180,
					ViewGroup.LayoutParams.MATCH_PARENT));
			im.setPadding(14, 8, 14, 8);
			// A final local copy lets each listener capture its own URL; it shadows the filePath
			// field, which stays unchanged here.
			final String filePath = args[i];
			ImageUtils.displayWebImage(args[i], im);
			im.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(BigImageActivity.getViewIntent(
							FindAppInfoActivity.this, Uri.parse(filePath)));
				}
			});
			mScrollView.addView(im);
		}
		// FileHelper is given mhandler, so its status messages run on the handler's thread and may
		// touch the dialog.
		fileHelper = new FileHelper(mhandler);
	}

	/**
	 * Depends on the worker thread having set filePath before the download began; the
	 * package-archive MIME type sends the file to the installer.
	 */
	private void installApp() {
		L.w(this, "filePath = " + filePath);
		File appFile = new File(filePath);
		Uri uri = Uri.fromFile(appFile);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(intent);
	}

	public Handler mhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) { // handle message

			switch (msg.what) {
			case 0: // download started
				// Clears the stop flag left by an earlier cancel; the cancel button sets it back
				// to true to stop FileHelper.
				fileHelper.mIsStop = false;
				dialog = new ProgressDialog(FindAppInfoActivity.this);
				dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				dialog.setTitle("正在下载");
				// Not cancelable by back or an outside touch, so the cancel button is the only way
				// to stop the download from the dialog.
				dialog.setCancelable(false);
				dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消下载",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface d, int which) {
								d.dismiss();
								fileHelper.mIsStop = true;
								dialog = null;
							}
						});
				dialog.show();
				break;
			case 1:
				if (dialog != null && dialog.isShowing()) {

				}
				// falls through to the progress update
			case 2: // progress update
				if (dialog != null && dialog.isShowing()) {
					// Integer percentage, e.g. 512000 of 2048000 bytes gives 512000*100/2048000 =
					// 25.
					dialog.setProgress(fileHelper.downLoadFileSize * 100
							/ fileHelper.fileSize);
				}
				break;

			case 3: // download finished
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
				Toast.makeText(getApplicationContext(), "下载完成",
						Toast.LENGTH_LONG).show();
				installApp();

				break;
			case 4: // download failed
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
				Toast.makeText(FindAppInfoActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
				break;
			case MESSAGE_HTTPEXCEPTION:
				Toast.makeText(FindAppInfoActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onClick(View v) {
		// Ignores taps while a download dialog is showing, so only one download runs at a time.
		if (dialog != null && dialog.isShowing())
			return;
		if (info.getFileurl() != null && !("").equals(info.getFileurl())) {
			new Thread() {
				@Override
				public void run() {
					String fileURL = URLDecoder.decode(info.getFileurl());
					File downloadDir = mApp.getWorkspaceDownload();
					// The file name is built from the app's name, which can hold path parts, so
					// the next check confirms it stays in the download directory.
					String fileName = info.getName() + "."
							+ FileUtil.getFileExtension(fileURL);
					if (!isInsideDir(downloadDir, new File(downloadDir, fileName))) {
						// Code 4 reports a rejected path the same way as a failed download.
						mhandler.sendEmptyMessage(4);
						return;
					}
					// Set before the download starts so that code 3 can install the finished file.
					filePath = downloadDir.getAbsolutePath()
							+ "/" + fileName;

					fileHelper.down_file(
							fileURL,
							downloadDir.getAbsolutePath(),
							fileName);
				}
			}.start();
		} else {
			Toast.makeText(this, "下载地址出错，请重试，如果还是有误，请联系客服~", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Canonical paths resolve ".." and links. The trailing separator stops "/dl2" from matching
	 * "/dl". For example, "../x.apk" under "/data/dl" resolves to "/data/x.apk" and returns false.
	 * An IOException also returns false.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

}
