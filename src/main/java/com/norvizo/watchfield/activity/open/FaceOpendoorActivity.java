/*
 * Captures a face photo and registers it for face door opening. takePhoto saves a camera shot to a
 * timestamped file (request 3), and showPhoto decodes it. Result 102 instead reads the cached
 * contract file. Once a photo is shown, the submit button reads one of two labels. With one of
 * those labels, submit makes uploadFace send the bitmap as Base64 (5502), and FaceHandler passes
 * the returned URL to submitFace (5503). A 200 reply to that call closes the page. With any other
 * label, submit starts the camera.
 */
package com.norvizo.watchfield.activity.open;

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
import com.norvizo.watchfield.activity.login.AgreementActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.BitmapUtil;
import com.norvizo.watchfield.util.BitmapUtils;
import com.norvizo.watchfield.util.FileUtils;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.PreferenceUtil;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.LoadingDialog;

import java.io.File;
import java.lang.ref.WeakReference;

public class FaceOpendoorActivity extends BaseActivity implements View.OnClickListener {
  private TextView titleView;
  private ImageView photoView;
  private Button submitButton;
  private TextView agreementView;
  private Handler handler;
  /**
   * Saved in onSaveInstanceState so the shot can still be found if the activity is recreated while
   * the camera runs.
   */
  private String photoPath;
  private File photoFile;

  /**
   * Starts as the existing photo URL from the "imgUrl" extra; a successful upload replaces it with
   * the new URL.
   */
  private String imageUrl;

  /**
   * Name of the cached file that the request-102 result reads.
   */
  private String fileName = "real0.jpg";
  /**
   * uploadFace sends this bitmap. showPhoto and the request-102 result assign it.
   */
  private Bitmap photo = null;

