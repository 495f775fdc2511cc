/*
 * Captures a real-name verification photo with the camera, uploads it, and returns the server URL
 * to the caller. onCreate reads an optional existing "realImgUrl" and shows it. The submit
 * button's text doubles as state: "保存照片" means a fresh photo is ready and a tap uploads it, while
 * any other text means a tap starts the camera. capturePhoto writes the picture to a timestamped
 * path, and result code 3 decodes it into the shared bitmap field, which uploadPhoto sends as
 * Base64. UploadHandler receives the reply and, on code "200", hands the returned URL and the
 * local path back through finishWithResult.
 */
package com.norvizo.watchfield.activity.checkin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.BitmapUtil;
import com.norvizo.watchfield.util.BitmapUtils;
import com.norvizo.watchfield.util.FileUtils;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.LoadingDialog;

import java.io.File;
import java.lang.ref.WeakReference;

public class UploadRealNameActivity extends BaseActivity implements View.OnClickListener {
    private String photoPath;
    /**
     * Fixed name of the contract file that uploadPhoto and the request-102 branch both resolve
     * through FileUtils.getContractFile.
     */
    private String fileName = "real0.jpg";
    private File photoFile;
    private Button submitButton;

    private ImageView photoView;

    private TextView titleView;

    //处理上传结果的 handler
    private Handler handler;
    /**
     * Existing photo URL from the caller; when it is non-blank, initViews shows it and switches
     * the button to retake mode.
     */
    private String realImgUrl;
    private Bitmap bitmap = null;

private void uploadPhoto() {
    // 要上传的文件路径
    String filePath = FileUtils.getContractFile(getApplicationContext(), fileName).getAbsolutePath();
    BitmapFactory.decodeFile(filePath);
    // The image sent is the bitmap field, which restorePhoto fills after a camera capture.
    Bitmap photoBmp = bitmap;
    // The loading dialog stays up until UploadHandler calls dismissProgress; the upload call uses
    // 5502 for success and -5502 for failure messages.
    progressDialog = LoadingDialog.show(this, getString(R.string.loading_file_upload), false, null);
// 将照片上传
    LookdoorApi.uploadConfirmFile(5502, -5502, BitmapUtil.toBase64(photoBmp), 1, getHandler());
}

