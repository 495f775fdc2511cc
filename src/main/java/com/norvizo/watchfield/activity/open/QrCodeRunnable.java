/*
 * Renders one QR string into an 800x800 image file at the activity's imagePath, off the UI thread.
 * It uses foreground and background colours from the block's dynamic config when one exists, and
 * posts QrImageUpdater to the UI thread only if the save succeeds.
 */
package com.norvizo.watchfield.activity.open;

import android.util.Log;

import com.norvizo.drarivik.client.vo.hjapp.DynamicConfigVo;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.QrCodeUtil;

class QrCodeRunnable implements Runnable {

    final QRCodeDoorActivity activity;
    final String content;
    final boolean saveImage;

    QrCodeRunnable(QRCodeDoorActivity activity, String content, boolean saveImage) {
        super();
        this.activity = activity;
        this.content = content;
        this.saveImage = saveImage;
    }

    @Override
    public void run() {
        String colorHex = null;
        String bgHex = null;

        String configJson = activity.blockInfo.getDynamicConfigJson();

        // A blank config leaves both colours null when they are passed to QrCodeUtil.
        if (!FormatUtil.isBlank(configJson)) {
            Log.i("-------------", configJson);
            DynamicConfigVo configVo = App.getGson().fromJson(configJson, DynamicConfigVo.class);
            colorHex = configVo.getFrontColor();
            bgHex = configVo.getBackColor();
        }

        // On failure nothing is posted: the previous image stays on screen and no share is sent.
        if (QrCodeUtil.saveQrCode(content, 800, 800, null, activity.imagePath, colorHex, bgHex)) {
            activity.runOnUiThread(new QrImageUpdater(this));
        }
    }
}
