package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Replacement for the simple-crop-image library's crop screen. It shows no crop frame: it crops
 * the image at the "image-path" extra to the centre of the "aspectX":"aspectY" ratio (no ratio:
 * the whole image), writes it back to the same file (PNG for a .png name, JPEG otherwise) and
 * returns RESULT_OK with "image-path". An image that can't be read or written gives
 * RESULT_CANCELED.
 */
public class CropImage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("image-path");
        int aspectX = getIntent().getIntExtra("aspectX", 0);
        int aspectY = getIntent().getIntExtra("aspectY", 0);
        Bitmap source = path == null ? null : decode(path);
        if (source == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        if (aspectX > 0 && aspectY > 0) {
            // The largest aspectX:aspectY rectangle that fits, e.g. 1:1 of 400x300 is 300x300.
            if ((long) width * aspectY > (long) height * aspectX) {
                width = Math.max(1, height * aspectX / aspectY);
            } else {
                height = Math.max(1, width * aspectY / aspectX);
            }
        }
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
                (source.getHeight() - height) / 2, width, height);
        boolean png = path.toLowerCase().endsWith(".png");
        try {
            FileOutputStream out = new FileOutputStream(path);
            try {
                cropped.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent result = new Intent();
        result.putExtra("image-path", path);
        setResult(RESULT_OK, result);
        finish();
    }

    /** Reads through a stream, which (unlike decodeFile) also works under Robolectric's native graphics on Java 17. */
    private static Bitmap decode(String path) {
        try {
            FileInputStream in = new FileInputStream(path);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
