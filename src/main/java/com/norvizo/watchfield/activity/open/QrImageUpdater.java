/*
 * Runs on the UI thread after QrCodeRunnable has written imagePath. In share mode it passes the
 * file to sendSavedImagePath; otherwise it decodes the file and shows it in qr_image.
 */
package com.norvizo.watchfield.activity.open;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.beizi.fusion.R;

class QrImageUpdater implements Runnable {

    final QrCodeRunnable runnable;

    QrImageUpdater(QrCodeRunnable runnable) {
        super();
        this.runnable = runnable;
    }

    @Override
    public void run() {
        ImageView qrImage = (ImageView) runnable.activity.findViewCompat(R.id.qr_image);

        if (runnable.saveImage) {
            runnable.activity.sendSavedImagePath();
        } else {
            Bitmap bitmap = BitmapFactory.decodeFile(runnable.activity.imagePath);
            qrImage.setImageBitmap(bitmap);
        }
    }
}
