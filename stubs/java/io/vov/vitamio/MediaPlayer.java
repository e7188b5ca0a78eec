/*
 * Stand-in for the Vitamio video player SDK (io.vov.vitamio), which cannot be had here.
 * A plain stand-in that lets the lecture screens run: it decodes nothing. widget.VideoView loads
 * the video file and hands this player to its listeners; the player only keeps the playback
 * position, which runs on SystemClock.uptimeMillis() while playing, at the set speed.
 */
package io.vov.vitamio;

import android.os.SystemClock;

public class MediaPlayer {

	/** onInfo: the player ran out of data and waits for more. */
	public static final int MEDIA_INFO_BUFFERING_START = 701;
	/** onInfo: enough data again; playback can go on. */
	public static final int MEDIA_INFO_BUFFERING_END = 702;

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	private long mPosition;
	private long mStartedAt = -1;
	private float mSpeed = 1.0f;

	public void setPlaybackSpeed(float speed) {
		long position = getCurrentPosition();
		mSpeed = speed;
		if (isPlaying()) {
			mPosition = position;
			mStartedAt = SystemClock.uptimeMillis();
		}
	}

	public void seekTo(long msec) {
		mPosition = Math.max(msec, 0);
		if (isPlaying()) {
			mStartedAt = SystemClock.uptimeMillis();
		}
	}

	public void start() {
		if (!isPlaying()) {
			mStartedAt = SystemClock.uptimeMillis();
		}
	}

	public void pause() {
		mPosition = getCurrentPosition();
		mStartedAt = -1;
	}

	public boolean isPlaying() {
		return mStartedAt >= 0;
	}

	public long getCurrentPosition() {
		if (!isPlaying()) {
			return mPosition;
		}
		return mPosition + (long) ((SystemClock.uptimeMillis() - mStartedAt) * mSpeed);
	}

	/**
	 * Release only pauses: the position stays and start() works again, unlike Vitamio, whose
	 * release frees the native player for good.
	 */
	public void release() {
		pause();
	}
}
