package com.ralsarex.mobile72.ah.hs.utils;

import android.content.Context;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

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
		if (!isExistDataCache(context, key))
			return null;
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(context.openFileInput(key));
			return in.readObject();
		} catch (Exception e) {
			L.e("CacheUtil", e);
			// An unreadable file (e.g. an older class version) is dropped so it is rebuilt.
			context.deleteFile(key);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					L.e("CacheUtil", e);
				}
			}
		}
	}

	/**
	 * The object and everything it reaches must be Serializable.
	 *
	 * @return true when the object was written
	 */
	public static boolean saveObject(Context context, Object obj, String key) {
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(context.openFileOutput(key, Context.MODE_PRIVATE));
			out.writeObject(obj);
			return true;
		} catch (IOException e) {
			L.e("CacheUtil", e);
			context.deleteFile(key);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					L.e("CacheUtil", e);
				}
			}
		}
	}
}
