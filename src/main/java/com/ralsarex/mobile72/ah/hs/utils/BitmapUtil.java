/*
 * Shrinks and re-encodes a stored image in place, decoding it through ImageUtils.scaleImage and
 * writing JPEG bytes back over the same file.
 */
package com.ralsarex.mobile72.ah.hs.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

	/**
	 * Rewrites the image file in place as a JPEG whose longer side is at most maxSide pixels
	 * (smaller images keep their size).
	 *
	 * @param quality JPEG quality, 0-100
	 * @throws IOException when the file is not a readable image or cannot be written
	 */
	public static void compress(File file, int maxSide, int quality) throws IOException {
		Bitmap bitmap = ImageUtils.scaleImage(file.getAbsolutePath(), maxSide, maxSide);
		// Opened only after decoding, because creating this stream truncates the very file the
		// bitmap is read from.
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
		} finally {
			out.close();
			bitmap.recycle();
		}
	}
}
