/*
 * Shows an identity record that has already been submitted, passed in under the "residentVo"
 * extra. onCreate sets the layout, reads the record and then calls initViews. initViews wires the
 * title and back button through initListeners and then picks one of two panels by the record's
 * check flag. A flag of 2 shows the name and the masked certificate number; any other flag shows
 * the three stored photos.
 */
package com.norvizo.watchfield.activity.checkintest;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.confirm.ResidentSelfRegistrationVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.ListUtils;

/**
 * 查看 已提交信息
 */
public class TestIdentityCertifiedActivity extends BaseActivity implements View.OnClickListener {

    private View pendingLayout, submittedLayout;

    private TextView nameText, numberText, titleText;

    private ImageView frontImage, backImage, portraitImage;

    private ResidentSelfRegistrationVo residentVo;

    /**
     * initListeners must run first because it assigns titleText, which the else branch then
     * overwrites with "已提交".
     */
    @Override
    protected void initViews() {
        super.initViews();
        initListeners();
        pendingLayout = findViewCompat(R.id.pending_layout);
        submittedLayout = findViewCompat(R.id.submitted_layout);
        nameText = (TextView) findViewCompat(R.id.name);
        numberText = (TextView) findViewCompat(R.id.number);
        frontImage = (ImageView) findViewCompat(R.id.front_img);
        backImage = (ImageView) findViewCompat(R.id.back_img);
        portraitImage = (ImageView) findViewCompat(R.id.portrait_img);
        // Because the comparison starts from the Integer side, any flag other than 2, including a
        // missing one, takes the stored-photos branch.
        if (new Integer(2).equals(residentVo.getCheckFlag())) {
            pendingLayout.setVisibility(View.VISIBLE);
            submittedLayout.setVisibility(View.GONE);
            nameText.setText(residentVo.getResidentName());
            numberText.setText(FormatUtil.maskCardNumber(residentVo.getCertificateno()));
        } else {
            titleText.setText("已提交");
            pendingLayout.setVisibility(View.GONE);
            submittedLayout.setVisibility(View.VISIBLE);
            // Each photo URL is paired with its own drawable resource, and false is passed as the
            // first argument for all three images.
            ListUtils.loadImage(false, R.drawable.ic_image, residentVo.getFrontPicUrl(), frontImage);
            ListUtils.loadImage(false, R.drawable.ic_image_back, residentVo.getBackPicUrl(), backImage);
            ListUtils.loadImage(false, R.drawable.icon_checkin_avatar, residentVo.getRealPhotoPic(), portraitImage);
        }

    }

    @Override
    protected void initListeners() {
        super.initListeners();
        titleText = (TextView) findViewCompat(R.id.title_text);
        titleText.setText("身份认证");
        findViewCompat(R.id.img_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View arg) {
        if (arg.getId() == R.id.img_back) {
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_activity_identity_certified);
        // The record must be read before initViews, which dereferences it in both branches.
        residentVo = (ResidentSelfRegistrationVo) getIntent().getSerializableExtra("residentVo");
        initViews();
    }
}
