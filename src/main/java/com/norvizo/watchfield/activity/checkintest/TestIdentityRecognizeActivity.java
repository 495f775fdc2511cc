/*
 * Collects photos of both sides of an identity card, reads them with the Baidu OCR SDK and hands
 * the filled record to the confirm screen. Tapping a card side stores that side in frontSide, asks
 * for camera permission and opens the SDK camera. The camera's result (request 102) decodes the
 * fixed file for that side and hides its placeholder. The placeholders' visibility is the only
 * record of which sides are taken. saveRecognizeAction checks them and starts recognition on the
 * front; fillFrontFields then starts the back, and fillBackFields opens the confirm screen
 * (request 101), whose returned record is passed back to this activity's caller.
 */
package com.norvizo.watchfield.activity.checkintest;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.sdk.model.WordSimple;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.norvizo.drarivik.client.vo.hjapp.confirm.ResidentSelfRegistrationVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.FileUtils;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.PermissionsChecker;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.LoadingDialog;

import java.io.File;

/**
 * 调取相机
 */
public class TestIdentityRecognizeActivity extends BaseActivity implements View.OnClickListener {

    //是否已保存身份证正反面照
    private boolean hasSavedImages = false;
    //拍摄图片状态
    private boolean frontSide = true;
    //正面身份证识别图片名称
    private String frontFileName = "front0.jpg";
    //背面身份证识别图片名称
    private String backFileName = "back0.jpg";
    //正面、背面照片imageView
    private ImageView frontImage, backImage;
    private TextView titleText;

    /**
     * Stays visible until a photo for that side is captured; saveRecognizeAction reads this
     * visibility to decide whether recognition may start.
     */
    private View frontPlaceholder;
    private View backPlaceholder;
    /**
     * Record passed in under "bean". OCR results are written into it, and it is replaced by the
     * record the confirm screen returns.
     */
    private ResidentSelfRegistrationVo residentVo;

    @Override
    protected void initViews() {
        super.initViews();
        initListeners();
        frontImage = (ImageView) findViewCompat(R.id.img_front);
        backImage = (ImageView) findViewCompat(R.id.img_id_back);


        frontPlaceholder = this.findViewCompat(R.id.view_front_placeholder);
        backPlaceholder = this.findViewCompat(R.id.view_back_placeholder);

        // Set from the "isHaveImage" extra. The photos are read from the same fixed file names the
        // camera writes to, so both files must already exist for the previews to show.
        if (hasSavedImages) {

            String filePath = FileUtils.getContractFile(getApplicationContext(), frontFileName).getAbsolutePath();
            LogUtils.logInfo("filePath", filePath);
            frontImage.setImageBitmap(BitmapFactory.decodeFile(filePath));
            frontPlaceholder.setVisibility(View.GONE);

            String backPath = FileUtils.getContractFile(getApplicationContext(), backFileName).getAbsolutePath();
            LogUtils.logInfo("filePath", backPath);
            backImage.setImageBitmap(BitmapFactory.decodeFile(backPath));
            backPlaceholder.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        findViewCompat(R.id.img_back).setOnClickListener(this);
        titleText = (TextView) findViewCompat(R.id.title_text);
        titleText.setText("身份识别");
    }

    /**
     * Any view other than the two layouts leaves frontSide unchanged, so the side chosen last is
     * opened again. frontSide is read later inside the permission callback, so it must be set
     * before the check starts.
     */
    public void gotoImageAction(View view) {
        switch (view.getId()) {
            case R.id.layout_front:
                frontSide = true;
                break;
            case R.id.layout_back:
                frontSide = false;
                break;
        }
        checkCameraPermission(new PermissionCallback() {
            @Override
            public void onGranted() {
                if (frontSide) {
                    launchFrontCamera();
                } else {
                    launchBackCamera();
                }
            }

            // Denial does nothing, so the placeholders stay visible and saveRecognizeAction keeps
            // refusing to start.
            @Override
            public void onDenied() {
            }
        });
    }

    /**
     * The confirm screen receives the OCR-filled record under "bean". On RESULT_OK it returns an
     * edited record, which is handled under request 101 in onActivityResult.
     */
    public void launchConfirmActivity() {
        Intent intent = new Intent(this, TestCheckinIdentityConfirmActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("bean", residentVo);
        intent.putExtras(b);

        startActivityForResult(intent, 101);
    }

    /**
     * Both camera launches use request 102, and the result is told apart by the "contentType"
     * extra it returns ("IDCardFront" or "IDCardBack"). Each side writes to a fixed file name, so
     * a retake overwrites the earlier photo.
     */
    private void launchFrontCamera() {
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("outputFilePath", FileUtils.getContractFile(getApplication(), frontFileName).getAbsolutePath());
        intent.putExtra("contentType", "IDCardFront");
        intent.putExtra("screenOrientation", 0);
        startActivityForResult(intent, 102);
    }

    /**
     * Mirrors launchFrontCamera but writes to the back file; the shared request code makes the
     * content type the only way to tell the two results apart.
     */
    private void launchBackCamera() {
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("outputFilePath", FileUtils.getContractFile(getApplication(), backFileName).getAbsolutePath());
        intent.putExtra("contentType", "IDCardBack");
        intent.putExtra("screenOrientation", 0);
        startActivityForResult(intent, 102);
    }

    /**
     * Initializes the shared OCR instance from the key pair. The token delivered to the callback
     * is not kept here, and a failure is only printed and logged, so the screen still opens.
     */
    private void initOcrAccessToken() {

        OCR.getInstance().initAccessTokenWithAkSk(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken accessToken) {
                accessToken.getAccessToken();
            }

            @Override
            public void onError(OCRError error) {
                error.printStackTrace();

                LogUtils.logError("AK，SK方式获取token失败", error.getMessage());
            }
        }, getApplicationContext(), "YOUR_OCR_API_KEY", "YOUR_OCR_SECRET_KEY");

    }

