/*
 * Static image helpers for decoding, bounded down-scaling, EXIF rotation, ID card portrait
 * cropping, size-capped JPEG compression, Base64 and file output. A typical flow is decode, rotate
 * by readPictureDegree, scale, then compress, encode or save. The scaling methods always return a
 * new bitmap, but rotateBitmap returns its input for 0 degrees. None of them recycles its input,
 * so the caller owns both bitmaps.
 */
package com.norvizo.watchfield.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Base64;

import com.norvizo.watchfield.common.BitmapType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理：解码、缩放、旋转、压缩、转 Base64、保存
 */
public class BitmapUtil {

    public static Bitmap decodeFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * 等比缩小到不超过 maxWidth x maxHeight，本来就小的图片不放大
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, double maxWidth, double maxHeight) {
        if (bitmap == null) {
            return null;
        }
        // Example: a 4000x3000 photo with limits 1080x1920 gives min(0.27, 0.64) = 0.27 and
        // becomes 1080x810; a 500x400 image gives a ratio above 1 and is copied at full size.
        double ratio = Math.min(maxWidth / bitmap.getWidth(), maxHeight / bitmap.getHeight());
        // 调用者可能随后回收原图，所以总是返回新的图片
        if (ratio >= 1) {
            // copy with false gives an immutable bitmap of the same config.
            return bitmap.copy(bitmap.getConfig(), false);
        }
        return scaleBitmap(bitmap, (float) ratio);
    }

    /**
     * 按比例缩放
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // The same factor on both axes keeps the aspect ratio; filter true smooths the down-scaled
        // pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static BitmapType scaleToBitmapType(Bitmap bitmap, int maxWidth, int maxHeight) {
        BitmapType bitmapType = new BitmapType();
        // A null input yields a BitmapType with a null bitmap and longType false.
        if (bitmap != null) {
            // Both the scaling and the long check use the original's size; for example, a
            // 1000x3500 image counts as long because 3500 > 3000.
            bitmapType.setBitmap(scaleBitmap(bitmap, maxWidth, maxHeight));
            // 长图：高度超过宽度的3倍
            bitmapType.setLongType(bitmap.getHeight() > bitmap.getWidth() * 3);
        }
        return bitmapType;
    }

    /**
     * 按 JPEG 质量压缩到大约 maxKb 以内
     */
    public static ByteArrayOutputStream compressBitmap(Bitmap bitmap, int maxKb) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality starts at 100 and drops 10 per pass; the loop ends when the output fits maxKb or
        // quality reaches 10, and that last result is returned even if still larger.
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Integer division rounds down, so with maxKb 200 an output up to 200 KB plus 1023 bytes
        // is accepted.
        while (baos.toByteArray().length / 1024 > maxKb && quality > 10) {
            // reset empties the stream so it holds only the latest encoding.
            baos.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        return baos;
    }

    /**
     * JPEG 格式的 Base64 字符串
     */
    public static String toBase64(Bitmap bitmap) {
        // Base64.DEFAULT inserts line breaks, unlike the NO_WRAP output of CodecUtil.encode.
        return Base64.encodeToString(toBytes(bitmap), Base64.DEFAULT);
    }

    public static byte[] toBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Always quality 100 with no size limit; use compressBitmap when size matters.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * 读取照片的旋转角度
     */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // A file without the orientation tag reads as normal and gives 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Every other orientation value, including the mirrored ones, maps to 0.
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        // Returns the same instance for null or 0 degrees, so the caller cannot assume it got a
        // separate copy to recycle.
        if (bitmap == null || degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 身份证正面照片中的头像区域（右侧）
     */
    public static Bitmap extractPortrait(Bitmap card) {
        if (card == null) {
            return null;
        }
        int width = card.getWidth();
        int height = card.getHeight();
        // Example: a 1000x630 card gives x=620, y=75, width 320, height 415; the fractions end at
        // 0.94 of the width and 0.78 of the height, so the crop stays inside the image.
        return Bitmap.createBitmap(card, (int) (width * 0.62), (int) (height * 0.12),
                (int) (width * 0.32), (int) (height * 0.66));
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return false;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(path));
            // Writes JPEG at quality 100 whatever extension the path has.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closing in finally runs on both success and failure; a failed close is only logged
            // and does not change the result.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
