/*
 * Downloads a URL to a file on the calling thread and reports each stage to a Handler as empty
 * messages. The screen reads fileSize and downLoadFileSize from this same instance when a message
 * arrives, and it sets mIsStop from its own thread to cancel. down_file resets all three shared
 * fields at its start.
 */
package com.ralsarex.mobile72.ah.hs.utils;

import android.os.Handler;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Downloads one file at a time and reports to the screen's Handler: 0 started (fileSize is
 * known, or 0 when the server gives no length), 2 progress (only when fileSize is known;
 * downLoadFileSize * 100 / fileSize is the percentage), 3 finished, 4 failed (HTTP status other
 * than 200, or the file cannot be created), 100 network or I/O error. Setting mIsStop stops the
 * download without a message and removes the partial file.
 */
public class FileHelper {

	private static final String TAG = "FileHelper";

	private static final int MESSAGE_START = 0;

	private static final int MESSAGE_PROGRESS = 2;

	private static final int MESSAGE_FINISHED = 3;

	private static final int MESSAGE_FAILED = 4;

	private static final int MESSAGE_HTTPEXCEPTION = 100;

	private final Handler mHandler;

	/** Cancel flag, set by the screen's "取消下载" button. */
	public volatile boolean mIsStop;

	/** Length of the file in bytes, 0 when unknown. */
	public int fileSize;

	/** Bytes saved so far. */
	public int downLoadFileSize;

	public FileHelper(Handler handler) {
		mHandler = handler;
	}

	/**
	 * Saves url to dir/fileName. Blocks until done, so callers run it on a worker thread. The
	 * url goes through ServerUrl.map, and characters a URL may not hold (spaces, Chinese names)
	 * are percent-encoded.
	 */
	public void down_file(String url, String dir, String fileName) {
		// Cleared at the start so that a cancel left over from an earlier download does not stop
		// this one.
		mIsStop = false;
		fileSize = 0;
		downLoadFileSize = 0;
		File file = new File(dir, fileName);
		HttpURLConnection conn = null;
		InputStream in = null;
		FileOutputStream out = null;
		File partial = null;
		try {
			conn = (HttpURLConnection) new URL(encodeUrl(ServerUrl.map(url))).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				L.w(TAG, "download " + url + " status " + status);
				sendMessage(MESSAGE_FAILED);
				return;
			}
			// getContentLength returns -1 when the length is unknown; clamping it to 0 lets the
			// progress step below skip the percentage rather than divide by a negative size.
			fileSize = Math.max(conn.getContentLength(), 0);
			in = conn.getInputStream();

			File folder = new File(dir);
			if (!folder.isDirectory())
				folder.mkdirs();
			try {
				out = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				L.e(TAG, e);
				sendMessage(MESSAGE_FAILED);
				return;
			}
			// Set only once the file has been opened, so an I/O error before this point leaves no
			// file to delete.
			partial = file;
			sendMessage(MESSAGE_START);

			byte[] buffer = new byte[8192];
			int lastPercent = 0;
			int n;
			while (!mIsStop && (n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				downLoadFileSize += n;
				if (fileSize > 0) {
					// Widened to long before multiplying, since int would overflow once more than
					// about 21 MB had been read; for example, 4,096,000 of 8,192,000 bytes gives
					// 50.
					int percent = (int) (downLoadFileSize * 100L / fileSize);
					// Sends at most one progress message per whole percent, about 100 in all,
					// rather than one for every 8 KB buffer.
					if (percent != lastPercent) {
						lastPercent = percent;
						sendMessage(MESSAGE_PROGRESS);
					}
				}
			}
			// Closed before the stop check so that the partial file can be deleted; out is then
			// set to null so the finally block does not close it a second time.
			out.close();
			out = null;
			if (mIsStop) {
				L.i(TAG, "download stopped: " + url);
				file.delete();
				return;
			}
			sendMessage(MESSAGE_FINISHED);
		} catch (IOException e) {
			L.e(TAG, e);
			if (partial != null)
				partial.delete();
			sendMessage(MESSAGE_HTTPEXCEPTION);
		} finally {
			close(out);
			close(in);
			if (conn != null)
				conn.disconnect();
		}
	}

	private void sendMessage(int what) {
		if (mHandler != null)
			mHandler.sendEmptyMessage(what);
	}

	private static String encodeUrl(String url) throws IOException {
		URL u = new URL(url);
		try {
			return new URI(u.getProtocol(), u.getUserInfo(), u.getHost(), u.getPort(), u.getPath(),
					u.getQuery(), u.getRef()).toASCIIString();
		} catch (URISyntaxException e) {
			return url;
		}
	}

	private static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				L.e(TAG, e);
			}
		}
	}
}
