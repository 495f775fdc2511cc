/*
 * Takes the current activity window's decor view from its drawing cache and writes it to a file
 * named with the current milliseconds under DCIM/Screenshots on external storage. It then
 * broadcasts a media scan for that file. Returns true only when compression succeeds and no
 * exception is thrown.
 */
package com.norvizo.watchfield.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

public class ScreenshotUtil {

    public static boolean saveScreenshot(Activity activity) {
        File screenshots = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "DCIM" + File.separator + "Screenshots");
        if (!screenshots.exists()) {
            // mkdir creates only the last directory, so this succeeds only when DCIM already
            // exists.
            screenshots.mkdir();
        }
        File bmpFile = new File(screenshots, System.currentTimeMillis() + ".jpg");
        View view = activity.getWindow().getDecorView();
        // The drawing cache must be enabled and built before getDrawingCache returns a bitmap of
        // the view.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        boolean success = false;
        try {
            FileOutputStream fos = new FileOutputStream(bmpFile);
            // PNG is lossless, so the quality argument of 80 has no effect.
            success = bitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);
            fos.flush();
            fos.close();
            Uri uri = Uri.fromFile(bmpFile);
            // The scan request lets gallery apps index the new file.
            activity.getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        } catch (Exception e) {
            // Any exception lands here and yields false, including a null drawing-cache bitmap or
            // a stream failure.
            e.printStackTrace();
            return false;
        }
        return success ? true : false;
    }
}
