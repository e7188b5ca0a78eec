/*
 * Wraps Universal Image Loader for network images and also decodes local files at a reduced size.
 * init configures the shared ImageLoader, and every display call runs it first, so a view shown
 * before the Application's setup still loads. Each display call picks its options: disk and memory
 * caching for pictures, memory only for icons, or a per-call set with a default avatar for user
 * photos. scaleImage stands apart from the loader and is what BitmapUtil uses before re-encoding a
 * file.
 */
package com.ralsarex.mobile72.ah.hs.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.IOException;

/**
 * Image display through Universal Image Loader. Every URL goes through ServerUrl.map first, so
 * the app's server hosts follow the school.server setting.
 */
public class ImageUtils {

	/** Photos and pictures: kept in memory and on disk. */
	private static final DisplayImageOptions WEB_OPTIONS = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	/** Icons that are shown again and again (app list): kept in memory only. */
	private static final DisplayImageOptions MEM_OPTIONS = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(false).bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * Sets up the shared ImageLoader once; later calls do nothing. The Application calls it in
	 * onCreate, because screens use ImageLoader.getInstance() (clearMemoryCache...) directly.
	 */
	public static synchronized void init(Context context) {
		// isInited makes repeated calls cheap, and synchronized stops two threads from both
		// configuring the loader.
		if (ImageLoader.getInstance().isInited())
			return;
		// Uses the application context because the loader lives for the whole process and must not
		// keep an activity alive. LIFO order loads the images requested most recently first, such
		// as rows just scrolled into view, and the RGB_565 options use half the memory per pixel
		// of ARGB_8888 but have no alpha.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context.getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(WEB_OPTIONS)
				.build();
		ImageLoader.getInstance().init(config);
	}

	public static void displayWebImage(String url, ImageView imageView) {
		display(url, imageView, WEB_OPTIONS);
	}

	public static void displayCacheInMemImage(String url, ImageView imageView) {
		display(url, imageView, MEM_OPTIONS);
	}

	public static void displayAvatar(String url, ImageView imageView) {
		displayAvatar(url, imageView, 0);
	}

	/**
	 * While loading, and when the URL is empty or fails, the view shows the default avatar of the
	 * user type: drawable avatar_1 for a teacher (1), avatar_2 for a student (2), avatar_3 for a
	 * parent (3), avatar_0 for any other type.
	 */
	public static void displayAvatar(String url, ImageView imageView, int userType) {
		// The options are built on each call because the placeholder drawable depends on the user
		// type.
		int resId = getDefaultAvatar(imageView.getContext(), userType);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(resId).showImageForEmptyUri(resId).showImageOnFail(resId)
				.build();
		display(url, imageView, options);
	}

	/** The small avatar the server keeps for the user id (AvatarUrlUtils.getSmallAvatarUrl). */
	public static void displayAvatar(long userId, ImageView imageView, int userType) {
		displayAvatar(AvatarUrlUtils.getSmallAvatarUrl(userId), imageView, userType);
	}

	/**
	 * Decodes a local image so that it fits in maxWidth x maxHeight, keeping its proportions
	 * (it is never enlarged).
	 *
	 * @throws IOException when the file is not a readable image
	 */
	public static Bitmap scaleImage(String filePath, int maxWidth, int maxHeight) throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// This first pass reads only the image's dimensions and allocates no pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0)
			throw new IOException("无法读取图片：" + filePath);

		// The largest power of two that still leaves the image at least as big as the limits.
		int sample = 1;
		// Example: a 4000x3000 photo with 1024x1024 limits. At sample 1, halving gives 2000x1500,
		// which still meets both limits, so sample becomes 2. At sample 2, halving again gives
		// 1000x750, which is below the limits, so the loop stops. The file decodes at 2000x1500,
		// and the scale step below brings it to 1024x768.
		while (opts.outWidth / (sample * 2) >= maxWidth && opts.outHeight / (sample * 2) >= maxHeight)
			sample *= 2;
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
		if (bitmap == null)
			throw new IOException("无法读取图片：" + filePath);

		float scale = Math.min((float) maxWidth / bitmap.getWidth(),
				(float) maxHeight / bitmap.getHeight());
		// A scale of 1 or more means the decoded bitmap already fits, so it is returned as is;
		// this also covers a small image for which sample stayed at 1.
		if (scale >= 1)
			return bitmap;
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		// createScaledBitmap can return the same object when the size is unchanged, and recycling
		// it then would hand back a dead bitmap.
		if (scaled != bitmap)
			bitmap.recycle();
		return scaled;
	}

	private static void display(String url, ImageView imageView, DisplayImageOptions options) {
		init(imageView.getContext());
		ImageLoader.getInstance().displayImage(ServerUrl.map(url), imageView, options);
	}

	/** 0 (no image) while the drawable is not in the resources. */
	private static int getDefaultAvatar(Context context, int userType) {
		int index = userType >= 1 && userType <= 3 ? userType : 0;
		// The drawable is looked up by name at run time, so renaming an avatar_ drawable still
		// compiles but loses its placeholder.
		return context.getResources().getIdentifier("avatar_" + index, "drawable",
				context.getPackageName());
	}
}
