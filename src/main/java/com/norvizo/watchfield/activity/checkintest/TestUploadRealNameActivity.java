/*
 * Lets the user view, retake and upload a real-name photo, and returns the server's URL to the
 * caller under "realImgUrl". An existing URL from the intent is shown first. Tapping the button or
 * the image asks for storage permission and opens the system camera, which writes to a new file;
 * the camera result decodes that file into photoBitmap for preview. The button label also sets the
 * mode: "保存照片" uploads photoBitmap as Base64, and any other label starts a new shot. The pending
 * file path is saved across activity recreation, so the preview can still be shown after the
 * camera returns.
 */
package com.norvizo.watchfield.activity.checkintest;

import android.content.Intent;
import android.graphics.Bitmap;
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
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.view.LoadingDialog;

import java.io.File;

/**
 * 调取相机
 */
public class TestUploadRealNameActivity extends BaseActivity implements View.OnClickListener {

    //指定file路径
    private String photoFileName = "real0.jpg";

    //实名照片
    private Bitmap photoBitmap = null;
    /**
     * Target file of the current camera shot; it is also saved under "Path" in
     * onSaveInstanceState.
     */
    private String photoPath;
    private File photoFile;
    private ImageView photoView;
    private String realImgUrl;
    private TextView titleText;
    private Button submitButton;


    /**
     * Decodes the shot at a size sampled against the image view's current width and height and
     * keeps it in photoBitmap for upload. It then makes the image clickable for a retake and
     * switches the button to upload mode. A missing file or a null decode changes nothing, and any
     * exception is only printed.
     */
    private void showPreview() {
        try {
            if (photoFile != null && photoFile.exists()) {
                photoBitmap = BitmapUtils.decodeSampledBitmap(photoFile.getAbsolutePath(), photoView.getWidth(), photoView.getHeight());
                if (photoBitmap != null) {
                    photoView.setImageBitmap(photoBitmap);
                    photoView.setEnabled(true);
                    photoView.setOnClickListener(this);
                    submitButton.setText("保存照片");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The new photo is uploaded, and the URL the server gives back is returned in place of the old
     * one. A failure shows its message and keeps the screen.
     */
    private void uploadPhoto() {
        progressDialog = LoadingDialog.show(this, getString(R.string.loading_file_upload), false, null);
        // 5502 is checked against msg.what in the handler. A success whose URL is null dismisses
        // the dialog and leaves the screen unchanged.
        LookdoorApi.uploadConfirmFile(5502, -5502, BitmapUtil.toBase64(photoBitmap), 1, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                dismissProgress();
                String code = msg.getData().get("code").toString();
                if (msg.what == 5502 && code.equals("200")) {
                    if (msg.obj != null) {
                        realImgUrl = (String) msg.obj;
                        finishWithResult();
                    }
                } else {
                    showErrorToast(TestUploadRealNameActivity.this, code, msg.getData().get("message").toString(), true);
                }
            }
        });
    }

    /**
     * realImgUrl now holds the uploaded URL, which the caller reads from the result on RESULT_OK.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putSerializable("realImgUrl", realImgUrl);
        intent.putExtras(b);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void initViews() {
        initListeners();
        photoView = (ImageView) findViewCompat(R.id.img_real);
        submitButton = (Button) findViewCompat(R.id.uploadButton);
        submitButton.setOnClickListener(this);
        // A relative URL is prefixed with LookdoorApi.apiBaseUrl before loading, so "/img/a.jpg"
        // becomes apiBaseUrl + "/img/a.jpg". A value starting with "http" loads as given.
        if (!FormatUtil.isBlank(realImgUrl)) {
            submitButton.setText("拍照修改");
            String imageUrl = realImgUrl;
            if (!imageUrl.startsWith("http")) {
                imageUrl = LookdoorApi.apiBaseUrl + imageUrl;
            }
            App.getInstance().loadImage(this, imageUrl, photoView);
        }
    }

    @Override
    protected void initListeners() {
        findViewCompat(R.id.img_back).setOnClickListener(this);
        titleText = (TextView) findViewCompat(R.id.title_text);
        titleText.setText("实名认证");
    }


    public void requestCameraPermission() {
        checkStoragePermission(new PermissionCallback() {
            @Override
            public void onGranted() {
                takePhoto();
            }

            @Override
            public void onDenied() {
            }

        });
    }

    public void takePhoto() {
        launchCameraIntent();
    }

    public void launchCameraIntent() {
        // Each shot gets a new name stamped with the current milliseconds, so a retake does not
        // overwrite an earlier file.
        photoPath = FileUtils.getPicturePath() + System.currentTimeMillis() + ".jpg";

        photoFile = new File(photoPath);
        Intent photoIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        // The camera writes the full image to this file instead of returning it, so the result for
        // request 3 is not read and showPreview loads the file.
        photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        startActivityForResult(photoIntent, 3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 3:
                showPreview();
                break;

            // A 102 result of type "general" shows the fixed real0.jpg file after
            // BitmapUtil.scaleBitmap with 1500 and 2000, and also switches the button to upload
            // mode.
            case 102:
                if (data != null) {
                    String contentType = data.getStringExtra("contentType");
                    if (!TextUtils.isEmpty(contentType)) {
                        if ("general".equals(contentType)) {
                            String filePath = FileUtils.getContractFile(getApplicationContext(), photoFileName).getAbsolutePath();
                            Log.d("filePath", filePath);
                            photoView.setImageBitmap(BitmapUtil.scaleBitmap(BitmapUtil.decodeFile(filePath), 1500.0, 2000.0));
                            photoView.setEnabled(true);
                            photoView.setOnClickListener(this);
                            submitButton.setText("保存照片");
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View arg) {
        switch (arg.getId()) {
            case R.id.img_back:
                this.finish();
                break;

            case R.id.img_real:
                requestCameraPermission();
                break;

            case R.id.uploadButton:
                // The label text decides the action, so any code that changes the label also
                // changes what this button does.
                if (submitButton.getText().equals("保存照片")) {
                    uploadPhoto();
                } else {
                    requestCameraPermission();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_activity_upload_real_name);

        String headUrl = getIntent().getStringExtra("headImgUrl");
        realImgUrl = getIntent().getStringExtra("realImgUrl");
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs when the activity was recreated while the camera was open; the path saved in
     * onSaveInstanceState is rebuilt and previewed. With no saved path, new File(null) throws, and
     * the catch leaves the screen as initViews set it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        Log.i("UserInfoActivity", "拍摄异常，获取原来的path");
        try {
            photoFile = new File(state.getString("Path"));
            showPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("Path", photoPath);
    }
}
