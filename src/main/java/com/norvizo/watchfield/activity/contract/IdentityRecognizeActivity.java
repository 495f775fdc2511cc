/*
 * Collects a tenant's details from an ID card. Taking the front photo starts recognition, whose
 * non-empty fields overwrite name, ID number and address in the form; the back is only shown. On
 * save, both photos must be present and the form must pass validation before the tenant object is
 * returned to the caller as RESULT_OK.
 */
package com.norvizo.watchfield.activity.contract;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.ocr.sdk.model.IDCardResult;
import com.norvizo.drarivik.client.vo.hjapp.resident.ResidentBaseInfoVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.IdCardPhotoActivity;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.LoadingDialog;

import java.io.Serializable;

/**
 * 租客身份识别：拍摄身份证正反面，识别正面信息填入表单，确认后以 "TenementInfo" 返回。
 * 照片存于合约缓存中调用方给出的 "frontPath"/"backPath"；"isHaveImage" 为 true 时重新载入并识别这两张照片。
 */
public class IdentityRecognizeActivity extends IdCardPhotoActivity implements View.OnClickListener {
    protected TextView titleView;
    private EditText nameEdit;
    private EditText idNumberEdit;
    private EditText addressEdit;
    private EditText phoneEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tenement_identity_recognize);
        // Replaces the default file names before any capture or display, so photos are written to
        // and read from the caller's files.
        frontFileName = getIntent().getStringExtra("frontPath");
        backFileName = getIntent().getStringExtra("backPath");
        // Views must exist before showSide runs below.
        initViews();
        // Editing an entry: its photos are still in the cache, so they are shown and read again.
        if (getIntent().getBooleanExtra("isHaveImage", false)) {
            showSide(true);
            showSide(false);
            // Only the front is recognized again, matching what a fresh front capture does.
            onIdCardTaken(true);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        initListeners();
        initIdCardViews();
        nameEdit = (EditText) findViewCompat(R.id.et_name);
        idNumberEdit = (EditText) findViewCompat(R.id.et_id_number);
        addressEdit = (EditText) findViewCompat(R.id.et_address);
        phoneEdit = (EditText) findViewCompat(R.id.et_phone);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        findViewCompat(R.id.iv_back).setOnClickListener(this);
        titleView = (TextView) findViewCompat(R.id.tv_title);
        titleView.setText("租客信息");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    /**
     * 拍摄正面后识别，非空字段填入表单
     */
    @Override
    protected void onIdCardTaken(boolean front) {
        // A back capture only updates the image; nothing is read from it.
        if (front) {
            // Closes any earlier dialog before showing a new one, so a second front photo taken
            // during recognition still leaves just one dialog.
            dismissProgress();
            progressDialog = LoadingDialog.show(this, getString(R.string.identify_progress), true, null);
            recognizeIdCard("front");
        }
    }

    @Override
    protected void onIdCardRecognized(String idCardSide, IDCardResult result) {
        // The base class leaves the dialog open on success, so it is closed here.
        dismissProgress();
        // Empty results leave the field as it is, so typed text survives a poor scan.
        fillWord(nameEdit, words(result.getName()));
        fillWord(idNumberEdit, words(result.getIdNumber()));
        fillWord(addressEdit, words(result.getAddress()));
    }

    private void fillWord(EditText edit, String word) {
        if (word != null) {
            edit.setText(word);
        }
    }

    /**
     * 校验照片和表单，返回 "TenementInfo"
     */
    public void saveRecognizeAction(View view) {
        // Fast taps and missing photos stop the save before any field is read.
        if (!isNotFastClick() || !checkIdCardTaken()) {
            return;
        }
        String name = nameEdit.getText().toString().trim();
        String idNumber = idNumberEdit.getText().toString().trim();
        String address = addressEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        // Checks run in order and only the first failure is shown. For example, a blank name with
        // a bad phone number reports just the name.
        if (FormatUtil.isBlank(name)) {
            ToastUtils.showShort(this, "请输入姓名");
        } else if (!FormatUtil.isIdCard(idNumber)) {
            ToastUtils.showShort(this, "请输入正确的身份证号码");
        } else if (FormatUtil.isBlank(address)) {
            ToastUtils.showShort(this, "请输入户籍地址");
        } else if (!FormatUtil.isMobile(phone)) {
            ToastUtils.showShort(this, "请填写正确的手机号码");
        } else {
            Intent intent = new Intent();
            // The result is stored as a Serializable extra under TenementInfo.
            intent.putExtra("TenementInfo", buildTenementInfo(name, idNumber, address, phone));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * 合约租客以 ResidentBaseInfoVo 返回
     */
    protected Serializable buildTenementInfo(String name, String idNumber, String address, String phone) {
        ResidentBaseInfoVo tenement = new ResidentBaseInfoVo();
        tenement.setResidentname(name);
        tenement.setCertificateno(idNumber);
        tenement.setHouseregisteraddress(address);
        tenement.setTelmobile(phone);
        return tenement;
    }
}
