/*
 * Keeps process-wide static lists of chosen bitmaps, BitmapType values and photo paths. It also
 * offers helpers that decode an image file as RGB_565 at full size, scaled, or wrapped as a
 * BitmapType, plus a JPEG recompression loop. Because the lists are static, every caller sees the
 * same selections.
 */
package com.norvizo.watchfield.view.picchoose;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norvizo.watchfield.common.BitmapType;
import com.norvizo.watchfield.util.BitmapUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * PicLoader Note: the bitmap in a list should not be too large, or
 * adjust the scale
 */
public class PicLoader implements Serializable {
	
	public static List<Bitmap> bitmaps = new ArrayList<>(); 
	/** 已选择 **/
	public static List<BitmapType> bitmapTypes = new ArrayList<>(); 
	/** 已选择相片路径 **/
	public static List<String> paths = new ArrayList<String>();

	public static int pickCount;

	public static Bitmap loadBitmap(String path) throws IOException {
		BufferedInputStream stream = new BufferedInputStream(new FileInputStream(new File(path)));
		BitmapFactory.Options options = new BitmapFactory.Options();  
		// RGB_565 stores 2 bytes per pixel with no alpha, half the memory of the default
		// ARGB_8888.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap image = BitmapFactory.decodeStream(stream, null, options);
		stream.close();
		return image;
	}
	
	public static Bitmap loadScaledBitmap(String path) throws IOException {
		BufferedInputStream stream = new BufferedInputStream(new FileInputStream(new File(path)));
		BitmapFactory.Options options = new BitmapFactory.Options();  
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap image = BitmapFactory.decodeStream(stream, null, options);
		stream.close();
		// Unlike loadBitmap, this passes the decoded image to BitmapUtil.scaleBitmap with 1200 by
		// 1200 before returning it.
		return BitmapUtil.scaleBitmap(image,1200,1200);
	}
	
	public static BitmapType loadBitmapType(String path) throws IOException {
		BufferedInputStream stream = new BufferedInputStream(new FileInputStream(new File(path)));
		BitmapFactory.Options options = new BitmapFactory.Options();  
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bmp = BitmapFactory.decodeStream(stream, null, options);
		stream.close();
		BitmapType bmps =BitmapUtil.scaleToBitmapType(bmp,1200,1200);
		bmps.setPath(path);
		// decodeStream returns null for a file it cannot decode, so the null check guards recycle.
		// Otherwise the decoded bitmap is recycled once converted, to release its pixel memory.
		if(bmp!=null){
			bmp.recycle();
			System.gc();
		}
		return bmps;
	
	}

	/**
	 * Compresses the bitmap as JPEG.
	 * @param maxFileSize the max size of bitmap in KB
	 */
	public static Bitmap compressToSize(Bitmap bitmap, int maxFileSize) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 100;
		// loop to compress
		while (baos.toByteArray().length / 1024 > maxFileSize && options >= 0) {
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
			options -= 20;
		}
		// The last encoding is decoded back as RGB_565, so the caller receives a newly decoded
		// Bitmap rather than the input.
		ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap newBitmap = BitmapFactory.decodeStream(bais, null, newOpts);
		try {
			baos.close();
			bais.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return newBitmap;
	}
}
