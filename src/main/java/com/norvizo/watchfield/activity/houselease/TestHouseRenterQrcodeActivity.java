/*
 * Turns the encoded string received as qrCodeStr into an 800 by 800 QR image, saves it as
 * qr_door.jpg in the app's storage and shows it. The image is written on a background thread and
 * decoded into the ImageView on the UI thread only if saving succeeded.
 */
package com.norvizo.watchfield.activity.houselease;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beizi.fusion.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.QrCodeUtil;

import java.io.File;

public class TestHouseRenterQrcodeActivity extends BaseActivity implements View.OnClickListener {

    private String qrImagePath = null;
    private String qrCodeStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_houselease_renter_qrcode);
        qrCodeStr = getIntent().getStringExtra("qrCodeStr");
        initViews();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        ((TextView) findViewCompat(R.id.title_middle_tv)).setText("");
        findViewCompat(R.id.title_left_btn_iv).setOnClickListener(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        initListeners();
        generateQrCode(qrCodeStr);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn_iv:
                finish();
                break;
        }
    }

    private void generateQrCode(final String barcode) {
        // The path is fixed, so each opening overwrites the previous image; it is set before the
        // thread starts, so both threads read the same value.
        this.qrImagePath = getQrStorageDir(this) + File.separator + "qr_door.jpg";
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean state = QrCodeUtil.saveQrCode(barcode, 800, 800, null, qrImagePath, null, null);
                // If saving fails, no image is shown and no message is given.
                if (state) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ImageView img = (ImageView) findViewCompat(R.id.qrcode_img);
                            LogUtils.logDebug("qrcodeAction", qrImagePath);
                            Bitmap bm = BitmapFactory.decodeFile(qrImagePath);
                            img.setImageBitmap(bm);
                        }
                    });
                }
            }
        }).start();
    }

    private String getQrStorageDir(Context context) {
        // Uses the app-specific external files directory when external storage is mounted and that
        // directory is available, and the internal files directory otherwise.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File externalFilesDir = context.getExternalFilesDir(null);
            if (externalFilesDir != null) {
                return externalFilesDir.getAbsolutePath();
            }
        }
        return context.getFilesDir().getAbsolutePath();
    }

}
