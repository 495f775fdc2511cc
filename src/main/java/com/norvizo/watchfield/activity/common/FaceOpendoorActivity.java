/*
 * Captures a face photo with the camera, uploads it, and registers the returned image URL for face
 * door opening. A tap goes through gotoImageAction, which checks the camera permission (request
 * 800) before launchCamera opens the camera with request 3. The result is decoded into
 * photoBitmap, shown in photoView, and the button is relabelled. While an upload label is showing,
 * the next tap runs uploadPhoto, whose response (what 5502 or -5502) reaches ResultHandler. On
 * success the returned URL replaces imgUrl and submitFace sends it (what 5503 or -5503); a 200
 * there closes the screen. The button's text is the only state that decides whether a tap captures
 * or uploads.
 */
package com.norvizo.watchfield.activity.common;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.AccountHelper;
import com.norvizo.watchfield.util.ApiClient;
import com.norvizo.watchfield.util.BitmapCropUtil;
import com.norvizo.watchfield.util.BitmapDecoder;
import com.norvizo.watchfield.util.FileUtil;
import com.norvizo.watchfield.util.LogUtil;
import com.norvizo.watchfield.util.PermissionChecker;
import com.norvizo.watchfield.util.StringUtil;
import com.norvizo.watchfield.util.ToastUtil;
import com.norvizo.watchfield.view.LoadingDialog;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 人脸开门
 */
