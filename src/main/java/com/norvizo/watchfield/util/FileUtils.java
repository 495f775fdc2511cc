package com.norvizo.watchfield.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.norvizo.watchfield.app.App;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class FileUtils {

	public static String getPicturePath(){
		if (isExternalStorageAvailable()) {
			File imageTempDir =Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			if (!imageTempDir.exists()) imageTempDir.mkdirs();
			return imageTempDir.getAbsolutePath() + File.separator;

		} else {
			File imageTempDir  = App.getAppContext().getCacheDir();
			return imageTempDir.getAbsolutePath() + File.separator;
		}
	}

	public static boolean isExternalStorageAvailable() {
		return (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| !Environment.isExternalStorageRemovable());
	}

	public static void deleteFile(String filepath){
		File file=new File(filepath);
		deleteRecursively(file);
	}



	@SuppressLint("NewApi")
	public static Bitmap createVideoThumbnail(String filePath) {
		Class<?> clazz = null;
		Object instance = null;
		try {
			clazz = Class.forName("android.media.MediaMetadataRetriever");
			instance = clazz.newInstance();

			Method method = clazz.getMethod("setDataSource", String.class);
			method.invoke(instance, filePath);

			if (Build.VERSION.SDK_INT <= 9) {
				return (Bitmap) clazz.getMethod("captureFrame").invoke(instance);
			} else {
				byte[] data = (byte[]) clazz.getMethod("getEmbeddedPicture")
						.invoke(instance);
				if (data != null) {
					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					if (bitmap != null)
						return bitmap;
				}
				return (Bitmap) clazz.getMethod("getFrameAtTime").invoke(instance);
			}
		} catch (IllegalArgumentException ex) {
		} catch (RuntimeException ex) {
		} catch (InstantiationException e) {
			Log.e("TAG", "createVideoThumbnail", e);
		} catch (InvocationTargetException e) {
			Log.e("TAG", "createVideoThumbnail", e);
		} catch (ClassNotFoundException e) {
			Log.e("TAG", "createVideoThumbnail", e);
		} catch (NoSuchMethodException e) {
			Log.e("TAG", "createVideoThumbnail", e);
		} catch (IllegalAccessException e) {
			Log.e("TAG", "createVideoThumbnail", e);
		} finally {
			try {
				if (instance != null) { clazz.getMethod("release").invoke(instance); }
			} catch (Exception ignored) {}
		}
		return null;
	}


	public static File getContractFile(Context context, String name){
		File contractDirectory = new File(context.getFilesDir(), "contract");
		if(!contractDirectory.exists()) contractDirectory.mkdirs();
		return new File(contractDirectory, name );
	}

	public static void clearContractCache(Context context){
		try {
			File contractDirectory = new File(context.getFilesDir(), "contract");
			if (contractDirectory.exists()) {
				String filepath=contractDirectory.getAbsolutePath();
				LogUtils.logError("onDestroy", "filepath  " + filepath);
				deleteFile(filepath);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public static void deleteRecursively(File file) {
		if (file != null && file.exists()
				&& file.isDirectory()) {
			for (File child : file.listFiles()) {
				if (child.isFile()){
					child.delete();
				}else if(child.isDirectory()){
					deleteRecursively(child);
				}
			}
			file.delete();
		}
	}
}
