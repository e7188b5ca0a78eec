/*
 * Scans QR codes from the camera preview. The camera opens in onResume once the permission is held
 * and is released in onPause. Each preview frame reaches onPreviewFrame, which hands at most one
 * frame at a time to a background HandlerThread and drops the rest. The decoder's answer is posted
 * back to the main thread, where the first non-null text sets mDone, stops the camera for good,
 * beeps and shows the text, and opens it when it is an http or https address. The surface and the
 * camera may be ready in either order; mHasSurface lets whichever comes second connect them.
 */
package com.ralsarex.mobile72.ah.hs.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.activity.base.DecorTitleActivity;
import com.ralsarex.mobile72.ah.hs.utils.L;
import com.ralsarex.mobile72.ah.hs.utils.UIUtilities;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * 扫一扫：摄像头预览的每一帧交给解码线程识别二维码，识别后响一声并显示内容，网址则直接打开
 */
public class MipcaActivityCapture extends DecorTitleActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	/**
	 * Request code matched in onRequestPermissionsResult.
	 */
	private static final int REQUEST_CAMERA = 3;

	private Camera mCamera;
	private SurfaceHolder mHolder;
	private boolean mHasSurface;
	private TextView mResultView;

	/**
	 * Used only on the decode thread; the hints set in onCreate limit it to QR codes.
	 */
	private final MultiFormatReader mReader = new MultiFormatReader();
	private HandlerThread mDecodeThread;
	private Handler mDecodeHandler;
	/**
	 * Main-thread handler that brings decode results back from the decode thread.
	 */
	private final Handler mHandler = new Handler();
	/** a frame is being decoded; frames arriving meanwhile are dropped */
	private boolean mDecoding;
	/** a code was read; the preview is stopped */
	private boolean mDone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		setTitleInfo(R.string.scan_title);
		hideRightView();
		mResultView = (TextView) findViewById(R.id.scan_result);
		mHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		mHolder.addCallback(this);

		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
		mReader.setHints(hints);
		mDecodeThread = new HandlerThread("decode");
		mDecodeThread.start();
		mDecodeHandler = new Handler(mDecodeThread.getLooper());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After a successful scan the camera stays off, so coming back from an opened link keeps
		// the result on screen.
		if (mDone || isFinishing()) {
			return;
		}
		// The runtime camera permission exists from API 23 on; below that the install-time grant
		// is enough.
		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] {Manifest.permission.CAMERA}, REQUEST_CAMERA);
			return;
		}
		startCamera();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// When granted, onResume follows and opens the camera.
		if (requestCode == REQUEST_CAMERA
				&& (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
			UIUtilities.showToast(this, R.string.scan_camera_fail);
			finish();
		}
	}

	@Override
	protected void onPause() {
		// Released on every pause, since only one client can hold the camera; onResume reopens it.
		stopCamera();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mHolder.removeCallback(this);
		// Quitting the looper drops any frames still queued for decoding.
		mDecodeThread.quit();
		super.onDestroy();
	}

	private void startCamera() {
		// Repeated onResume calls leave an already open camera alone.
		if (mCamera != null) {
			return;
		}
		try {
			mCamera = Camera.open();
			// Rotates only the on-screen preview; frames passed to onPreviewFrame keep the
			// sensor's orientation.
			mCamera.setDisplayOrientation(90);
			// The surface may come later; surfaceCreated then hands it to the running preview.
			if (mHasSurface) {
				mCamera.setPreviewDisplay(mHolder);
			}
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
		} catch (Exception e) {
			L.e(this, e);
			// Any failure, such as the camera being held elsewhere, releases what was opened and
			// tells the user; the screen stays open.
			stopCamera();
			UIUtilities.showToast(this, R.string.scan_camera_fail);
		}
	}

	private void stopCamera() {
		if (mCamera != null) {
			// The callback is cleared first so no frame arrives while the camera is released.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHasSurface = true;
		if (mCamera != null) {
			try {
				mCamera.setPreviewDisplay(holder);
			} catch (IOException e) {
				L.e(this, e);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHasSurface = false;
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		// Drops frames while one is being decoded or after a result, so at most one decode runs at
		// a time.
		if (mDecoding || mDone) {
			return;
		}
		// mDecoding is set here and cleared in the mHandler runnable, both on the main thread; the
		// decode thread never touches it.
		mDecoding = true;
		Camera.Size size = camera.getParameters().getPreviewSize();
		final int width = size.width;
		final int height = size.height;
		mDecodeHandler.post(new Runnable() {
			@Override
			public void run() {
				final String text = decode(data, width, height);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mDecoding = false;
						// Checks mDone again because the activity may have finished, or another
						// result may have landed, while this frame was decoded.
						if (text != null && !mDone && !isFinishing()) {
							onDecoded(text);
						}
					}
				});
			}
		});
	}

	/**
	 * 在解码线程中识别一帧（NV21，取其亮度部分）；识别不出时返回null
	 */
	private String decode(byte[] data, int width, int height) {
		// Takes the whole frame as the scan area: in NV21 the first width × height bytes are
		// luminance, e.g. 307200 bytes for 640 × 480, and the chroma after them is ignored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
				width, height, false);
		try {
			return mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			// Runs after every attempt, success or not, so state from decodeWithState does not
			// carry into the next frame.
			mReader.reset();
		}
	}

	private void onDecoded(String text) {
		L.d(this, "decoded: " + text);
		// Set before the camera stops, so frames and results still in flight are ignored.
		mDone = true;
		stopCamera();
		playBeep();
		mResultView.setText(text);
		mResultView.setVisibility(View.VISIBLE);
		// Only http and https text opens a viewer; anything else is just displayed.
		if (URLUtil.isNetworkUrl(text)) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(text)));
			} catch (Exception e) {
				// When no app handles the link, the text simply stays shown.
				L.w(this, "no activity opens " + text);
			}
		}
	}

	private void playBeep() {
		MediaPlayer player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Releases the player when the beep ends; on a setup error the catch releases it
				// instead.
				mp.release();
			}
		});
		try {
			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			player.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
			// The descriptor can be closed once setDataSource has returned.
			file.close();
			player.prepare();
			player.start();
		} catch (Exception e) {
			L.w(this, "beep failed: " + e);
			player.release();
		}
	}
}
