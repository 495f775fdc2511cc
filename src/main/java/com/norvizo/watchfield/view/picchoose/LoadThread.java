package com.norvizo.watchfield.view.picchoose;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

/**
 * Decodes a bitmap off the UI thread, caches it and hands it to the callback.
 */
class LoadThread extends Thread {
	final BitmapCache cache;
	final boolean isOriginal;
	final String orinalPath;
	final String thumbPathOriginal;
	final String pathUse;
	final BitmapCache.ImageLoadCallback callback;
	final ImageView imageView;
	Bitmap bitmap;

	LoadThread(BitmapCache cache, boolean isOriginal, String orinalPath,
			String thumbPathOriginal, String pathUse,
			BitmapCache.ImageLoadCallback callback,ImageView imageView) {
		super();
		this.cache = cache;
		this.isOriginal = isOriginal;
		this.orinalPath = orinalPath;
		this.thumbPathOriginal = thumbPathOriginal;
		this.pathUse = pathUse;
		this.callback = callback;
		this.imageView = imageView;
	}



	/**
	 * notify a runnable, to make sure bitmap callback be dealt in activity's UI
	 * thread.
	 */

	@Override
	public void run() {
		// The original is decoded at full size. If that yields null, it falls back to the sampled
		// thumb. Thumbs alone are always sampled.
		try {
			if (isOriginal) {
				bitmap = BitmapFactory.decodeFile(orinalPath);
				if (null == bitmap) {
					bitmap = cache.decodeSampledBitmap(thumbPathOriginal);
				}
			} else {
				bitmap = cache.decodeSampledBitmap(thumbPathOriginal);
			}
		} catch (Exception e) {
			// falls back to the placeholder below
		}
		// Any failure ends with the placeholder, which is null until TestPicActivity has loaded
		// it. The placeholder is cached under pathUse, so later loads of that path hit it.
		if (null == bitmap) {
			bitmap = TestPicActivity.placeholderBitmap;
		}
		 Log.e(cache.tag, "-------thumb------" + bitmap);
		cache.cacheBitmap(pathUse, bitmap);

		if (null != callback) {
			// The callback runs on the handler's thread, not on this loader thread.
			cache.handler.post(new NotifyRunnable(this));
		}

	}

}
