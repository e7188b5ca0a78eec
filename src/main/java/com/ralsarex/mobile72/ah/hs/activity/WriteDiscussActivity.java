/*
 * Composes a class discussion post, or forwards one, with text of up to 140 characters, emoticons
 * and at most one picture or voice attachment. Attachments are copied into app folders, then
 * previewed; removeAttachment resets the screen to text only. send sends one request for voice or
 * plain text, or two for a picture, where onUpdate posts the text with the uploaded picture's name
 * once the upload result arrives. mSending and SendingDialog keep one send running at a time, and
 * cancelling the dialog stops all three tasks.
 */
package com.ralsarex.mobile72.ah.hs.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.hs.data.BaseData;
import com.ralsarex.mobile72.ah.hs.data.Discuss;
import com.ralsarex.mobile72.ah.hs.data.Result;
import com.ralsarex.mobile72.ah.hs.data.adapter.FaceListAdapter;
import com.ralsarex.mobile72.ah.hs.fragment.dialog.ProgressDialogFragment;
import com.ralsarex.mobile72.ah.hs.task.network.UploadDiscussImageTask;
import com.ralsarex.mobile72.ah.hs.task.network.WriteDiscussFileTask;
import com.ralsarex.mobile72.ah.hs.task.network.WriteDiscussTask;
import com.ralsarex.mobile72.ah.hs.utils.BitmapUtil;
import com.ralsarex.mobile72.ah.hs.utils.FaceUtils;
import com.ralsarex.mobile72.ah.hs.utils.FileUtil;
import com.ralsarex.mobile72.ah.hs.utils.ImageUtils;
import com.ralsarex.mobile72.ah.hs.utils.L;
import com.ralsarex.mobile72.ah.hs.utils.UIUtilities;
import com.ralsarex.mobile72.ah.hs.widget.FacePanelView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 发表班级讨论或转发一条讨论。
 * The text has a counter and emoticons. A picture is uploaded first (uploadDiscussImage, 46) and
 * its name goes with the text (writeDiscuss, 45); a voice file is posted alone (wirteDiscussFile,
 * 91), since that command carries no text. A forward (forwardId > 0) shows the forwarded post and
 * may have no text of its own. After a post DiscussAreaActivity refreshes its list.
 */
public class WriteDiscussActivity extends SchoolActivity {

	private static final String EXTRAS_DISCUSS = "extras_discuss";
	private static final String EXTRAS_FORWARD_ID = "extras_forward_id";
	private static final String EXTRAS_CLASS_ID = "extras_class_id";

	/** wirteDiscussFile type of a voice clip. */
	public static final int TYPE_VOICE = 2;

	/**
	 * Enforced by the input's LengthFilter and by insertFace; showLimit shows how much is left.
	 */
	private static final int MAX_LENGTH = 140;

	// Request 1 is SchoolActivity's REQUEST_FIRST_USER.
	private static final int REQUEST_CAMERA = 10;
	private static final int REQUEST_GALLERY = 11;
	private static final int REQUEST_VOICE = 12;

	private EditText mInput;
	private TextView mLimitView;
	private View mPreviewLayout;
	private ImageView mPreviewImage;

	private long mForwardId;
	private long mClassId;
	/**
	 * Where the camera writes its photo; attachPicture copies it and onDestroy deletes it.
	 */
	private File mCameraFile;
	/** The attached picture, or null. */
	private String mImagePath;
	/** The attached voice file, or null. */
	private String mVoicePath;
	/**
	 * True from send until a failure, a cancel or the finish, so a second tap cannot start another
	 * post.
	 */
	private boolean mSending;