public class FaceOpendoorActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private ImageView photoView;
    private Button photoButton;

    private TextView privacyView;
    /**
     * Name of a cache file that uploadPhoto and the request-102 branch of onActivityResult read
     * through FileUtil.getCacheFile; the camera path writes to photoFile instead.
     */
    private String photoFileName = "real0.jpg";
    /**
     * Bitmap that uploadPhoto sends; it stays null until loadCapturedImage or the request-102
     * branch stores a decoded photo.
     */
    private Bitmap photoBitmap = null;

    /**
     * Created lazily by getHandler and reused, so the upload and the follow-up submit both report
     * to the same ResultHandler.
     */
    private Handler handler;
    /**
     * Starts as the "imgUrl" extra, the already registered image; after a successful upload it
     * holds the URL returned by the server, which submitFace then sends. Whenever it is non-empty,
     * the labels switch to the modify wording.
     */
    private String imgUrl;
    private PermissionChecker permissionHelper;
    /**
     * Saved under "Path" in onSaveInstanceState, so a capture can still be found if the activity
     * is recreated while the camera app is in front.
     */
    private String photoPath;// 拍照文件路径
    private File photoFile;// 拍照文件


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_opendoor);
        // The extra may be absent; init only uses it after a StringUtil.isEmpty check.
        imgUrl = getIntent().getStringExtra("imgUrl");
        permissionHelper = new PermissionChecker(this);
        init();
    }

    @Override
    protected void init() {
        initTitleLayout();
        photoView = (ImageView) getView(R.id.realname_iv);

        photoButton = (Button) getView(R.id.realname_photo_btn);
        photoButton.setOnClickListener(this);
        privacyView = (TextView) getView(R.id.agree_privacy_tv);
        privacyView.setOnClickListener(this);

        // "拍照修改" is not one of the upload labels that onClick tests, so with an existing image the
        // first button tap still opens the camera rather than uploading.
        if (!StringUtil.isEmpty(imgUrl)) {
            photoButton.setText("拍照修改");
            AccountHelper.loadImage(true, R.drawable.p_face_iv, imgUrl, photoView, imageLoader);
        }
    }

    @Override
    protected void initTitleLayout() {
        getView(R.id.btn_top_info).setOnClickListener(this);
        titleView = (TextView) getView(R.id.tv_top_title);

        titleView.setText("激活人脸开门");


    }

    /***
     * 提交人脸
     */
    public void submitFace() {
        // Called only from ResultHandler after a successful upload, when imgUrl has just been
        // overwritten with the URL the server returned.
        ApiClient.requestFaceOpen(5503, -5503, imgUrl, getHandler());
    }

    /**
     * 图片上传
     */
    private void uploadPhoto() {
        BitmapFactory.decodeFile(FileUtil.getCacheFile(this.getApplicationContext(), photoFileName)
                .getAbsolutePath());
        // onClick reaches this method only while an upload label is showing, and those labels are
        // set only after a photo has been decoded into photoBitmap.
        Bitmap smallBitmap = photoBitmap;
        // The dialog is not dismissed here: ResultHandler closes it on an upload failure, or only
        // after the 5503 response, so it spans both network calls.
        mCustomProgress = LoadingDialog.show(this, this.getString(R.string.str_upload), false, null);
        // 5502 and -5502 are the success and failure message codes that ResultHandler switches on.
        ApiClient.uploadFaceImage(5502, -5502, BitmapCropUtil.toBytes(smallBitmap), 1,
                getHandler());

    }

    @Override
    public void onClick(View v) {
        // Only the privacy branch fills this bundle; the other branches leave it null.
        Bundle bundle = null;
        switch (v.getId()) {
            case R.id.btn_top_info:
                finish();
                break;
            // photoView gets this listener only after a photo has been loaded, so tapping the
            // preview to retake works only from then on.
            case R.id.realname_iv:
                gotoImageAction();
                break;
            case R.id.realname_photo_btn:// 保存照片
                // The label decides the action. "保存照片" and "修改照片" are set only after a photo is
                // loaded, so they mean upload; any other text, such as the layout default or
                // "拍照修改", opens the camera. Any change to these strings must match the setText
                // calls.
                if (photoButton.getText().equals("保存照片") || photoButton.getText().equals("修改照片")) {
                    uploadPhoto();
                } else {
                    gotoImageAction();
                }
                break;
            case R.id.agree_privacy_tv:
                bundle = new Bundle();
                bundle.putString("title", getString(R.string.str_agreement_privacy));
                bundle.putString("agreeUrl", "/static/html5/protocol/privacy_protocol.html");
                // false is passed through to gotoActivity unchanged.
                gotoActivity(AgreementActivity.class, bundle, false);
                break;
            default:
                break;
        }
    }

    /**
     * 打开相机
     */
    public void gotoImageAction() {
        // 第一次询问权限
        if ((!PermissionChecker.isLegacyDevice()) && (Build.VERSION.SDK_INT >= 23)) {
            // On runtime-permission devices (API 23+ and not legacy per PermissionChecker), a
            // missing CAMERA grant starts the system request with code 800 and returns;
            // onRequestPermissionsResult then calls startCamera if the grant arrives.
            if (permissionHelper.isPermissionMissing(Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, 800);
                return;
            }
        } else {
            // Other devices get no request dialog; if the camera is not allowed, only a toast is
            // shown and the camera is not opened.
            if (!permissionHelper.isCameraAllowed()) {
                ToastUtil.show(this, getString(R.string.camera_permission_required));
                return;
            }
        }

        startCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 800:
                // Only one permission was requested, so only index 0 is checked; an empty array,
                // as when the request is interrupted, counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCamera();
                } else {
                    ToastUtil.show(this.getApplicationContext(), getString(R.string.camera_permission_required));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Thin entry point shared by gotoImageAction and the permission callback; the work is done in
     * launchCamera.
     */
    public void startCamera() {
        launchCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FileUtil.clearCache(this);
    }

    /**
     * Must be used for every request from this screen so that both responses arrive at the single
     * ResultHandler.
     */
    public Handler getHandler() {
        if (handler == null) {
            handler = new ResultHandler(this);
        }
        return handler;
    }

    private void closeActivity() {
        finish();
    }

    /**
     * Static and holding only a WeakReference, so a pending network reply does not keep a closed
     * activity alive. Messages that arrive after the activity is finishing or collected are
     * dropped.
     */
    static class ResultHandler extends Handler {
        private WeakReference<FaceOpendoorActivity> activityRef;

        public ResultHandler(FaceOpendoorActivity activity) {
            this.activityRef = new WeakReference<FaceOpendoorActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FaceOpendoorActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Both keys are read before the switch, so every message sent to this handler,
            // including unexpected what values, has to carry "code" and "message" in its data.
            String code = msg.getData().get("code").toString();
            String message = msg.getData().get("message").toString();
            switch (msg.what) {
                case 5502:// 提交照片
                    // A 200 with a non-null obj treats obj as the uploaded image's URL and chains
                    // straight into submitFace while the dialog stays open. A 200 with a null obj
                    // only closes the dialog and submits nothing.
                    if (code.equals("200")) {
                        if (msg.obj != null) {
                            LogUtil.debug("MainApplication", App.getGson().toJson(msg.obj));
                            activity.imgUrl = (String) msg.obj;
                            activity.submitFace();// 提交人脸
                        } else {
                            activity.dismissProgressDialog();
                        }
                    } else {
                        activity.dismissProgressDialog();
                        activity.responseExcepAction(activity, code, message, true);
                    }
                    break;
                case -5502:// 提交照片
                    activity.dismissProgressDialog();
                    activity.responseExcepAction(activity, code, message, true);
                    break;
                case 5503:// 提交参数
                    activity.dismissProgressDialog();
                    // A successful registration closes the screen without any message; other codes
                    // are handed to responseExcepAction.
                    if (code.equals("200")) {
                        // 请求成功
                        activity.closeActivity();
                    } else {
                        activity.responseExcepAction(activity, code, message, true);
                    }
                    break;
                case -5503: {
                    activity.dismissProgressDialog();
                    activity.responseExcepAction(activity, code, message, true);
                    break;
                }
                // Unknown what values show the generic network-failure toast and leave the
                // progress dialog as it is.
                default:
                    ToastUtil.show(activity, activity.getString(R.string.this_internet_fail));
                    break;
            }
        }
    }


    public void launchCamera() {
        // A timestamped name keeps each capture separate, e.g. getImageDir() + 1234567890123 +
        // ".jpg". Because the strings are concatenated directly, the directory string has to end
        // with a separator.
        photoPath = FileUtil.getImageDir() + System.currentTimeMillis() + ".jpg";
        photoFile = new File(photoPath);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        // Request code 3 is matched in onActivityResult, which then calls loadCapturedImage.
        startActivityForResult(intent, 3);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState){
        // photoPath was stored under "Path" in onSaveInstanceState. If no capture was ever
        // started, the saved value is null, new File throws, and the catch ignores it.
        super.onRestoreInstanceState(savedInstanceState);
        Log.i("UserInfoActivity", "拍摄异常，获取原来的path");
        try {
            photoFile = new File(savedInstanceState.getString("Path"));
            loadCapturedImage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("Path", photoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Filled only in the request-102 branch.
        String filePath = "";
        // Only RESULT_OK is handled; a cancelled capture leaves the previous photo, bitmap and
        // labels unchanged.
        if (resultCode == RESULT_OK)
            switch (requestCode) {
                case 3:
                    loadCapturedImage();
                    break;
                // For a "general" contentType, the cache file photoFileName is loaded and passed
                // to scaleBitmap with 1500.0 and 2000.0, then shown. The labels are set exactly as
                // in loadCapturedImage; any other or missing type is ignored.
                case 102:
                    if (data != null) {
                        String type = data.getStringExtra("contentType");
                        if (!TextUtils.isEmpty(type)) {
                            if ("general".equals(type)) {
                                filePath = FileUtil.getCacheFile(this.getApplicationContext(), photoFileName)
                                        .getAbsolutePath();
                                Log.d("filePath", filePath);
                                Bitmap smallBitmap = BitmapCropUtil.scaleBitmap(BitmapCropUtil.loadBitmap(filePath),
                                        1500.0, 2000.0);
                                photoBitmap = smallBitmap;
                                photoView.setImageBitmap(smallBitmap);
                                photoView.setEnabled(true);
                                photoView.setOnClickListener(this);
                                if (!StringUtil.isEmpty(imgUrl)) {
                                    photoButton.setText("修改照片");
                                } else {
                                    photoButton.setText("保存照片");
                                }
                            }
                        }
                    }
                    break;
            }
    }

    /**
     * Decodes photoFile sampled against photoView's current width and height, which keeps the
     * bitmap near display size. Only a successful decode updates the preview, enables
     * tap-to-retake and sets the upload label. A missing file or a null decode changes nothing,
     * and exceptions are printed and swallowed.
     */
    private void loadCapturedImage() {
        try {
            if (photoFile != null && photoFile.exists()) {
                photoBitmap = BitmapDecoder.decodeSampled(photoFile.getAbsolutePath(), photoView.getWidth(),
                        photoView.getHeight());
                if (photoBitmap != null) {
                    photoView.setImageBitmap(photoBitmap);
                    photoView.setEnabled(true);
                    photoView.setOnClickListener(this);
                    if (!StringUtil.isEmpty(imgUrl)) {
                        photoButton.setText("修改照片");
                    } else {
                        photoButton.setText("保存照片");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
