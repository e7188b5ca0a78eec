/*
 * readObject and saveObject go through read and write, which close whatever stream they are given,
 * and FileUtil reuses those two helpers for profile files. A failed read or write deletes the
 * key's file, so the next call starts from nothing instead of a broken stream.
 */
package com.ralsarex.mobile72.ah.hs.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * Keeps objects between runs, one Java-serialized file per key in the app files directory (the
 * key is the file name, so keys that contain the account name are removed by
 * SmsCountUtils.clearCache).
 */
public class CacheUtil {

	public static boolean isExistDataCache(Context context, String key) {
		return context.getFileStreamPath(key).exists();
	}

	/** @return the cached object, or null when there is none or it cannot be read */
	public static Object readObject(Context context, String key) {
		// Checked first so that a missing key gives null without an exception being logged.
		if (!isExistDataCache(context, key))
			return null;
		try {
			return read(context.openFileInput(key));
		} catch (Exception e) {
			L.e("CacheUtil", e);
			// An unreadable file (e.g. an older class version) is dropped so it is rebuilt.
			context.deleteFile(key);
			return null;
		}
	}

	/**
	 * The object and everything it reaches must be Serializable.
	 *
	 * @return true when the object was written
	 */
	public static boolean saveObject(Context context, Object obj, String key) {
		try {
			// MODE_PRIVATE replaces any earlier file under the same key rather than appending to
			// it.
			write(context.openFileOutput(key, Context.MODE_PRIVATE), obj);
			return true;
		} catch (IOException e) {
			L.e("CacheUtil", e);
			// Removes the partly written file so that a later readObject finds no cache rather
			// than a truncated stream.
			context.deleteFile(key);
			return false;
		}
	}

	/** Reads one Java-serialized object, then closes the stream. */
	static Object read(InputStream in) throws IOException, ClassNotFoundException {
		try {
			return new ObjectInputStream(in).readObject();
		} finally {
			in.close();
		}
	}

	/** Writes the object Java-serialized, then closes the stream. */
	static void write(OutputStream out, Object obj) throws IOException {
		try {
			ObjectOutputStream oos = new ObjectOutputStream(out);
			oos.writeObject(obj);
			oos.flush();
		} finally {
			out.close();
		}
	}
}