	/**
	 * @param forwarded
	 *            被转发的讨论，发表新讨论时为null
	 * @param forwardId
	 *            被转发讨论的id（转发的转发时为原讨论的id），0为发表新讨论
	 */
	public static Intent getIntent(Context from, Discuss forwarded, long forwardId, long classId) {
		Intent i = new Intent(from, WriteDiscussActivity.class);
		i.putExtra(EXTRAS_DISCUSS, forwarded);
		i.putExtra(EXTRAS_FORWARD_ID, forwardId);
		i.putExtra(EXTRAS_CLASS_ID, classId);
		return i;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_discuss);
		// 0 means a new post; a positive id also changes the title and lets an empty text be sent.
		mForwardId = getIntent().getLongExtra(EXTRAS_FORWARD_ID, 0);
		mClassId = getIntent().getLongExtra(EXTRAS_CLASS_ID, 0);
		setTitleInfo(mForwardId > 0 ? R.string.forward_discuss : R.string.write_discuss);
		showRightButton(R.string.send, 0, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				send();
			}
		});

		mInput = (EditText) findViewById(R.id.input_content);
		mLimitView = (TextView) findViewById(R.id.textView_limit_number);
		mPreviewLayout = findViewById(R.id.preview_image_layout);
		mPreviewImage = (ImageView) findViewById(R.id.preview_image);

		mInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_LENGTH) });
		mInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				showLimit();
			}
		});
		// Called once here because the watcher only fires on later edits.
		showLimit();

		FaceUtils.install(this, new FacePanelView.OnFaceClickListener() {

			@Override
			public void onFaceClick(FaceListAdapter.Face face) {
				insertFace(face);
			}
		});
		findViewById(R.id.insert_face_image_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The keyboard is hidden first so the face panel does not open under it.
				hideKeyboard(mInput.getWindowToken());
				FaceUtils.toggleFacePanel(WriteDiscussActivity.this);
			}
		});
		findViewById(R.id.insert_photo_image_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chooseAttachment();
			}
		});
		findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				removeAttachment();
			}
		});
		mPreviewImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A voice attachment uses the same preview view but leaves mImagePath null, so
				// tapping it does nothing.
				if (mImagePath != null) {
					startActivity(BigImageActivity.getViewIntent(WriteDiscussActivity.this,
							Uri.fromFile(new File(mImagePath))));
				}
			}
		});

		showForwarded((Discuss) getIntent().getSerializableExtra(EXTRAS_DISCUSS));
	}

	/** 显示被转发的讨论；转发的转发显示原讨论 */
	private void showForwarded(Discuss discuss) {
		// Only a forward with a passed post shows the quoted block.
		if (mForwardId <= 0 || discuss == null) {
			return;
		}
		Discuss original = discuss.getForwardedDiscuss();
		// When the passed post is itself a forward of the post being forwarded, the original is
		// quoted instead.
		if (original != null && original.getId() == mForwardId) {
			discuss = original;
		}
		findViewById(R.id.discuss_contextlayout).setVisibility(View.VISIBLE);
		TextView text = (TextView) findViewById(R.id.text_dis);
		text.setText(FaceUtils.replaceFaceSmall(this, "@" + discuss.getUserName() + "：" + discuss.getContent()));
		ImageView image = (ImageView) findViewById(R.id.image_dis);
		// A picture takes priority; otherwise a voice post gets the voice icon, and with neither
		// the image stays as the layout has it.
		if (!TextUtils.isEmpty(discuss.getImageUrl())) {
			image.setVisibility(View.VISIBLE);
			ImageUtils.displayWebImage(discuss.getImageUrl(), image);
		} else if (!TextUtils.isEmpty(discuss.getVideo())) {
			image.setVisibility(View.VISIBLE);
			image.setBackgroundResource(R.drawable.chat_voice_playing_bg);
			image.setImageResource(R.drawable.chat_in_voice_playing_f3);
		}
	}

	private void showLimit() {
		// For example, 23 characters typed gives 140 - 23 = 117.
		mLimitView.setText(getString(R.string.discuss_limit_format, MAX_LENGTH - mInput.length()));
	}

	/** Puts the face's text, e.g. "(#微笑)", at the cursor and shows it as its picture. */
	private void insertFace(FaceListAdapter.Face face) {
		Editable text = mInput.getText();
		// A face that would pass 140 characters is dropped whole, so the filter never cuts its
		// code in half.
		if (text.length() + face.text.length() > MAX_LENGTH) {
			return;
		}
		int start = Math.max(mInput.getSelectionStart(), 0);
		text.insert(start, face.text);
		// The span covers exactly the inserted code; EXCLUSIVE_EXCLUSIVE keeps text typed next to
		// it out of the picture.
		text.setSpan(FaceUtils.getImageSpan(this, face.resId), start, start + face.text.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	private void chooseAttachment() {
		new AlertDialog.Builder(this).setTitle(R.string.discuss_attach_method)
				.setItems(R.array.discuss_attach_methods, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 is the camera, 1 is the gallery, and any other item is an audio
						// file.
						if (which == 0) {
							takePicture();
						} else if (which == 1) {
							startActivityForResult(new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY);
						} else {
							startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("audio/*"),
									REQUEST_VOICE);
						}
					}
				}).show();
	}

	private void takePicture() {
		// The camera needs mounted external storage and the photo folder; otherwise only a toast
		// is shown.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| !FileUtil.checksdfilepath(FileUtil.PHOTO)) {
			UIUtilities.showToast(this, "请插入sd卡");
			return;
		}
		mCameraFile = new File(FileUtil.PHOTO, "discuss" + FileUtil.getfilename() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The photo is written to mCameraFile, so the result intent need not carry data, which is
		// why onActivityResult does not check it for the camera.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile));
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	@Override
	public void onActivityResult(int request, int result, Intent data) {
		super.onActivityResult(request, result, data);
		if (result != RESULT_OK) {
			return;
		}
		if (request == REQUEST_CAMERA) {
			// RESULT_OK is checked above, so a cancelled capture never reaches here.
			attachPicture(Uri.fromFile(mCameraFile));
		} else if ((request == REQUEST_GALLERY || request == REQUEST_VOICE) && data != null
				&& data.getData() != null) {
			if (request == REQUEST_GALLERY) {
				attachPicture(data.getData());
			} else {
				attachVoice(data.getData());
			}
		}
	}

	/** Copies the picture to FileUtil.PHOTO, shrunk to 480 px, and shows it. */
	private void attachPicture(Uri uri) {
		try {
			FileUtil.checksdfilepath(FileUtil.PHOTO);
			File file = copy(uri, new File(FileUtil.PHOTO, FileUtil.getfilename() + ".jpg"));
			// The copy is compressed in place; mCameraFile itself stays as it is until onDestroy.
			BitmapUtil.compress(file, 480, 60);
			// Called only after the copy succeeds, so a failed pick keeps the earlier attachment;
			// it also clears a voice attachment and re-enables the input.
			removeAttachment();
			mImagePath = file.getAbsolutePath();
			int w = getResources().getDimensionPixelSize(R.dimen.preview_image_width);
			int h = getResources().getDimensionPixelSize(R.dimen.preview_image_height);
			// Clears the voice background that a voice attachment may have left on the preview.
			mPreviewImage.setBackgroundResource(0);
			mPreviewImage.setImageBitmap(ImageUtils.scaleImage(mImagePath, w, h));
			mPreviewLayout.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			L.e(this, e);
			UIUtilities.showToast(this, R.string.discuss_get_file_fail);
		}
	}

	/** Copies the voice file to the voice folder and shows the voice icon; the text is not sent with it. */
	private void attachVoice(Uri uri) {
		try {
			// The extension comes from the path, then from the MIME type, then defaults to spx;
			// for example, a path without one and type audio/mpeg give mp3.
			String ext = FileUtil.getFileExtension(uri.getPath());
			if (ext.length() == 0) {
				ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
			}
			File file = copy(uri, new File(mApp.getWorkspaceVoice(), FileUtil.getfilename() + "."
					+ (TextUtils.isEmpty(ext) ? "spx" : ext)));
			removeAttachment();
			mVoicePath = file.getAbsolutePath();
			mPreviewImage.setBackgroundResource(R.drawable.chat_voice_playing_bg);
			mPreviewImage.setImageResource(R.drawable.chat_in_voice_playing_f3);
			mPreviewLayout.setVisibility(View.VISIBLE);
			// The input stays disabled until removeAttachment re-enables it.
			mInput.setEnabled(false);
		} catch (Exception e) {
			L.e(this, e);
			UIUtilities.showToast(this, R.string.discuss_get_file_fail);
		}
	}

	private File copy(Uri uri, File to) throws IOException {
		InputStream in = getContentResolver().openInputStream(uri);
		// A null stream becomes an IOException, so callers show their failure toast instead of
		// failing further down.
		if (in == null) {
			throw new IOException("cannot open " + uri);
		}
		FileUtil.copy(in, new FileOutputStream(to));
		return to;
	}

	private void removeAttachment() {
		// Both paths are cleared, so at most one attachment exists at any time.
		mImagePath = null;
		mVoicePath = null;
		mPreviewImage.setImageDrawable(null);
		mPreviewLayout.setVisibility(View.GONE);
		mInput.setEnabled(true);
	}

	private void send() {
		// Ignores taps while a send is running.
		if (mSending) {
			return;
		}
		String content = mInput.getText().toString().trim();
		// Nothing to send unless there is an attachment, text or a forward; a forward with empty
		// text passes.
		if (mVoicePath == null && mImagePath == null && content.length() == 0 && mForwardId <= 0) {
			UIUtilities.showToast(this, R.string.conent_null);
			return;
		}
		mSending = true;
		hideKeyboard(mInput.getWindowToken());
		showDialog(SendingDialog.class);
		// Voice goes first and posts without the text, since that command carries none.
		if (mVoicePath != null) {
			getTaskManager().wirteDiscussFile(mVoicePath, mClassId, new File(mVoicePath).getName(), mForwardId,
					TYPE_VOICE, getAccountName());
		} else if (mImagePath != null) {
			// Only the upload starts here; the text is read again and posted in onUpdate.
			getTaskManager().uploadDiscussImage(mImagePath, mClassId);
		} else {
			// The image argument is null because there is no attachment.
			getTaskManager().writeDiscuss(content, mClassId, null, mForwardId, getAccountName());
		}
	}

	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		// 46: the picture is in, the post goes next; 45 and 91: the post is in.
		if (what != UPLOAD_DISCUSS_IMAGE && what != WRITE_DISCUSS && what != WRITE_DISCUSS_FILE) {
			return;
		}
		// Any failed step resets mSending and closes the dialog, so the user can retry.
		if (!successed) {
			mSending = false;
			dismissDialog(SendingDialog.class);
			onRequestFail(data);
		} else if (what == UPLOAD_DISCUSS_IMAGE) {
			// The upload result's extras is the picture name to post with the text; the text is
			// whatever the input holds when the upload finishes.
			getTaskManager().writeDiscuss(mInput.getText().toString().trim(), mClassId, ((Result) data).getExtras(),
					mForwardId, getAccountName());
		} else {
			dismissDialog(SendingDialog.class);
			UIUtilities.showToast(this, R.string.write_discuss_succed);
			// Raised so DiscussAreaActivity refreshes its list.
			DiscussAreaActivity.IS_FLASH = true;
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the camera's own file is removed; copies made by attachPicture stay in the photo
		// folder.
		if (mCameraFile != null) {
			FileUtil.deleteFile(mCameraFile.getAbsolutePath());
		}
	}

	public static class SendingDialog extends ProgressDialogFragment {

		@Override
		protected String getMessage() {
			return getString(R.string.discuss_sending);
		}

		@Override
		protected void onCancel() {
			((WriteDiscussActivity) getActivity()).mSending = false;
			// Which step is running is not tracked, so all three task kinds are stopped.
			mTaskManager.stopTask(UploadDiscussImageTask.class);
			mTaskManager.stopTask(WriteDiscussTask.class);
			mTaskManager.stopTask(WriteDiscussFileTask.class);
		}
	}
}
