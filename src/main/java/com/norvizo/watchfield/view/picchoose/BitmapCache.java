package com.norvizo.watchfield.view.picchoose;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * handler is created with the instance, so it posts to the creating thread's Looper. That thread
 * must have one.
 */
public class BitmapCache extends Activity{
	public interface ImageLoadCallback {
		void onImageLoaded(ImageView imageView, Bitmap bitmap, Object... params);
	}

	public final String tag = BitmapCache.class.getSimpleName();
	/**
	 * Soft references let the GC reclaim cached bitmaps under memory pressure. A key can therefore
	 * remain with a cleared reference.
	 */
	private HashMap<String, SoftReference<Bitmap>> softCache = new HashMap<String, SoftReference<Bitmap>>();

	public Handler handler = new Handler();

	/**
	 * put bitmap into cache
	 * 
	 * @param key
	 *            image in local phone
	 * @param bitmap
	 */
	public void cacheBitmap(String key, Bitmap bitmap) {
		// Empty keys and null bitmaps are ignored.
		if (!TextUtils.isEmpty(key) && null != bitmap) {

			softCache.put(key, new SoftReference<Bitmap>(bitmap));
		}
	}

	/**
	 * 
	 * @param imageView
	 * @param filePath  image's file path in SD card 
	 * @param thumbPath  is thumb's file path in SD card
	 * @param callback
	 */
	public void loadImage(final ImageView imageView, final String filePath,
			final String thumbPath, final ImageLoadCallback callback) {
		if (TextUtils.isEmpty(filePath) && TextUtils.isEmpty(thumbPath)) {
			Log.e(tag, "no paths pass in");
			return;
		}

		final String path;
		final boolean isOriginal;
		// filePath wins over thumbPath. isOriginal tells the loader which one to try first.
		if (!TextUtils.isEmpty(filePath)) {
			path = filePath;
			isOriginal = true;
		} else if (!TextUtils.isEmpty(thumbPath)) {
			path = thumbPath;
			isOriginal = false;
		} else {
			return;
		}

		// if in cache
		if (softCache.containsKey(path)) {
			SoftReference<Bitmap> softRef = softCache.get(path);
			Bitmap bitmap = softRef.get();
			if (null != bitmap) {
				if (null != callback) callback.onImageLoaded(imageView, bitmap,thumbPath);
				imageView.setImageBitmap(bitmap);
				Log.d(tag, "hit cache");
				return;
			}
		}

		// Clears the view first, so a recycled ImageView does not show a stale image while
		// decoding.
		imageView.setImageBitmap(null);

		// decode in a background thread
		new LoadThread(this, isOriginal, filePath, thumbPath, path, callback,imageView).start();
	}

	/**
	 * load bitmap into memory, scale it at the same time to reduce memory used
	 * 
	 * @param path
	 * @return
	 * @throws IOException
	 */
	public Bitmap decodeSampledBitmap(String path) throws IOException {
		BufferedInputStream ins = new BufferedInputStream(new FileInputStream(
				new File(path)));
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions and consumes the stream, so a second stream is
		// opened for the real decode.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(ins, null, options);
		ins.close();

		int scale = 0;

		int size = 256;

		// Finds the smallest power of two that brings both sides to 256 or less. For example,
		// 1000x600 needs scale 2 (250x150), giving inSampleSize 4.
		while (options.outWidth >> scale > size || options.outHeight >> scale > size) {
			scale++;
		}

		BufferedInputStream in = new BufferedInputStream(new FileInputStream(
				new File(path)));
		options.inSampleSize = (int) Math.pow(2.0D, scale);
		options.inJustDecodeBounds = false;
		Bitmap x;
		try {
			x = BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		return x;
	}

	

}
