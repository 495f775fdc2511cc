/*
 * Runs the self-registration identity check. Once both sides are photographed, it recognizes the
 * front and then the back, copying non-blank fields onto one registration object, and opens the
 * confirmation page with that object. A house code passed in by the caller is kept on the
 * registration. A successful result from the confirmation page closes this screen with RESULT_OK.
 */
package com.norvizo.watchfield.activity.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.ocr.sdk.model.IDCardResult;
import com.norvizo.drarivik.client.vo.hjapp.confirm.ResidentSelfRegistrationVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.IdCardPhotoActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.view.LoadingDialog;

/**
 * 身份认证入口：拍摄身份证正反面（front0.jpg/back0.jpg，IdentityConfirmActivity 从这里读取）并识别，
 * 识别结果交给 IdentityConfirmActivity 确认，再由 RealNameActivity 拍摄实名照片并提交。
 * 提交成功后以 RESULT_OK 返回调用方。
 */
public class CheckIdentityActivity extends IdCardPhotoActivity implements View.OnClickListener {

    /**
     * Kept for the whole screen, so values from an earlier attempt stay unless a later recognition
     * replaces them.
     */
    private ResidentSelfRegistrationVo resident = new ResidentSelfRegistrationVo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_identity);
        // The house failure page passes the house code it was refused for; other callers pass none.
        String houseCode = getIntent().getStringExtra(App.getInstance().getHelper().getHouseCodeKey());
        // A blank or missing code leaves the registration's house code untouched.
        if (!FormatUtil.isBlank(houseCode)) {
            resident.setHouseCode(houseCode);
        }
        initViews();
    }

    @Override
    protected void initViews() {
        // initIdCardViews comes after setContentView, so the side views exist when they are looked
        // up.
        super.initViews();
        initListeners();
        initIdCardViews();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        findViewCompat(R.id.ib_title_back).setOnClickListener(this);
        TextView titleView = (TextView) findViewCompat(R.id.text_title);
        titleView.setText("身份认证");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ib_title_back) {
            finish();
        }
    }

    /**
     * 1001 is the confirmation page, which answers OK once RealNameActivity has submitted the
     * registration.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera results are handled by the base call above; only an OK from request 1001 ends
        // this screen.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, new Intent());
            finish();
        }
    }

    /**
     * 识别正面，成功后接着识别背面，再进入确认页
     */
    public void saveRecognizeAction(View view) {
        // Stops repeated taps, and refuses to recognize until both placeholders are hidden.
        if (!isNotFastClick() || !checkIdCardTaken()) {
            return;
        }
        // Closes any earlier dialog so only one is shown; it stays open through both recognitions.
        dismissProgress();
        progressDialog = LoadingDialog.show(this, getString(R.string.identify_progress), true, null);
        recognizeIdCard("front");
    }

    /**
     * Only non-blank words are copied onto the registration.
     */
    @Override
    protected void onIdCardRecognized(String idCardSide, IDCardResult result) {
        // The progress dialog is left open between the front and back steps; only the back branch
        // closes it.
        if ("front".equals(idCardSide)) {
            if (words(result.getName()) != null) resident.setResidentName(words(result.getName()));
            if (words(result.getAddress()) != null) resident.setHouseregisteraddress(words(result.getAddress()));
            if (words(result.getIdNumber()) != null) resident.setCertificateno(words(result.getIdNumber()));
            if (words(result.getGender()) != null) resident.setGenderName(words(result.getGender()));
            if (words(result.getEthnic()) != null) resident.setNationName(words(result.getEthnic()));
            // Chains the back recognition. An error there closes the dialog, and the confirm page
            // is not opened.
            recognizeIdCard("back");
        } else {
            dismissProgress();
            if (words(result.getIssueAuthority()) != null) resident.setIssuingAuthority(words(result.getIssueAuthority()));
            if (words(result.getSignDate()) != null)
                resident.setIdentificationStDate(FormatUtil.parseDate(words(result.getSignDate()), "yyyyMMdd"));
            if (words(result.getExpiryDate()) != null)
                resident.setIdentificationEdDate(FormatUtil.parseDate(words(result.getExpiryDate()), "yyyyMMdd"));
            gotoConfirmPage();
        }
    }

    private void gotoConfirmPage() {
        // Logs the whole registration as JSON at debug level before handing it on.
        LogUtils.logDebug("CheckIdentityActivity", App.getGson().toJson(resident));
        Intent intent = new Intent(this, IdentityConfirmActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("bean", resident);
        intent.putExtras(bundle);
        // Request code 1001 is matched in onActivityResult.
        startActivityForResult(intent, 1001);
    }
}
