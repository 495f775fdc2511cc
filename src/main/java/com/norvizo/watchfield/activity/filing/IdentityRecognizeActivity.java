/*
 * Reuses the contract-flow identity screen for filing and adds a handwritten signature. After the
 * parent's initViews, it retitles the page for landlord or tenant, shows the signature area and
 * loads any signature passed in. Tapping the signature opens SignatureActivity with request code
 * 1001, and a returned "signUrl" replaces signPicPath and reloads the preview. buildTenementInfo
 * then packs the recognised fields and the current signPicPath into a BackupPerson, so the latest
 * signature is the one returned.
 */
package com.norvizo.watchfield.activity.filing;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.norvizo.drarivik.client.vo.hjapp.filing.BackupPerson;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.contract.SignatureActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.LookdoorApi;

import java.io.Serializable;

/**
 * 备案人员身份识别：与合约的租客识别相同，另有本人手写签名（"signPicPath"），结果以 BackupPerson 返回。
 * "isLandlord" 为 true 时录入的是房东。
 */
public class IdentityRecognizeActivity extends com.norvizo.watchfield.activity.contract.IdentityRecognizeActivity {

    private ImageView signatureImage;
    /**
     * Server-relative path; starts as the "signPicPath" extra and is replaced by each successful
     * signature capture, so it is null if neither supplied one.
     */
    private String signPicPath;

    @Override
    protected void initViews() {
        super.initViews();
        // titleView belongs to the parent; setting it after super.initViews makes this title the
        // one shown.
        titleView.setText(getIntent().getBooleanExtra("isLandlord", false) ? "房东信息" : "租客信息");
        findViewCompat(R.id.signature_layout).setVisibility(View.VISIBLE);
        signatureImage = (ImageView) findViewCompat(R.id.signature);
        signatureImage.setOnClickListener(this);
        signPicPath = getIntent().getStringExtra("signPicPath");
        if (!FormatUtil.isBlank(signPicPath)) {
            App.getInstance().loadImage(this, LookdoorApi.apiBaseUrl + signPicPath, signatureImage);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.signature) {
            startActivityForResult(new Intent(this, SignatureActivity.class), 1001);
        } else {
            // Every other view goes to the parent, so its own buttons keep working.
            super.onClick(v);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or missing data leaves the earlier signature path and image in
        // place.
        if (requestCode == 1001 && resultCode == RESULT_OK && data != null) {
            signPicPath = data.getStringExtra("signUrl");
            App.getInstance().loadImage(this, LookdoorApi.apiBaseUrl + signPicPath, signatureImage);
        }
    }

    @Override
    protected Serializable buildTenementInfo(String name, String idNumber, String address, String phone) {
        BackupPerson person = new BackupPerson();
        person.setName(name);
        person.setCertificateNo(idNumber);
        person.setAddress(address);
        person.setPhoneNumber(phone);
        // Copies the path current at build time.
        person.setSignaturePath(signPicPath);
        return person;
    }
}
