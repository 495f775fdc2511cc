/*
 * Takes a face photo, uploads it and then submits the full ResidentSelfRegistrationVo
 * registration. The capture button either opens the camera for request 3 after the storage
 * permission check, or, once its label reads "保存照片", calls uploadPhoto. The upload reply arrives
 * on RealNameHandler as what 5502. When it has code "200" and a non-null obj, the returned string
 * becomes the resident's real photo and requestVerify sends the registration. A 5503 reply with
 * code "200" finishes the screen with RESULT_OK. finishOnDestroy decides whether onDestroy clears
 * the contract cache.
 */
package com.norvizo.watchfield.activity.auth;

import android.app.Activity;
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

import com.norvizo.drarivik.client.vo.hjapp.confirm.ResidentSelfRegistrationVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.BitmapUtil;
import com.norvizo.watchfield.util.BitmapUtils;
import com.norvizo.watchfield.util.FileUtils;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.LoadingDialog;

import java.io.File;
import java.lang.ref.WeakReference;

public class RealNameActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the activity through a WeakReference so a pending reply does not keep a destroyed
     * screen alive. Replies that arrive for a missing or finishing activity are dropped. Every
     * message's data must contain "code" and "message" entries.
     */
    static class RealNameHandler extends Handler {
        private WeakReference<RealNameActivity> activityRef;

        public RealNameHandler(RealNameActivity activity) {
            activityRef = new WeakReference<RealNameActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RealNameActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            String code = msg.getData().get("code").toString();
            String message = msg.getData().get("message").toString();
            // The negative cases are the failure ids and the positive cases the success ids passed
            // to LookdoorApi in uploadPhoto and requestVerify. Any other what value shows the
            // connect_exception string.
            switch (msg.what) {
                case -5503:
                case -5502:
                    activity.dismissProgress();
                    activity.showErrorToast(activity, code, message, true);
                    break;
                case 5502:
                    if (code.equals("200")) {
                        // On a successful upload the progress dialog stays open while
                        // requestVerify runs; it is closed here only when obj is null, or later
                        // when the 5503 reply arrives.
                        if (msg.obj != null) {
                            LogUtils.logInfo("MainApplication", App.getGson().toJson(msg.obj));
                            activity.resident.setRealPhotoPic((String) msg.obj);
                            activity.requestVerify();
                        } else {
                            activity.dismissProgress();
                        }

                    } else {
                        activity.showErrorToast(activity, code, message, true);
                    }
                    break;
                case 5503:
                    activity.dismissProgress();
                    if (code.equals("200")) {
                        activity.finishWithResult();
                    } else {
                        activity.showErrorToast(activity, code, message, true);
                    }
                    break;
                default:
                    ToastUtils.showShort(activity, activity.getString(R.string.connect_exception));
                    break;
            }
        }

    }

    private TextView titleView;
    private ImageView photoView;
    private Button captureButton;
    /**
     * The contract file name read by uploadPhoto and by the request-102 result.
     */
    private String photoFileName = "real0.jpg";

    /**
     * Set by launchCamera and saved in onSaveInstanceState, so the camera's target path survives
     * the activity being recreated.
     */
    private String photoPath;
    private File photoFile;
    /**
     * True by default and after success, so onDestroy clears the contract cache. The two back
     * paths set it to false, which leaves the cache in place.
     */
    private boolean finishOnDestroy = true;

    private Handler handler;

    private ResidentSelfRegistrationVo resident;

    /**
     * showPhoto and the request-102 result assign this, and uploadPhoto encodes whatever it holds.
     */
    private Bitmap bitmap = null;


    /**
     * The loading dialog is stored in BaseActivity's progressDialog and stays up until the handler
     * dismisses it.
     */
    private void uploadPhoto() {
        // the decoded file is not kept; the upload uses the bitmap last set by showPhoto() or request 102
        BitmapFactory.decodeFile(FileUtils.getContractFile(getApplicationContext(), photoFileName).getAbsolutePath());
        progressDialog = LoadingDialog.show(this, getString(R.string.waiting), false, null);
        LookdoorApi.uploadConfirmFile(5502, -5502, BitmapUtil.toBase64(bitmap), 1, getHandler());
    }

    /**
     * Decodes the camera file sampled to the view's current size. Only a successful decode
     * switches the button label to "保存照片", and onClick uses that label to send the next tap to
     * uploadPhoto. Any exception is printed and then ignored.
     */
    private void showPhoto() {
        try {
            if (photoFile != null && photoFile.exists()) {
                bitmap = BitmapUtils.decodeSampledBitmap(photoFile.getAbsolutePath(), photoView.getWidth(), photoView.getHeight());

                if (bitmap != null) {
                    photoView.setImageBitmap(bitmap);
                    photoView.setEnabled(true);
                    photoView.setOnClickListener(this);
                    captureButton.setText("保存照片");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the flag back to true so the cache is cleared when this screen is destroyed after a
     * successful registration.
     */
    private void finishWithResult() {
        finishOnDestroy = true;
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    @Override
    protected void initListeners() {
        findViewCompat(R.id.ib_title_back).setOnClickListener(this);
        titleView = (TextView) findViewCompat(R.id.text_title);
        titleView.setText("实名认证");
    }

    /**
     * Created on first use; the same handler receives both the upload reply and the registration
     * reply.
     */
    public Handler getHandler() {
        if (handler == null) {
            handler = new RealNameHandler(this);
        }
        return handler;
    }

    /**
     * onDenied does nothing, so without the permission a tap has no visible effect.
     */
    public void takePhotoWithPermission() {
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
        launchCamera();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored for both request codes.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            case 3:
                showPhoto();
                break;
            // Acts only when the returned contentType is "general". It then reads the contract
            // photo file, scales it to 1500 by 2000, and sets up the view and button in the same
            // way showPhoto does.
            case 102:
                if(data==null)return;
                String type = data.getStringExtra("contentType");

                if (TextUtils.isEmpty(type)) {
                    return;
                }

                if ("general".equals(type)) {
                    String realPath = FileUtils.getContractFile(getApplicationContext(), photoFileName).getAbsolutePath();
                    Log.d("filePath", realPath);
                    bitmap = BitmapUtil.scaleBitmap(BitmapUtil.decodeFile(realPath), 1500.0, 2000.0);
                    photoView.setImageBitmap(bitmap);
                    photoView.setEnabled(true);
                    photoView.setOnClickListener(this);
                    captureButton.setText("保存照片");
                }
                break;

        }

    }

    @Override
    public void onBackPressed() {
        // Backing out keeps the contract cache; see finishOnDestroy.
        finishOnDestroy = false;
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_title_back:
                finishOnDestroy = false;
                finish();
                break;
            case R.id.iv_face:
                takePhotoWithPermission();
                break;
            case R.id.btn_take:
                // The button's label doubles as its state: once a photo is shown it reads "保存照片"
                // and the tap uploads, otherwise the tap opens the camera again.
                if (captureButton.getText().equals("保存照片")) {
                    uploadPhoto();
                } else {
                    takePhotoWithPermission();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_name);
        resident = (ResidentSelfRegistrationVo) getIntent().getSerializableExtra("bean");
        // Clears the live type on the object that will be submitted.
        resident.setLiveType(null);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (finishOnDestroy) FileUtils.clearContractCache(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.i("UserInfoActivity", "拍摄异常，获取原来的path");
        try {
            // If no path was saved, getString returns null and new File(null) throws a
            // NullPointerException, which the catch below absorbs.
            photoFile = new File(savedInstanceState.getString("Path"));
            showPhoto();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("Path", photoPath);
    }

    public void launchCamera() {
        // The current time in milliseconds gives each capture its own file, for example "<picture
        // dir>1700000000000.jpg".
        photoPath = FileUtils.getPicturePath() + System.currentTimeMillis() + ".jpg";
        photoFile = new File(photoPath);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri = Uri.fromFile(photoFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, 3);
    }

    /**
     * The reply comes back to the handler as 5503 on success or -5503 on failure.
     */
    public void requestVerify() {
        LookdoorApi.addSelfRegistration(5503, -5503, resident, getHandler());
    }

    /**
     * Only the capture button gets a listener here; the photo view gets one once a photo is
     * displayed.
     */
    @Override
    protected void initViews() {
        initListeners();
        photoView = (ImageView) findViewCompat(R.id.iv_face);
        captureButton = (Button) findViewCompat(R.id.btn_take);
        captureButton.setOnClickListener(this);
    }
}