    /**
     * Returns the record to the caller under "bean" with RESULT_OK and closes this activity, which
     * ends the flow.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putSerializable("bean", residentVo);
        intent.putExtras(b);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled camera or confirm screen is ignored, so that side keeps its placeholder and
        // the caller receives nothing yet.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 101:
                if (data != null) {
                    Bundle extras = data.getExtras();
                    // The record returned by the confirm screen replaces the local one before it
                    // is passed up to the caller.
                    residentVo = (ResidentSelfRegistrationVo) extras.get("bean");
                    finishWithResult();

                }
                break;
            case 102:
                if (data != null) {
                    String contentType = data.getStringExtra("contentType");
                    // An empty or unknown content type changes nothing.
                    if (!TextUtils.isEmpty(contentType)) {
                        if ("IDCardFront".equals(contentType)) {
                            String filePath = FileUtils.getContractFile(getApplicationContext(), frontFileName).getAbsolutePath();
                            LogUtils.logInfo("filePath", filePath);
                            frontImage.setImageBitmap(BitmapFactory.decodeFile(filePath));
                            frontPlaceholder.setVisibility(View.GONE);
                        } else if ("IDCardBack".equals(contentType)) {
                            String filePath = FileUtils.getContractFile(getApplicationContext(), backFileName).getAbsolutePath();
                            LogUtils.logInfo("filePath", filePath);
                            backImage.setImageBitmap(BitmapFactory.decodeFile(filePath));
                            backPlaceholder.setVisibility(View.GONE);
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
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_activity_identity_recognize);

        PermissionsChecker mPermissionsChecker = new PermissionsChecker(this);
        hasSavedImages = getIntent().getBooleanExtra("isHaveImage", false);
        residentVo = (ResidentSelfRegistrationVo) getIntent().getSerializableExtra("bean");

        initOcrAccessToken();

        initViews();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any loading dialog still showing, for example when the user leaves during
        // recognition, before the OCR instance is released.
        dismissProgress();
        // 释放内存资源
        OCR.getInstance().release();
    }

    /**
     * idCardSide is "front" or "back" and selects both the SDK side and the fill method that runs.
     * Only the front call passes true, so one dialog stays up across both requests.
     */
    private void recognizeIdCard(final String idCardSide, String filePath, boolean isShowProgressDialog) {
        Log.d("recIDCard", idCardSide + "   " + filePath);
        if (isShowProgressDialog == true) {
            dismissProgress();
            progressDialog = LoadingDialog.show(this, getString(R.string.loading), true, null);
        }

        IDCardParams param = new IDCardParams();
        param.setImageFile(new File(filePath));
        // 设置身份证正反面
        param.setIdCardSide(idCardSide);
        // 设置方向检测
        param.setDetectDirection(true);
        OCR.getInstance().recognizeIDCard(param, new OnResultListener<IDCardResult>() {
            @Override
            public void onResult(IDCardResult result) {
                // After a front success the dialog is left open because fillFrontFields
                // immediately starts the back request. A back success, a null result and an error
                // all dismiss it.
                if (result != null) {
                    LogUtils.logDebug("onResult", App.getGson().toJson(result));
                    // 识别成功回调，身份证识别
                    if ("front".equals(idCardSide)) {
                        //填充数据
                        fillFrontFields(result);
                    } else {
                        dismissProgress();
                        //填充数据
                        fillBackFields(result);
                    }
                } else {
                    dismissProgress();
                    Log.i("onResult", idCardSide + "  识别信息为空");
                    ToastUtils.showShort(TestIdentityRecognizeActivity.this, "识别失败，请重试");
                }
            }

            @Override
            public void onError(OCRError error) {
                dismissProgress();
                Log.i("onError", error.getMessage());
                ToastUtils.showShort(TestIdentityRecognizeActivity.this, "识别失败，请重试");
            }
        });
    }

