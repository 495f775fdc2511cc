/*
 * Takes photos of both sides of an ID card, reads their fields with the Baidu OCR SDK into the
 * ResidentSelfRegistrationVo passed in as "bean", and hands the result back to the caller. Tapping
 * either side opens the OCR camera after a storage permission check; each photo is written to a
 * fixed file and shown once the camera returns. saveRecognizeAction starts a chain: the front is
 * recognized, fillFrontInfo stores its fields and starts the back, and fillBackInfo stores the
 * back fields and opens the confirmation screen, whose returned record goes to the caller. Whether
 * a side has been photographed is read from its placeholder's visibility.
 */
package com.norvizo.watchfield.activity.checkin;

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

public class IdentityRecognizeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set in gotoImageAction and read later in the permission callback to choose which camera to
     * start.
     */
    private boolean frontSideSelected = true;
    private ImageView frontImage;
    private ImageView backImage;
    private View frontPlaceholder;
    private View backPlaceholder;
    private ResidentSelfRegistrationVo residentInfo;
    /**
     * The file names are fixed, so each new capture of a side overwrites the previous file, and a
     * later visit with isHaveImage reloads the same files.
     */
    private String frontFileName = "front0.jpg";
    private String backFileName = "back0.jpg";
    /**
     * Set from the "isHaveImage" extra. When true, initViews shows the saved photos and hides both
     * placeholders, so recognition can start without retaking them.
     */
    private boolean haveImage = false;

    private TextView titleView;

    /**
     * Both camera starts use request code 102. onActivityResult tells front from back by the
     * contentType extra the camera returns, not by the request code.
     */
    private void startBackCamera() {
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("outputFilePath", FileUtils.getContractFile(getApplication(), backFileName).getAbsolutePath());
        intent.putExtra("contentType", "IDCardBack");
        intent.putExtra("screenOrientation", 0);
        startActivityForResult(intent, 102);
    }

    private void startFrontCamera() {
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("outputFilePath", FileUtils.getContractFile(getApplication(), frontFileName).getAbsolutePath());
        intent.putExtra("contentType", "IDCardFront");
        intent.putExtra("screenOrientation", 0);
        startActivityForResult(intent, 102);
    }

    private void initOcr() {
        OCR.getInstance().initAccessTokenWithAkSk(new OnResultListener<AccessToken>() {
            public void onResult(AccessToken accessToken) {
                accessToken.getAccessToken();
            }

            public void onError(OCRError oCRError) {
                oCRError.printStackTrace();
                LogUtils.logError("AK，SK方式获取token失败", oCRError.getMessage());
            }
        }, getApplicationContext(), "YOUR_OCR_API_KEY", "YOUR_OCR_SECRET_KEY");
    }

    private void returnResult() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("bean", residentInfo);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        findViewCompat(R.id.iv_back).setOnClickListener(this);
        titleView = (TextView) findViewCompat(R.id.tv_title);
        titleView.setText("身份识别");
    }

    /**
     * A tap on the first frame selects the front, and a tap on the second selects the back; any
     * other view keeps the previous side. The camera opens only if storage permission is granted,
     * and a denial does nothing.
     */
    public void gotoImageAction(View view) {
        int id = view.getId();
        if (id != R.id.fl_side2) {
            if (id == R.id.fl_side1) {
                frontSideSelected = true;
            }
        } else {
            frontSideSelected = false;
        }
        checkStoragePermission(new BaseActivity.PermissionCallback() {
            @Override
            public void onGranted() {
                if (frontSideSelected) {
                    startFrontCamera();
                } else {
                    startBackCamera();
                }
            }

            @Override
            public void onDenied() {
            }
        });
    }

    /**
     * Request code 101 marks the confirmation screen; its RESULT_OK reply is what finishes this
     * screen.
     */
    public void gotoConfirmPage() {
        Intent intent = new Intent(this, CheckinIdentityConfirmActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("bean", residentInfo);
        intent.putExtras(bundle);
        startActivityForResult(intent, 101);
    }

    /**
     * Any non-OK result, such as a cancelled camera, is ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode != 101) {
            if (requestCode == 102 && intent != null) {
                String stringExtra = intent.getStringExtra("contentType");
                if (!TextUtils.isEmpty(stringExtra)) {
                    // The image is decoded from the same fixed path the camera was told to write.
                    // Hiding the placeholder is what lets saveRecognizeAction accept this side.
                    if ("IDCardFront".equals(stringExtra)) {
                        String absolutePath = FileUtils.getContractFile(getApplicationContext(), frontFileName).getAbsolutePath();
                        LogUtils.logInfo("filePath", absolutePath);
                        frontImage.setImageBitmap(BitmapFactory.decodeFile(absolutePath));
                        frontPlaceholder.setVisibility(View.GONE);
                    } else if ("IDCardBack".equals(stringExtra)) {
                        String absolutePath2 = FileUtils.getContractFile(getApplicationContext(), backFileName).getAbsolutePath();
                        LogUtils.logInfo("filePath", absolutePath2);
                        backImage.setImageBitmap(BitmapFactory.decodeFile(absolutePath2));
                        backPlaceholder.setVisibility(View.GONE);
                    }
                }
            }
        } else if (intent != null) {
            // The record edited on the confirmation screen replaces residentInfo and goes straight
            // back to this screen's caller.
            residentInfo = (ResidentSelfRegistrationVo) intent.getExtras().get("bean");
            returnResult();
        }
    }

    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            finish();
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_confirm_identity_image);
        new PermissionsChecker(this);
        this.haveImage = getIntent().getBooleanExtra("isHaveImage", false);
        // The caller must pass the record as "bean", because the fill methods write the recognized
        // fields into it.
        residentInfo = (ResidentSelfRegistrationVo) getIntent().getSerializableExtra("bean");
        // initOcr starts an asynchronous token request, and a failure is only logged.
        initOcr();
        initViews();
    }

    protected void onDestroy() {
        super.onDestroy();
        dismissProgress();
        // Closes any open progress dialog and releases the OCR SDK instance set up in initOcr.
        OCR.getInstance().release();
    }

    public void saveRecognizeAction(View view) {
        // The value 0 is View.VISIBLE, so a placeholder that is still showing means that side has
        // no photo yet; the front is checked before the back. Recognition starts, on the front and
        // with a progress dialog, only when both photos exist.
        if (frontPlaceholder.getVisibility() == 0) {
            ToastUtils.showShort(this, "请拍摄身份证正面照");
        } else if (backPlaceholder.getVisibility() == 0) {
            ToastUtils.showShort(this, "请拍摄身份证背面照");
        } else {
            recognizeIdCard("front", FileUtils.getContractFile(getApplicationContext(), frontFileName).getAbsolutePath(), true);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        initListeners();
        frontImage = (ImageView) findViewCompat(R.id.iv_side1);
        backImage = (ImageView) findViewCompat(R.id.iv_side2);
        frontPlaceholder = findViewCompat(R.id.side1_placeholder);
        backPlaceholder = findViewCompat(R.id.side2_placeholder);

        if (haveImage) {
            String absolutePath = FileUtils.getContractFile(getApplicationContext(), frontFileName).getAbsolutePath();
            LogUtils.logInfo("filePath", absolutePath);
            frontImage.setImageBitmap(BitmapFactory.decodeFile(absolutePath));
            frontPlaceholder.setVisibility(View.GONE);

            String absolutePath2 = FileUtils.getContractFile(getApplicationContext(), backFileName).getAbsolutePath();
            LogUtils.logInfo("filePath", absolutePath2);
            backImage.setImageBitmap(BitmapFactory.decodeFile(absolutePath2));
            backPlaceholder.setVisibility(View.GONE);
        }

    }

    /**
     * 识别身份证
     *
     * @param idCardSide   身份证正反面
     * @param filePath     图片路径
     * @param showProgress 是否展示识别进度框
     */
    private void recognizeIdCard(final String idCardSide, String filePath, boolean showProgress) {
        Log.d("recIDCard", idCardSide+"   "+filePath);
        // Only the front call shows the dialog. The back call passes false, so the dialog opened
        // for the front stays up until the back result or an error closes it.
        if (showProgress) {
            dismissProgress();
            progressDialog = LoadingDialog.show(this, getString(R.string.identify_progress), true, null);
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
                if (result != null) {
                    LogUtils.logDebug("onResult", App.getGson().toJson(result));
                    // A front result does not close the dialog, because fillFrontInfo goes on to
                    // recognize the back. A back result closes it and fills in the remaining
                    // fields. A null result or an error at either step stops the chain with a
                    // toast.
                    if (idCardSide.equals("front")){
                        fillFrontInfo(result);
                    }else{
                        dismissProgress();
                        fillBackInfo(result);
                    }
                } else {
                    dismissProgress();
                    Log.i("onResult", idCardSide+"  "+"识别信息为空");
                    ToastUtils.showShort(IdentityRecognizeActivity.this, "识别失败，请重试");
                }
            }

            @Override
            public void onError(OCRError error) {
                dismissProgress();
                Log.i("onError", error.getMessage());
                ToastUtils.showShort(IdentityRecognizeActivity.this, "识别失败，请重试");
            }
        });
    }



    /**
     * 填写身份证正面信息
     *
     * @param result IDCardResult
     */
    private void fillFrontInfo(IDCardResult result) {
        // Each field is copied only when it was recognized and is not blank, so values already in
        // the record stay when OCR misses a field.
        if (result != null) {
            // 姓名
            WordSimple nameWord = result.getName();
            if (nameWord != null && !FormatUtil.isBlank(nameWord.getWords())) {
                residentInfo.setResidentName("" + nameWord.getWords());
            }
            // 住址
            WordSimple home = result.getAddress();
            if (home != null && !FormatUtil.isBlank(home.getWords())) {
                residentInfo.setHouseregisteraddress("" + home.getWords());
            }
            // 证件号码
            WordSimple idNmber = result.getIdNumber();
            if (idNmber != null && !FormatUtil.isBlank(idNmber.getWords())) {
                residentInfo.setCertificateno("" + idNmber.getWords());
            }
            // 性别
            WordSimple sex = result.getGender();
            if (sex != null && !FormatUtil.isBlank(sex.getWords())) {
                String genderName = "" + sex.getWords();
                residentInfo.setGenderName(genderName);
            }
            // 民族
            WordSimple nationWord = result.getEthnic();
            if (nationWord != null && !FormatUtil.isBlank(nationWord.getWords())) {
                residentInfo.setNationName("" + nationWord.getWords());
            }

            // Recognizing the back from here chains the two steps, so the back is read only after
            // a non-null front result.
            recognizeIdCard("back", FileUtils.getContractFile(getApplicationContext(), backFileName).getAbsolutePath(), false);
        }
    }

    /**
     * 填写身份证背面信息
     *
     * @param result IDCardResult
     */
    private void fillBackInfo(IDCardResult result) {
        if (result != null) {
            WordSimple office = result.getIssueAuthority();
            if (office != null && !FormatUtil.isBlank(office.getWords())) {
                residentInfo.setIssuingAuthority("" + office.getWords());
            }
            // Both dates are parsed with the pattern yyyyMMdd, which expects eight digits of year,
            // month and day run together.
            WordSimple validity = result.getSignDate();
            if (validity != null && !FormatUtil.isBlank(validity.getWords())) {
                String dateStr = "" + validity.getWords();
                residentInfo.setIdentificationStDate(FormatUtil.parseDate(dateStr, "yyyyMMdd"));
            }
            WordSimple expirationDate = result.getExpiryDate();
            if (expirationDate != null && !FormatUtil.isBlank(expirationDate.getWords())) {
                String dateStr = "" + expirationDate.getWords();
                residentInfo.setIdentificationEdDate(FormatUtil.parseDate(dateStr, "yyyyMMdd"));
            }

            // The confirmation screen opens only after the back has been read, when residentInfo
            // holds the fields of both sides.
            gotoConfirmPage();
        }
    }
}
