/*
 * Renders text as a QR image and saves it, and builds the door-opening content string. saveQrCode
 * encodes with ZXing, maps each module to a foreground or background colour, optionally stamps a
 * logo in the centre, and hands the bitmap to BitmapUtil for saving.
 */
package com.norvizo.watchfield.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.norvizo.watchfield.common.UserLoginEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成
 */
public class QrCodeUtil {

    /**
     * 生成二维码图片并保存到 filePath。logo 不为空时画在中间；颜色为 "#RRGGBB"，为空时黑白
     */
    public static boolean saveQrCode(String content, int width, int height, Bitmap logo, String filePath,
                                     String color, String bgColor) {
        if (FormatUtil.isBlank(content)) {
            return false;
        }
        try {
            // A malformed colour string makes Color.parseColor throw IllegalArgumentException,
            // which is caught below, so the method returns false.
            int front = FormatUtil.isBlank(color) ? Color.BLACK : Color.parseColor(color);
            int back = FormatUtil.isBlank(bgColor) ? Color.WHITE : Color.parseColor(bgColor);
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Level H tolerates the most damage, which leaves room for the centred logo to cover
            // modules.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // Pixels are stored row by row, so index is y*width+x. For example, x=3, y=2 at width
            // 200 gives index 403.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? front : back;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            if (logo != null) {
                // The logo side is one fifth of the width. For example, a 250 by 250 code gets a
                // 50 by 50 logo drawn at offset 100,100.
                int logoSize = width / 5;
                Bitmap scaledLogo = Bitmap.createScaledBitmap(logo, logoSize, logoSize, true);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawBitmap(scaledLogo, (width - logoSize) / 2f, (height - logoSize) / 2f, null);
            }
            return BitmapUtil.saveBitmap(bitmap, filePath);
        } catch (WriterException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 本机生成的开门二维码内容：与服务器生成的 "LOOKDOOR-类型-小区-用户-…" 同一形式，
     * 带上截止时间和开门次数
     */
    public static String encodeQrContent(UserLoginEntity loginUser, String blockCode, String endTime, int openDoorTimes) {
        // The fields are joined with dashes and none are escaped. A null user leaves an empty
        // field, so block "B1", end "E" and 3 opens give "LOOKDOOR-2-B1--E-3".
        return "LOOKDOOR-2-" + blockCode + "-" + (loginUser == null ? "" : loginUser.getId())
                + "-" + endTime + "-" + openDoorTimes;
    }
}