    /**
     * 填充基本信息
     */
    private void fillFrontFields(IDCardResult result) {
        // A null result returns before the back request is started, so the chain stops there.
        if (result == null)
            return;

        //姓名
        WordSimple word = result.getName();
        // A field is copied only when it was recognized and is not blank, so any value already in
        // the record is kept for a field the OCR did not read.
        if (word != null && !FormatUtil.isBlank(word.getWords()))
            residentVo.setResidentName(word.getWords() + "");
        //地址
        word = result.getAddress();
        if (word != null && !FormatUtil.isBlank(word.getWords()))
            residentVo.setHouseregisteraddress(word.getWords() + "");
        //身份证号
        word = result.getIdNumber();
        if (word != null && !FormatUtil.isBlank(word.getWords()))
            residentVo.setCertificateno(word.getWords() + "");
        //性别
        word = result.getGender();
        if (word != null && !FormatUtil.isBlank(word.getWords()))
            residentVo.setGenderName((word.getWords() + ""));
        //民族
        word = result.getEthnic();
        if (word != null && !FormatUtil.isBlank(word.getWords()))
            residentVo.setNationName(word.getWords() + "");

        //开始识别背面照片
        recognizeIdCard("back", FileUtils.getContractFile(getApplicationContext(), backFileName).getAbsolutePath(), false);
    }

    /**
     * 填充证件信息
     */
    private void fillBackFields(IDCardResult result) {
        if (result == null)
            return;
        //签发机关
        WordSimple word = result.getIssueAuthority();
        if (word != null && !FormatUtil.isBlank(word.getWords()))
            residentVo.setIssuingAuthority(word.getWords() + "");
        //签发日期
        word = result.getSignDate();
        // Dates are parsed with the pattern yyyyMMdd, which means eight digits: a four-digit year,
        // a two-digit month and a two-digit day with no separators.
        if (word != null && !FormatUtil.isBlank(word.getWords()))
            residentVo.setIdentificationStDate(FormatUtil.parseDate(word.getWords() + "", "yyyyMMdd"));
        //失效日期
        word = result.getExpiryDate();
        if (word != null && !FormatUtil.isBlank(word.getWords()))
            residentVo.setIdentificationEdDate(FormatUtil.parseDate(word.getWords() + "", "yyyyMMdd"));

         // Reached only after both OCR requests have returned a result, so the confirm screen
         // opens once for each save.
         launchConfirmActivity();
    }

    public void saveRecognizeAction(View view) {

        // The front is checked first, so when neither side has been taken the prompt for the front
        // is shown.
        if (frontPlaceholder.getVisibility() == View.VISIBLE) {
            ToastUtils.showShort(this, "请拍摄身份证正面照");
        } else if (backPlaceholder.getVisibility() == View.VISIBLE) {
            ToastUtils.showShort(this, "请拍摄身份证背面照");
        } else {
            recognizeIdCard("front", FileUtils.getContractFile(getApplicationContext(), frontFileName).getAbsolutePath(), true);
        }
    }
}
