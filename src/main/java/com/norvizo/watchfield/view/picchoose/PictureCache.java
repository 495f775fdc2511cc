/*
 * Keeps JPEG copies of chosen pictures in a cache folder under the storage root. save compresses a
 * bitmap to name.JPEG, deleteFile removes one file by its full name, and clear empties the folder.
 * Only save creates the folder, so deleteFile and clear work on whatever already exists.
 */
package com.norvizo.watchfield.view.picchoose;

import android.graphics.Bitmap;

import com.norvizo.watchfield.util.StorageDirs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 已选图片的压缩缓存：name.JPEG 保存在 drarivik/cache/ 目录
 */
public class PictureCache {

    /**
     * The path is rebuilt from the current root on every call. The root is joined to the subfolder
     * by plain string concatenation, so it must end with a separator.
     */
    private static File getCacheDir() {
        return new File(StorageDirs.getInstance().getRootDir() + "drarivik/cache/");
    }

    /**
     * 以 name.JPEG 保存图片
     */
    public static void save(Bitmap bitmap, String name) {
        File dir = getCacheDir();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            // An existing file with the same name is overwritten. Quality 90 of 100 keeps most
            // detail at a smaller size.
            out = new FileOutputStream(new File(dir, name + ".JPEG"));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * @param fileName the file name with its extension, e.g. name.JPEG
     */
    public static void deleteFile(String fileName) {
        File file = new File(getCacheDir(), fileName);
        // Only a regular file is removed. A missing name, or a folder with that name, is left
        // alone.
        if (file.isFile()) {
            file.delete();
        }
    }

    /**
     * 删除全部缓存图片
     */
    public static void clear() {
        File[] files = getCacheDir().listFiles();
        // listFiles gives null when the folder does not exist yet, for example before the first
        // save. Subfolders are never removed.
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }
}
