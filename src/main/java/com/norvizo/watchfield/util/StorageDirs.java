/*
 * Builds per-user media directories under a fixed root and creates them on demand. Each getter
 * Base64-decodes the "kUa" preference, read through PreferenceUtil, into a user id. It appends
 * drarivik/<id>/ plus image, video or video/cache, and calls mkdirs when the directory is missing.
 * The returned absolute path always ends with a separator. One shared instance comes from the lazy
 * getInstance.
 */
package com.norvizo.watchfield.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Base64;

import java.io.File;

@SuppressLint("SdCardPath")
public class StorageDirs {

    private static StorageDirs instance;

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized StorageDirs getInstance() {
        if (instance == null) {
            instance = new StorageDirs();
        }
        return instance;
    }

    public String getImageDir(Context context) {
        String userId = new String(Base64.decode(PreferenceUtil.getString2(context, "kUa", ""), Base64.DEFAULT));
        File directory = new File(getRootDir() + "drarivik/" + userId + "/image/");
        if (!directory.exists()) {
            // mkdirs creates every missing parent. Its result is not checked, so the path is
            // returned even if creation fails.
            directory.mkdirs();
        }
        return directory.getAbsolutePath() + File.separator;
    }

    public String getVideoDir(Context context) {
        String userId = new String(Base64.decode(PreferenceUtil.getString2(context, "kUa", ""), Base64.DEFAULT));
        File directory = new File(getRootDir() + "drarivik/" + userId + "/video");
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return directory.getAbsolutePath() + File.separator;
    }

    public String getVideoCacheDir(Context context) {
        String userId = new String(Base64.decode(PreferenceUtil.getString2(context, "kUa", ""), Base64.DEFAULT));
        File directory = new File(getRootDir() + "drarivik/" + userId + "/video/cache");
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return directory.getAbsolutePath() + File.separator;
    }

    public String getRootDir() {
        return "/mnt/sdcard/";
    }
}
