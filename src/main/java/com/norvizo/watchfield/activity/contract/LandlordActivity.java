/*
 * Shows a read-only landlord profile built from the serialized "Landlord" extra. onCreate sets the
 * layout and calls initViews. initViews wires the title bar through initListeners, then fills the
 * name, phone, masked ID number and registered address. Last it loads the front and back ID photos
 * through showPicture. The only interaction is the back button, which finishes the screen.
 */
package com.norvizo.watchfield.activity.contract;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.confirm.LandlordInfoVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.LookdoorApi;

/**
 * @Description 房东信息页：显示 ContractActivity 传入的 "Landlord"
 */
public class LandlordActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landlord);
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        initListeners();
        // The object is read once here and kept in no field; every view below is filled from it.
        LandlordInfoVo landlord = (LandlordInfoVo) getIntent().getSerializableExtra("Landlord");
        ((TextView) findViewCompat(R.id.landlord_name_text)).setText("" + landlord.getResidentname());
        ((TextView) findViewCompat(R.id.landlord_phone_text)).setText(landlord.getTelmobile());
        // The number shown is the FormatUtil.maskCardNumber result, never the raw value; a blank
        // number leaves the view with its layout text.
        if (!FormatUtil.isBlank(landlord.getCertificateno())) {
            ((TextView) findViewCompat(R.id.landlord_id_number_text)).setText(FormatUtil.maskCardNumber(landlord.getCertificateno()));
        }
        ((TextView) findViewCompat(R.id.landlord_address_text)).setText(landlord.getHouseregisteraddress());
        // Photo paths are server-relative: showPicture prefixes LookdoorApi.apiBaseUrl and skips
        // blank paths, so a missing side leaves that ImageView untouched.
        showPicture(landlord.getFrontPicUrl(), (ImageView) findViewCompat(R.id.landlord_front_img));
        showPicture(landlord.getBackPicUrl(), (ImageView) findViewCompat(R.id.landlord_back_img));
    }

    private void showPicture(String path, ImageView imageView) {
        if (!FormatUtil.isBlank(path)) {
            App.getInstance().loadImage(this, LookdoorApi.apiBaseUrl + path, imageView);
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        ((TextView) findViewCompat(R.id.title_bar_title)).setText("房东信息");
        findViewCompat(R.id.title_bar_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's back view is registered with this listener, so every other id is
        // ignored.
        if (v.getId() == R.id.title_bar_back) {
            finish();
        }
    }
}
