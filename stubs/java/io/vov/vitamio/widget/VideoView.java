/*
 * Stand-in for the Vitamio video player SDK (io.vov.vitamio), which cannot be had here.
 * A plain stand-in that lets the lecture screens run. setVideoURI loads the file on a worker
 * thread (as the real view streams it) and reports on the main thread in Vitamio's order:
 * onPrepared, MEDIA_INFO_BUFFERING_START, onBufferingUpdate with the share loaded so far, and
 * MEDIA_INFO_BUFFERING_END once the whole file is in. Nothing is decoded: the view is a black area
 * showing the playback position, and start/pause/seek act on the MediaPlayer's position clock.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends View {

	private static final String TAG = "VideoView";

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private MediaPlayer mPlayer;
	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnInfoListener mOnInfoListener;
	private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;

	public VideoView(Context context) {
		this(context, null);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.WHITE);
		mPaint.setTextSize(14 * getResources().getDisplayMetrics().density);
		mPaint.setTextAlign(Paint.Align.CENTER);
		setBackgroundColor(Color.BLACK);
		setFocusable(true);
	}

	public void setVideoURI(Uri uri) {
		stopPlayback();
		final MediaPlayer player = new MediaPlayer();
		mPlayer = player;
		final String url = uri.toString();
		new Thread("VideoView-load") {
			@Override
			public void run() {
				load(player, url);
			}
		}.start();
		invalidate();
	}

	private void load(final MediaPlayer player, String url) {
		InputStream in = null;
		try {
			URLConnection conn = new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn instanceof HttpURLConnection
					&& ((HttpURLConnection) conn).getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("status " + ((HttpURLConnection) conn).getResponseCode());
			}
			long length = conn.getContentLength();
			in = conn.getInputStream();
			report(player, new Runnable() {
				public void run() {
					if (mOnPreparedListener != null) {
						mOnPreparedListener.onPrepared(player);
					}
					info(player, MediaPlayer.MEDIA_INFO_BUFFERING_START);
				}
			});
			byte[] buffer = new byte[8192];
			long loaded = 0;
			int last = -1;
			int n;
			while (mPlayer == player && (n = in.read(buffer)) != -1) {
				loaded += n;
				final int percent = length > 0 ? (int) (loaded * 100 / length) : 0;
				if (percent != last) {
					last = percent;
					report(player, new Runnable() {
						public void run() {
							if (mOnBufferingUpdateListener != null) {
								mOnBufferingUpdateListener.onBufferingUpdate(player, percent);
							}
						}
					});
				}
			}
			report(player, new Runnable() {
				public void run() {
					info(player, MediaPlayer.MEDIA_INFO_BUFFERING_END);
				}
			});
		} catch (IOException e) {
			// A failed load is only logged and no listener hears of it, while Vitamio's view hands
			// errors to an error listener or shows an error dialog.
			Log.w(TAG, "cannot load " + url + ": " + e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** Runs r on the main thread unless this player was stopped or replaced meanwhile. */
	private void report(final MediaPlayer player, final Runnable r) {
		mHandler.post(new Runnable() {
			public void run() {
				if (mPlayer == player) {
					r.run();
					invalidate();
				}
			}
		});
	}

	private void info(MediaPlayer player, int what) {
		if (mOnInfoListener != null) {
			mOnInfoListener.onInfo(player, what, 0);
		}
	}

	/** The stand-in controller shows nothing, so there is nothing to attach. */
	public void setMediaController(MediaController controller) {
	}

	/** Vitamio's layouts (0 origin, 1 scale, 2 stretch, 3 zoom) size the picture; there is none here. */
	public void setVideoLayout(int layout, float aspectRatio) {
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		mOnInfoListener = l;
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
		mOnBufferingUpdateListener = l;
	}

	/**
	 * The position clock starts at once, even before onPrepared or while nothing has loaded,
	 * whereas Vitamio's view holds a start until its player is prepared.
	 */
	public void start() {
		if (mPlayer != null) {
			mPlayer.start();
			invalidate();
		}
	}

	public void pause() {
		if (mPlayer != null) {
			mPlayer.pause();
			invalidate();
		}
	}

	public boolean isPlaying() {
		return mPlayer != null && mPlayer.isPlaying();
	}

	public long getCurrentPosition() {
		return mPlayer == null ? 0 : mPlayer.getCurrentPosition();
	}

	public void stopPlayback() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mPlayer == null) {
			return;
		}
		long s = mPlayer.getCurrentPosition() / 1000;
		String text = (mPlayer.isPlaying() ? "\u25B6 " : "\u275A\u275A ")
				+ String.format("%02d:%02d", s / 60, s % 60);
		canvas.drawText(text, getWidth() / 2f, getHeight() / 2f, mPaint);
		if (mPlayer.isPlaying()) {
			postInvalidateDelayed(1000);
		}
	}
}
