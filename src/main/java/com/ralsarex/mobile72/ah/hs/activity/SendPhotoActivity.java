/*
 * Gets one image, then uploads it either as the user's avatar or as a photo in an album, depending
 * on the intent action. The intent's type starts the camera (request 1) or the gallery picker
 * (request 2) straight from onCreate. In avatar mode the image then goes through the system crop
 * (request 4) and is saved as avatar.jpg. In album mode it is copied and compressed into a
 * generated file. mfilename names the file in FileUtil.PHOTO that is previewed and uploaded, and
 * null means there is nothing to send. onUpdate receives the upload result, clears the uploading
 * flag and sets the activity result.
 */
package com.ralsarex.mobile72.ah.hs.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.hs.data.Album;
import com.ralsarex.mobile72.ah.hs.data.BaseData;
import com.ralsarex.mobile72.ah.hs.task.network.UploadAvatarTask;
import com.ralsarex.mobile72.ah.hs.utils.BitmapUtil;
import com.ralsarex.mobile72.ah.hs.utils.FileUtil;
import com.ralsarex.mobile72.ah.hs.utils.L;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class SendPhotoActivity extends SchoolActivity implements View.OnClickListener {

	static final String TAG = "SendPhotoActivity";

	/**
	 * File the camera writes its full-size picture into, deleted again in onDestroy.
	 */
	private File sdcardTempFile;
	private String action;
	/**
	 * 0 opens the camera and 1 opens the picker. Any other value opens the screen without starting
	 * either.
	 */
	private int phototype = 0;

	private String mAlbumName;

	private TextView photo_album_name_label;
	private EditText editText;
	private ImageView imageView;

	private View mProgressBar;
	private Button change_photo_album;
	private TextView photo_album_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_photo);
		setTitleInfo("上传图片");

		mProgressBar = findViewById(R.id.progress_container);

		photo_album_name = (TextView) findViewById(R.id.photo_album_name);
		editText = (EditText) findViewById(R.id.editText);
		change_photo_album = (Button) findViewById(R.id.change_photo_album);
		imageView = (ImageView) findViewById(R.id.imageView);
		photo_album_name_label = (TextView) findViewById(R.id.photo_album_name_label);

		showRightButton("确定", 0, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendAvatar();
			}
		});
		change_photo_album.setOnClickListener(this);

		// 判断储存卡是否可以用，可用进行储存
		FileUtil.checksdfilepath(FileUtil.PHOTO);
		{
			// 临时文件采用随机数字命名
			int number = new Random().nextInt(10000) + 1;
			// nextInt(10000) yields 0..9999, so the name runs from upload1.jpg to upload10000.jpg,
			// for example upload42.jpg for a draw of 41.
			sdcardTempFile = new File(FileUtil.PHOTO, "upload" + number + ".jpg");
		}
		// The avatar action string selects avatar mode here and again in onActivityResult,
		// saveImage and sendAvatar.
		action = getIntent().getAction();
		phototype = getIntent().getIntExtra("type", 0);

		// Only displayed. The album id used for upload comes from a chosen album or the "albumid"
		// extra.
		mAlbumName = getIntent().getStringExtra("albumname");

		if (phototype == 0) {
			starttakepictrue();
		} else if (phototype == 1) {
			startLibrary_photo();
		}
		// Avatar mode hides the album and caption controls. INVISIBLE keeps the space; GONE doesn't.
		if ("com.ralsarex.mobile72.ah.hs.photo.avatar".equals(action)) {
			photo_album_name_label.setVisibility(View.INVISIBLE);
			photo_album_name.setVisibility(View.INVISIBLE);
			change_photo_album.setVisibility(View.GONE);
			editText.setVisibility(View.INVISIBLE);
		}
		else {
			photo_album_name.setText(mAlbumName);
		}
	}

	private void starttakepictrue() {
		// The camera is started only when external storage is mounted. Otherwise a toast is shown
		// and the screen stays open with no image.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			Uri uri = Uri.fromFile(sdcardTempFile);
			// 跳转到系统的照相机
			Intent imageCaptureIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT the picture goes to sdcardTempFile, which is why the request-1
			// branch reads that file rather than the result intent.
			imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			imageCaptureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
			startActivityForResult(imageCaptureIntent, 1);
		} else {
			Toast.makeText(this, "请插入sd卡", Toast.LENGTH_LONG).show();
		}
	}

	private void startLibrary_photo() {
		Intent i = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, 2);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult");
		// A cancelled crop (request 4) in picker mode reopens the picker so another image can be
		// chosen, and a cancelled album chooser (request 3) keeps the photo and the album. Every
		// other cancel closes the screen.
		if (resultCode != RESULT_OK) {// result is not correct

			// CROP_FROM_CAMERA is 4.
			if (requestCode == CROP_FROM_CAMERA && phototype == 1) {
				startLibrary_photo();
				return;
			}
			if (requestCode == 3) {
				return;
			}
			finish();
			return;
		} else if (1 == requestCode) {// 当选择拍照时调用
			Log.d(TAG, "take photo success");
			if ("com.ralsarex.mobile72.ah.hs.photo.avatar".equals(action)) {
				onTakePhotoSucced(data);
			} else {
				saveImage(Uri.fromFile(sdcardTempFile));
				setImageView();
			}
		} else if (2 == requestCode) {
			// Without a picked image the screen stays open, and super is not called.
			if (data.getData() == null) {// 未选择图片时返回空
				Log.i("data", "data is null");
				return;
			}
			if ("com.ralsarex.mobile72.ah.hs.photo.avatar".equals(action)) {
				onSelectPhotoSucced(data);
			} else {
				saveImage(data.getData());
				setImageView();
			}
		} else if (3 == requestCode) {
			// A chosen album is kept in the album field and takes precedence over the "albumid"
			// extra in sendAvatar.
			album = (Album) data.getSerializableExtra("album");
			photo_album_name.setText(album.getName());
		} else if (CROP_FROM_CAMERA == requestCode) {
			onEditImageSucced(data);
		}
		// Reached only for successful results, because every cancel path returns earlier.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void onEditImageSucced(Intent data) {
		L.d(this, "onEditImageSucced:" + data);
		Bitmap photo = null;
		// The crop result is first read as a file path from the returned URI. It falls back to the
		// "data" bitmap extra, which return-data asks the crop activity to supply.
		Uri photoUri = data.getData();
		if (photoUri != null) {
			photo = BitmapFactory.decodeFile((photoUri.getPath()));
		}

		// 未拿到数据则尝试从返回的附加数据中提取
		if (photo == null) {
			Bundle extra = data.getExtras();
			if (extra != null) {
				photo = (Bitmap) extra.get("data");
			}
		}

		if (photo != null) {
			try {
				// Always the same name, so each crop overwrites the previous avatar.jpg.
				File file = new File(FileUtil.PHOTO, "avatar.jpg");
				FileOutputStream outstream = new FileOutputStream(file);
				if (photo.compress(Bitmap.CompressFormat.JPEG, 100, outstream)) {
					outstream.flush();
					outstream.close();
				}
				// From here on setImageView and sendAvatar use avatar.jpg.
				mfilename = file.getName();
				// 展示图片
				setImageView();
			} catch (IOException e) {
				e.printStackTrace();
				// Clearing the name makes sendAvatar refuse to upload.
				mfilename = null;
			}
		}

	}

	private void onSelectPhotoSucced(Intent data) {
		L.d(this, "onSelectPhotoSucced:" + data);
		Uri uri = data.getData();
		cropImage(uri);
	}

	private void onTakePhotoSucced(Intent data) {
		L.d(this, "onTakePhotoSucced:" + data);
		cropImage(Uri.fromFile(sdcardTempFile));

	}

	/**
	 * Square 240 by 240 crop, reported back under request code 4.
	 */
	public void cropImage(Uri uri) {
		cropImage(uri, 240, 240, CROP_FROM_CAMERA);
	}

	/**
	 * Starts the system crop activity for the given image.
	 */
	public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX and aspectY of 1 keep the crop box square.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Request code for every crop, whether the source was the camera or the picker.
	 */
	private static final int CROP_FROM_CAMERA = 4;
	/**
	 * File name inside FileUtil.PHOTO of the image to preview and upload, or null when there is
	 * none.
	 */
	private String mfilename;

	/**
	 * Copies the image at the URI into a new file with a generated name. BitmapUtil.compress then
	 * rewrites it, with 120 in avatar mode or 480 otherwise, and 60.
	 */
	private void saveImage(Uri uri) {
		try {
			InputStream myInput = getContentResolver().openInputStream(uri);
			mfilename = (FileUtil.getfilename() + ".jpg");
			File file = new File(FileUtil.PHOTO, mfilename);
			FileOutputStream myOutput = new FileOutputStream(file);
			FileUtil.copy(myInput, myOutput);
			// 压缩
			BitmapUtil.compress(file,
					"com.ralsarex.mobile72.ah.hs.photo.avatar".equals(action) ? 120 : 480, 60);
			// Returning here skips the reset below, so mfilename survives only when copy and
			// compress both finished.
			return;
		} catch (FileNotFoundException e) {
			Toast.makeText(this, "获取图片失败", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Any failure to open, copy or compress leaves mfilename null.
		mfilename = null;
	}

	private void setImageView() {
		// Nothing is shown while mfilename is null. Otherwise the file is decoded and scaled and
		// cropped to a 240 by 240 thumbnail.
		if (mfilename != null) {
			FileInputStream fis;
			try {
				fis = new FileInputStream(FileUtil.PHOTO + "/" + mfilename);
				imageView
						.setImageBitmap(ThumbnailUtils.extractThumbnail(
								BitmapFactory.decodeStream(fis), 240, 240));
				fis.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Set when an upload starts and cleared by onUpdate, so a second tap cannot start a second
	 * upload.
	 */
	private boolean uploading;
	Album album;

	private void sendAvatar() {
		// Nothing to send until an image has been saved.
		if (mfilename == null) {
			Toast.makeText(this, "请先选择图片", Toast.LENGTH_SHORT).show();
			return;
		}
		// The progress bar is shown before the uploading check, so a repeat tap during an upload
		// only keeps it visible.
		mProgressBar.setVisibility(View.VISIBLE);
		if (uploading)
			return;

		uploading = true;
		setImageView();
		if ("com.ralsarex.mobile72.ah.hs.photo.avatar".equals(action)) {
			getTaskManager().uploadAvatarImage(
					FileUtil.PHOTO + File.separator + mfilename);
		} else {
			long aid;
			if (album == null) {
				// -1 when no album was chosen and the intent carries no "albumid".
				aid = getIntent().getLongExtra("albumid", -1);
			} else {
				aid = album.getAid();
			}
			Log.i("********album_id***********", aid + "");
			// Album id and class id are sent as strings, and the caption comes from editText.
			getTaskManager().uploadPhotoImage(
					FileUtil.PHOTO + File.separator + mfilename, aid + "",
					editText.getText().toString(), getAccount().getClassId()
							+ "", getAccount().getUserName());
		}
	}

	@Override
	public void onClick(View v) {
		// Only the change-album button is handled. It opens the album chooser under request code
		// 3.
		switch (v.getId()) {
		case R.id.change_photo_album:
			Intent intent = new Intent(
					"com.ralsarex.mobile72.ah.hs.photo.selectalbum");
			startActivityForResult(intent, 3);
			break;
		}
	}

	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		// Cleared for every update, so another send is allowed after either outcome.
		uploading = false;
		mProgressBar.setVisibility(View.GONE);
		// UPLOAD_AVATAR answers uploadAvatarImage and UPLOAD_PHOTO answers uploadPhotoImage. A failed
		// avatar upload leaves the screen open for another try, while a failed photo upload closes it.
		if (what == UPLOAD_AVATAR) {
			if (!successed) {
				onRequestFail(data);
				Toast.makeText(this, "上传失败", Toast.LENGTH_SHORT).show();
				// A failed avatar upload reports a cancelled result but keeps the screen open for
				// another try.
				setResult(RESULT_CANCELED);
			} else {
				onSuccedAvatar(data);
			}
		} else if (what == UPLOAD_PHOTO) {
			if (!successed) {
				onRequestFail(data);
				Toast.makeText(this, "上传失败", Toast.LENGTH_SHORT).show();
				setResult(RESULT_CANCELED);
				finish();
			} else {
				onSuccedPhoto(data);
			}
		}
	}

	private void onSuccedAvatar(BaseData data) {
		Toast.makeText(this, "上传成功", Toast.LENGTH_SHORT).show();
		setResult(RESULT_OK);
		finish();
	}

	private void onSuccedPhoto(BaseData data) {
		Toast.makeText(this, "上传成功", Toast.LENGTH_SHORT).show();
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the camera temp file is deleted here, and the saved upload copies are left in
		// FileUtil.PHOTO.
		FileUtil.deleteFile(sdcardTempFile.getAbsolutePath());// 删除临时文件
		// Stops any running UploadAvatarTask through the task manager.
		getTaskManager().stopTask(UploadAvatarTask.class);// 停止上传头像任务...
	}

}
