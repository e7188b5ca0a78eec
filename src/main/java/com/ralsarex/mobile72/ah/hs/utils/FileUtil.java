/*
 * File helpers for the app's photo folder and for downloads: timestamp names, stream copying,
 * splitting names out of URLs, and opening a file in another app by its MIME type. saveUser and
 * loadUser work as a pair over the same path through CacheUtil's serialization helpers.
 */
package com.ralsarex.mobile72.ah.hs.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.ralsarex.mobile72.ah.hs.data.User;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtil {

	/** Working folder on the SD card for taken, picked and cropped photos before upload. */
	public static final String PHOTO = Environment.getExternalStorageDirectory().getPath()
			+ "/school/photo";

	/**
	 * Creates the folder when the SD card is mounted.
	 *
	 * @return true when the folder exists afterwards
	 */
	public static boolean checksdfilepath(String dir) {
		// Returns false without touching the file system when external storage is not mounted.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return false;
		File file = new File(dir);
		// isDirectory is checked first so that an existing folder counts as success, because
		// mkdirs returns false when it has nothing to create.
		return file.isDirectory() || file.mkdirs();
	}

	/** A base name made of the current time to the millisecond, e.g. "20150501080000123". */
	public static String getfilename() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date());
	}

	/** Copies everything and closes both streams, also when the copy fails. */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.flush();
		} finally {
			// The nested finally makes out close even when in.close throws.
			try {
				in.close();
			} finally {
				out.close();
			}
		}
	}

	public static boolean deleteFile(String path) {
		File file = new File(path);
		// Only a regular file is deleted; a directory or a missing path gives false.
		return file.isFile() && file.delete();
	}

	/** "http://h/a/b.apk" gives "apk"; a name without a dot gives "". */
	public static String getFileExtension(String urlOrName) {
		String name = getFileNameWithExtension(urlOrName);
		int dot = name.lastIndexOf('.');
		// Uses the last dot, so "a.tar.gz" gives "gz", and a name ending in a dot gives "".
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	/** The last path segment: "http://h/a/b.apk" gives "b.apk". */
	public static String getFileNameWithExtension(String url) {
		// lastIndexOf returns -1 when there is no slash, so the whole string comes back unchanged.
		return url.substring(url.lastIndexOf('/') + 1);
	}

	public static boolean doesExisted(String dir, String fileName) {
		return new File(dir, fileName).exists();
	}

	/**
	 * Opens the file in another app chosen by the MIME type of its extension. The intent gets
	 * FLAG_ACTIVITY_NEW_TASK because callers pass the application context.
	 */
	public static void openfile(Context context, File file) {
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				getFileExtension(file.getName()).toLowerCase(Locale.US));
		if (type == null)
			type = "*/*";
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
		}
	}

	/** Writes the profile with Java serialization; a failure is only logged. */
	public static void saveUser(User user, String path) {
		try {
			CacheUtil.write(new FileOutputStream(path), user);
		} catch (IOException e) {
			L.e("FileUtil", e);
		}
	}

	/** @return the profile saved by saveUser, or null when there is none or it cannot be read */
	public static User loadUser(String path) {
		File file = new File(path);
		if (!file.exists())
			return null;
		try {
			// A file that holds some other type throws ClassCastException here and, like any other
			// read failure, gives null.
			return (User) CacheUtil.read(new FileInputStream(file));
		} catch (Exception e) {
			L.e("FileUtil", e);
			return null;
		}
	}
}