  private void showPhoto() {
    try {
      if (photoFile != null) {
        if (photoFile.exists()) {
          // Decodes a sample sized to the photo view's current width and height. Any failure is
          // caught and printed, and the view stays as it was.
          photo = BitmapUtils.decodeSampledBitmap(photoFile.getAbsolutePath(),
              photoView.getWidth(), photoView.getHeight());
          if (photo != null) {
            photoView.setImageBitmap(photo);
            photoView.setEnabled(true);
            photoView.setOnClickListener(this);

            // These two labels are the ones onClick treats as "upload"; which one shows depends on
            // whether a photo URL already exists.
            if (!FormatUtil.isBlank(imageUrl)) {
              submitButton.setText("修改照片");
            } else {
              submitButton.setText("保存照片");
            }
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void closePage() {
    finish();
  }

  /**
   * The progress dialog stays open across both requests. -5502, -5503, 5503 and a failed 5502
   * dismiss it.
   */
  private void uploadFace() {
    File contractFile = FileUtils.getContractFile(getApplicationContext(), fileName);
    BitmapFactory.decodeFile(contractFile.getAbsolutePath());
    progressDialog = LoadingDialog.show(this, getString(R.string.waiting_tip2), false, null);
    // Success arrives as 5502 with the uploaded URL and failure as -5502; the argument 1 is passed
    // through to the API as is.
    LookdoorApi.uploadFileBase64(5502, -5502,
        BitmapUtil.toBase64(photo), 1, getHandler());
  }

  private void submitFace() {
    // Binds the freshly uploaded URL; the reply arrives as 5503 or -5503.
    LookdoorApi.updateResidentOpenDoorImage(5503,
        -5503, imageUrl, getHandler());
  }

  @Override
  protected void initViews() {
    initListeners();
    photoView = findViewCompat(R.id.photo);
    submitButton = findViewCompat(R.id.submit);
    submitButton.setOnClickListener(this);

    agreementView = findViewCompat(R.id.agreement);
    agreementView.setOnClickListener(this);

    // With an existing photo, shows it over a default placeholder. It sets a label outside the two
    // upload labels, so submit opens the camera first.
    if (!FormatUtil.isBlank(imageUrl)) {
      submitButton.setText("拍照修改");
      ListUtils.loadImage(true, R.drawable.defaul_face_img, imageUrl, photoView);
    }
  }

  @Override
  protected void initListeners() {
    findViewCompat(R.id.reTitleApp).setOnClickListener(this);
    titleView = findViewCompat(R.id.titleApp);
    titleView.setText("激活人脸开门");
  }

  public Handler getHandler() {
    if (handler == null) {
      handler = new FaceHandler(this);
    }
    return handler;
  }

  public void requestCameraPermission() {
    // The camera starts only when storage permission is granted; a denial does nothing.
    checkStoragePermission(new PermissionCallback() {
      @Override
      public void onGranted() {
        capturePhoto();
      }

      @Override
      public void onDenied() {

      }
    });
  }

  public void capturePhoto() {
    takePhoto();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Cancelled or failed results are ignored, so any earlier photo and label stay.
    if(resultCode != RESULT_OK){
      return;
    }
    switch (requestCode) {
      case 3:
        // The camera wrote into photoFile, set by takePhoto or restored in onRestoreInstanceState.
        showPhoto();
        break;
      case 102:
        if (data != null) {
          String contentType = null;
          contentType = data.getStringExtra("contentType");
          if (!TextUtils.isEmpty(contentType)) {
            // Only the "general" content type is used. The contract file is decoded and scaled
            // with bounds of 1500 by 2000, then becomes the photo to upload.
            if("general".equals(contentType)){
              File contractFile = FileUtils.getContractFile(getApplicationContext(), fileName);
              String filePath = contractFile.getAbsolutePath();
              Log.d("filePath",filePath);
              Bitmap bp = BitmapUtil.scaleBitmap(BitmapUtil.decodeFile(filePath), 1500.0, 2000.0);
              photo = bp;
              photoView.setImageBitmap(bp);
              photoView.setEnabled(true);
              photoView.setOnClickListener(this);
              if (!FormatUtil.isBlank(imageUrl)) {
                submitButton.setText("修改照片");
              } else {
                submitButton.setText("保存照片");
              }

            }
          }
        }
        break;
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.reTitleApp:
        finish();
        break;
      case R.id.submit:
        // The button text doubles as state: after a photo is shown it uploads, and otherwise it
        // opens the camera.
        if(submitButton.getText().equals("保存照片")||submitButton.getText().equals("修改照片")){
          uploadFace();
        }else {
          requestCameraPermission();
        }
        break;
      case R.id.photo:
        requestCameraPermission();
        break;
      case R.id.agreement:
        // The agreement address comes from preferences and opens in AgreementActivity under the
        // activation title.
        String url = PreferenceUtil.getStringOrEmpty(this, "KEY_PRO_PRIVATE");
        AgreementActivity.start(this,getResources().getString(R.string.activate_title),url);
        break;
      default:
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.face_opendoor);
    imageUrl = getIntent().getStringExtra("imgUrl");

    initViews();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Clears the contract cache that the request-102 path reads from.
    FileUtils.clearContractCache(this);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    try {
      Log.i("UserInfoActivity", "拍摄异常，获取原来的path");
      // If no "Path" was saved, new File(null) throws; the catch leaves the photo view empty.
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

  public void takePhoto() {
    // Names each shot by the current time in milliseconds, so every capture gets a new file.
    photoPath = FileUtils.getPicturePath() + System.currentTimeMillis() + ".jpg";
    photoFile = new File(photoPath);
    Intent takePictureFromCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    // EXTRA_OUTPUT makes the camera write the full image to photoFile, which showPhoto reads when
    // request 3 returns.
    takePictureFromCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
    startActivityForResult(takePictureFromCameraIntent, 3);
  }

  static class FaceHandler extends Handler {
    private WeakReference<FaceOpendoorActivity> activityRef;

    public FaceHandler(FaceOpendoorActivity activity) {
      activityRef = new WeakReference<FaceOpendoorActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      FaceOpendoorActivity activity = activityRef.get();
      if (activity == null || activity.isFinishing()) {
        return;
      }
      // Read before the switch, so every message must carry both "code" and "message".
      String httpCode = msg.getData().get("code").toString();
      String info = msg.getData().get("message").toString();
      switch (msg.what) {
        case -5502:
          activity.dismissProgress();
          activity.showErrorToast(activity, httpCode, info, true);
          break;
        case -5503:
          activity.dismissProgress();
          activity.showErrorToast(activity, httpCode, info, true);
          break;
        // On 200 with a URL, the dialog stays open while submitFace runs; a 200 reply without a
        // URL only closes the dialog.
        case 5502: {
          // Photo uploaded, now bind the returned image url to the resident
          if (httpCode.equals("200")) {
            if (msg.obj != null) {
              LogUtils.logInfo("MainApplication", App.getGson().toJson(msg.obj));
              activity.imageUrl = (String) msg.obj;
              activity.submitFace();
            } else {
              activity.dismissProgress();
            }
          } else {
            activity.showErrorToast(activity, httpCode, info, true);
          }
          break;
        }
        case 5503:
          activity.dismissProgress();
          if (httpCode.equals("200")) {
            // Binding succeeded, so the screen closes.
            activity.closePage();
          } else {
            activity.showErrorToast(activity, httpCode, info, true);
          }
          break;
        default:
          // Any other message code shows a generic failure toast.
          ToastUtils.showShort(activity, activity.getString(R.string.http_fail));
          break;
      }
    }
  }
}
