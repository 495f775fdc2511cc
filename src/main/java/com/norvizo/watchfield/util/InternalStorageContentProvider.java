/*
 * Every URI under this provider opens the same single file in the app's private files directory.
 * openFile creates that file when needed and returns a read-write descriptor, and getType always
 * reports image/jpeg. query, insert, delete and update do nothing and return null or 0. No state
 * is kept between calls, so onCreate has nothing to set up.
 */
package com.norvizo.watchfield.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 没有外部存储时给相机写照片用：CONTENT_URI 对应应用内部存储的临时文件
 */
public class InternalStorageContentProvider extends ContentProvider {

    private static final String AUTHORITY = "com.drarivik.watchfield.internalstorage";
    /**
     * openFile never reads the path, so CONTENT_URI itself and any child path under it open the
     * same file.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/");
    private static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The uri argument is not read, so every request maps to this one file name and a new
        // photo overwrites the previous one.
        File file = new File(getContext().getFilesDir(), TEMP_PHOTO_FILE_NAME);
        try {
            // createNewFile returns false and leaves an existing file alone. Only an IOException
            // is rethrown, as FileNotFoundException, because that is the only checked exception
            // openFile may throw.
            file.createNewFile();
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE);
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