    private void restorePhoto() {
        try {
            // Nothing happens unless a captured file exists; the image is decoded down-sampled to
            // the photo view's current size.
            if (photoFile != null && photoFile.exists()) {
                bitmap = BitmapUtils.decodeSampledBitmap(photoFile.getAbsolutePath(), photoView.getWidth(), photoView.getHeight());
                if (bitmap != null) {
                    photoView.setImageBitmap(bitmap);
                    photoView.setEnabled(true);
                    photoView.setOnClickListener(this);
                    // Switching the button text to "保存照片" is what makes the next submit tap upload
                    // instead of re-capturing.
                    submitButton.setText("保存照片");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initViews() {
        initListeners();

        photoView = (ImageView)findViewCompat(R.id.camera_fl_photo);

        submitButton = (Button) findViewCompat(R.id.submit_btn);
        submitButton.setOnClickListener(this);

        // If the URL does not start with "http", it is treated as relative, so "/img/a.jpg"
        // becomes apiBaseUrl + "/img/a.jpg".
        if (!FormatUtil.isBlank(realImgUrl)) {
            submitButton.setText("拍照修改");

            String url = realImgUrl;
            try {
                if (!url.startsWith("http")) {
                    url = LookdoorApi.apiBaseUrl + url;
                }
                App.getInstance().loadImageWithPlaceholder(this, url, photoView, R.drawable.bg_alternate_image, R.drawable.bg_alternate_image);

            } catch (Exception e) {
                Log.d("PhotoGraph", "Imgae Load Failure...");
            }
        }
    }

    @Override
    protected void initListeners() {
        findViewCompat(R.id.macro_nabar_back_iv).setOnClickListener(this);

        titleView = (TextView) findViewCompat(R.id.nabar_title_tv);
        titleView.setText("实名认证");
    }

    /**
     * Created lazily once and reused for every upload from this activity.
     */
    public Handler getHandler() {
        if (handler == null) {
            handler = new UploadHandler(this);
        }
        return handler;
    }

    /**
     * Static with a WeakReference so a pending reply does not keep a closed activity alive;
     * replies arriving after the activity is gone or finishing are dropped.
     */
    static class UploadHandler extends Handler {
        private WeakReference<UploadRealNameActivity> activityRef;

        public UploadHandler(UploadRealNameActivity cls) {
            activityRef = new WeakReference<>(cls);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UploadRealNameActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            activity.dismissProgress();
            // The reply bundle must carry both "code" and "message", because each value is
            // converted with toString before the switch.
            final String code = msg.getData().get("code").toString();
            final String message = msg.getData().get("message").toString();

            switch (msg.what) {
                case 5502: {
                    // Only code "200" with a non-null obj ends the screen; a 200 reply without a
                    // URL just dismisses the progress dialog.
                    if (code.equals("200")) {
                        if (msg.obj != null) {
                            LogUtils.logInfo("MainApplication", App.getGson().toJson(msg.obj));

                            String url = (String) msg.obj;
                            activity.finishWithResult(url);
                        }
                    } else {
                        activity.showErrorToast(activity, code, message, true);
                    }
                    break;
                }
                case -5502: {
                    activity.dismissProgress();
                    activity.showErrorToast(activity, code, message, true);

                    break;
                }
                // Any other message id is reported as a network error.
                default:
                    ToastUtils.showShort(activity, activity.getString(R.string.network_error));
                    break;
            }
        }
    }

    public void requestCameraPermission() {
        // The permission check wraps the camera launch; a denial is ignored and leaves the screen
        // unchanged.
        checkStoragePermission(new PermissionCallback() {
            @Override
            public void onGranted() {
                onCameraPermissionGranted();
            }

            @Override
            public void onDenied() {

            }
        });
    }

    public void onCameraPermissionGranted() {
        capturePhoto();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Request 3 is the camera capture started by capturePhoto; the photo is read from
            // photoFile, not from the returned intent.
            case 3:
                restorePhoto();
                break;
            case 102: {
                if (data == null) {
                    return;
                }
                String imageType = data.getStringExtra("contentType");
                // Only results tagged with contentType "general" are shown, loaded from the
                // contract file and scaled to the 1500 by 2000 bounds.
                if (!TextUtils.isEmpty(imageType) && "general".equals(imageType)) {
                    String filePath = FileUtils.getContractFile(getApplicationContext(), fileName).getAbsolutePath();
                    Log.d("filePath", filePath);
                    photoView.setImageBitmap(BitmapUtil.scaleBitmap(BitmapUtil.decodeFile(filePath), 1500.0D, 2000.0D));
                    photoView.setEnabled(true);
                    photoView.setOnClickListener(this);
                    submitButton.setText("保存照片");
                }
                break;
            }

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera_fl_photo: {
                requestCameraPermission();
                break;
            }
            case R.id.macro_nabar_back_iv: {
                finish();
                break;
            }
            case R.id.submit_btn: {
                String tmpStr = submitButton.getText().toString();
                // The button label decides the action: after a capture it reads "保存照片" and
                // uploads; otherwise it asks to take a photo.
                if (tmpStr.equals("保存照片")) {
                    uploadPhoto();
                } else {
                    requestCameraPermission();
                }

                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uploadrealname);

        Intent icIntent = getIntent();
        realImgUrl = icIntent.getStringExtra("realImgUrl");
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs when the activity is recreated, for example while the camera app was in front; the
        // saved path is used to reload the photo.
        Log.i("UserInfoActivity", "拍摄异常，获取原来的path");
        try {
            // If no path was saved, new File(null) throws and the catch leaves the screen without
            // a photo.
            photoFile = new File(savedInstanceState.getString("Path"));
            restorePhoto();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving photoPath lets onRestoreInstanceState rebuild photoFile after recreation.
        outState.putString("Path", photoPath);
    }

    public void capturePhoto() {
        // Each capture gets a fresh name from the current milliseconds, such as the picture folder
        // plus "1234567890.jpg", so retakes never overwrite each other.
        photoPath = FileUtils.getPicturePath() + System.currentTimeMillis() + ".jpg";
        photoFile = new File(photoPath);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full-size image to this file URI, which is why onActivityResult
        // ignores the returned data.
        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        startActivityForResult(intent, 3);

    }

    private void finishWithResult(String filePath) {
        Intent resultIntent = new Intent();

        Bundle bundle = new Bundle();
        // The caller receives both the server URL under "realImgUrl" and the local capture path
        // under "realImgPath".
        bundle.putSerializable("realImgUrl", filePath);
        bundle.putSerializable("realImgPath", photoPath);
        resultIntent.putExtras(bundle);

        setResult(RESULT_OK, resultIntent);
        finish();
    }
}
