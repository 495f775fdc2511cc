/*
 * Shows an identity-card confirmation form filled from a ResidentSelfRegistrationVo passed in
 * under the "bean" extra, and returns the same object under "bean" with RESULT_OK. The user can
 * edit the fields and pick a validity date range. onCreate reads the object before calling
 * initViews, because populateFields reads from it to fill the edit texts, the date label and the
 * card images. saveAction checks each field in a fixed order, writes each accepted value into the
 * object, and stops with a toast at the first empty or invalid one. A result for request code 1005
 * also ends the screen, after storing the returned photo URL in the object.
 */
package com.norvizo.watchfield.activity.checkintest;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.confirm.ResidentSelfRegistrationVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.util.BitmapUtil;
import com.norvizo.watchfield.util.FileUtils;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.DateRangePickerDialog;
import com.norvizo.watchfield.view.TextInputFilter;

import java.util.Calendar;
import java.util.Date;

public class TestCheckinIdentityConfirmActivity extends BaseActivity implements View.OnClickListener {

    private EditText nameEdit;
    private EditText genderEdit;
    private EditText nationEdit;
    private EditText addressEdit;
    private EditText idNumberEdit;
    private EditText authorityEdit;
    private TextView dateRangeText;
    private ImageView frontImage;
    private ImageView backImage;
    private ImageView portraitImage;
    /**
     * Portrait cut from the front card image; kept in a field so onDestroy can recycle it once the
     * view no longer needs it.
     */
    private Bitmap portraitBitmap;

    /**
     * File names passed to FileUtils.getContractFile when loading the front and back card images;
     * nothing in this class reassigns them.
     */
    private String frontImageName = "front0.jpg";
    private String backImageName = "back0.jpg";

    /**
     * Validity dates as dot-separated year.month.day strings, filled from the object in
     * populateFields or from the range dialog; saveAction needs both to be non-blank.
     */
    private String startDate;
    private String endDate;
    private ResidentSelfRegistrationVo residentVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_checkin_identity_confim);
        // populateFields dereferences this object, so the starting intent must carry it under
        // "bean".
        residentVo = (ResidentSelfRegistrationVo) getIntent().getSerializableExtra("bean");
        initViews();
    }

    @Override
    protected void initViews() {
        // initListeners only touches the back button and the title, so it can run before the field
        // views are looked up.
        initListeners();

        genderEdit = (EditText) findViewCompat(R.id.edit_genders);
        nationEdit = (EditText) findViewCompat(R.id.edit_race);
        dateRangeText = (TextView) findViewCompat(R.id.edit_expired);
        nameEdit = (EditText) findViewCompat(R.id.edit_name);
        addressEdit = (EditText) findViewCompat(R.id.edit_address);
        authorityEdit = (EditText) findViewCompat(R.id.edit_authority);
        idNumberEdit = (EditText) findViewCompat(R.id.edit_id);
        frontImage = (ImageView) findViewCompat(R.id.image_front);
        backImage = (ImageView) findViewCompat(R.id.image_back);
        portraitImage = (ImageView) findViewCompat(R.id.image_portrait);

        // The same filter set goes on name, address, authority and ID number; gender and nation
        // get no filters.
        nameEdit.setFilters(TextInputFilter.getInstance().getFilters());
        addressEdit.setFilters(TextInputFilter.getInstance().getFilters());
        authorityEdit.setFilters(TextInputFilter.getInstance().getFilters());
        idNumberEdit.setFilters(TextInputFilter.getInstance().getFilters());

        // Runs last because it writes into every view found above.
        populateFields();
    }

    @Override
    protected void initListeners() {
        this.findViewCompat(R.id.btn_left).setOnClickListener(this);

        ((TextView) findViewCompat(R.id.txt_title)).setText("已识别");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result is dropped before the intent data is read.
        if (resultCode != RESULT_OK) return;

        // A 1005 result stores the returned photo URL and returns the object at once, without the
        // field checks in saveAction.
        if (requestCode == 1005) {
            String realImgUrl = data.getStringExtra("realImgUrl");
            residentVo.setRealPhotoPic(realImgUrl);
            finishWithResult();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                // Finishing without setResult leaves the caller with RESULT_CANCELED, so edits
                // made here are not handed back.
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissProgress();

        // Recycles the portrait and clears the field so the bitmap memory is freed once the
        // activity is destroyed.
        if (portraitBitmap != null) {
            portraitBitmap.recycle();
            portraitBitmap = null;
        }
    }

    public void saveAction(View view) {
        String errorMsg;
        // isNotFastClick drops repeated taps, so one burst of clicks cannot return the result
        // twice.
        if (!isNotFastClick()) {
            return;
        }
        String resName = nameEdit.getText().toString().trim();
        if (FormatUtil.isBlank(resName)) {
            errorMsg = "请输入姓名";
            ToastUtils.showShort(this, errorMsg);
            return;
        }
        // Each value is written into residentVo before the next field is checked, so a later
        // failure leaves earlier fields already updated on the shared object.
        residentVo.setResidentName(resName);
        String resSex = genderEdit.getText().toString().trim();
        if (FormatUtil.isBlank(resSex)) {
            errorMsg = "请输入性别";
            ToastUtils.showShort(this, errorMsg);
            return;
        }
        residentVo.setGenderName(resSex);
        String resRace = nationEdit.getText().toString().trim();
        if (FormatUtil.isBlank(resRace)) {
            errorMsg = "请输入民族";
            ToastUtils.showShort(this, errorMsg);
            return;
        }
        residentVo.setNationName(resRace);
        String resAddress = addressEdit.getText().toString().trim();
        if (FormatUtil.isBlank(resAddress)) {
            errorMsg = "请输入户籍地址";
            ToastUtils.showShort(this, errorMsg);
            return;
        }
        residentVo.setHouseregisteraddress(resAddress);
        String resCardNum = idNumberEdit.getText().toString().trim();
        if (FormatUtil.isBlank(resCardNum)) {
            errorMsg = "身份证不能为空";
            ToastUtils.showShort(this, errorMsg);
            return;
        }
        // A non-blank ID number must also pass FormatUtil.isIdCard before it is stored.
        if (!FormatUtil.isIdCard(resCardNum)) {
            errorMsg = "请输入正确的身份证号码";
            ToastUtils.showShort(this, errorMsg);
            return;
        }
        residentVo.setCertificateno(resCardNum);
        String resGrantOrg = authorityEdit.getText().toString().trim();
        if (FormatUtil.isBlank(resGrantOrg)) {
            errorMsg = "请输入签发机关";
            ToastUtils.showShort(this, errorMsg);
            return;
        }
        residentVo.setIssuingAuthority(resGrantOrg);
        if (FormatUtil.isBlank(startDate)) {
            errorMsg = "请选择身份证有效期限";
            ToastUtils.showShort(this, errorMsg);
            return;
        }
        // The start date is parsed with the same pattern populateFields uses to format it, so
        // dates read from the object round-trip.
        residentVo.setIdentificationStDate(FormatUtil.parseDate(startDate, "yyyy.MM.dd"));
        if (FormatUtil.isBlank(endDate)) {
            errorMsg = "请选择身份证有效期限";
            ToastUtils.showShort(this, errorMsg);
            return;
        }
        residentVo.setIdentificationEdDate(FormatUtil.parseDate(endDate, "yyyy.MM.dd"));
        finishWithResult();
    }

    public void showChooseTimeAction(View view) {

        // Both dialog ends default to today; each end is replaced only when its stored string is
        // non-blank.
        Calendar c = Calendar.getInstance();

        int startYear = c.get(Calendar.YEAR);
        int startMonth = c.get(Calendar.MONTH);
        int startDay = c.get(Calendar.DAY_OF_MONTH);
        int endYear = c.get(Calendar.YEAR);
        int endMonth = c.get(Calendar.MONTH);
        int endDay = c.get(Calendar.DAY_OF_MONTH);

        // Stored strings are parsed back into a Calendar so the pickers open on the dates the user
        // last chose; Calendar.MONTH is zero-based, like the picker.
        if (!FormatUtil.isBlank(startDate)) {
            Date dt = FormatUtil.parseDate(startDate, "yyyy.MM.dd");
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dt);
            startYear = calendar.get(Calendar.YEAR);
            startMonth = calendar.get(Calendar.MONTH);
            startDay = calendar.get(Calendar.DAY_OF_MONTH);
        }
        if (!FormatUtil.isBlank(endDate)) {
            Date dt = FormatUtil.parseDate(endDate, "yyyy.MM.dd");
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dt);
            endYear = calendar.get(Calendar.YEAR);
            endMonth = calendar.get(Calendar.MONTH);
            endDay = calendar.get(Calendar.DAY_OF_MONTH);
        }
        DateRangePickerDialog mDateDialog = new DateRangePickerDialog(
                this, 0, new DateRangePickerDialog.OnDateRangeSetListener() {

            @Override
            public void onDateRangeSet(DatePicker view1, int syear,
                                       int smonthOfYear, int sdayOfMonth, DatePicker view2,
                                       int eyear, int emonthOfYear, int edayOfMonth) {
                // The picker reports months from zero, so one is added before display: a month
                // index of 2 shows as 3.
                String text = String.format("%d.%d.%d-%d.%d.%d", syear, smonthOfYear + 1, sdayOfMonth,
                        eyear, emonthOfYear + 1, edayOfMonth);
                // The start and end strings are kept apart from the label so saveAction can parse
                // each one on its own.
                startDate = String.format("%d.%d.%d", syear, smonthOfYear + 1, sdayOfMonth);
                endDate = String.format("%d.%d.%d", eyear, emonthOfYear + 1, edayOfMonth);
                dateRangeText.setText(text);
            }
        }, startYear, startMonth, startDay, endYear, endMonth, endDay, true);
        mDateDialog.show();
    }

    /**
     * Packs the same residentVo back under "bean", the key onCreate read it from, so the caller
     * uses one key both ways.
     */
    private void finishWithResult() {
        Intent data = new Intent();

        Bundle b = new Bundle();
        b.putSerializable("bean", residentVo);
        data.putExtras(b);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Only non-blank strings overwrite the edit texts; the dates are formatted into startDate and
     * endDate, which then feed the label and the dialog.
     */
    private void populateFields() {
        if (!FormatUtil.isBlank(residentVo.getResidentName())) {
            nameEdit.setText(residentVo.getResidentName());
        }
        if (!FormatUtil.isBlank(residentVo.getGenderName())) {
            genderEdit.setText(residentVo.getGenderName());
        }
        if (!FormatUtil.isBlank(residentVo.getNationName())) {
            nationEdit.setText(residentVo.getNationName());
        }
        if (!FormatUtil.isBlank(residentVo.getCertificateno())) {
            idNumberEdit.setText(residentVo.getCertificateno());
        }
        if (!FormatUtil.isBlank(residentVo.getHouseregisteraddress())) {
            addressEdit.setText(residentVo.getHouseregisteraddress());
        }
        if (!FormatUtil.isBlank(residentVo.getIssuingAuthority())) {
            authorityEdit.setText(residentVo.getIssuingAuthority());
        }
        Date identificationStDate = residentVo.getIdentificationStDate();
        Date identificationEdDate = residentVo.getIdentificationEdDate();
        if (identificationEdDate != null) {
            endDate = FormatUtil.formatDate(identificationEdDate, "yyyy.MM.dd");
        }
        if (identificationStDate != null) {
            startDate = FormatUtil.formatDate(identificationStDate, "yyyy.MM.dd");
        }
        dateRangeText.setText(startDate + "-" + endDate);

        // Type 0 loads the front image and its portrait, and type 1 loads the back image.
        loadCardImage(0);
        loadCardImage(1);
    }

    /**
     * Decodes the card file named for the given side and shows it scaled to 300 by 200; any type
     * other than 0 or 1 does nothing.
     */
    private void loadCardImage(int type) {
        switch (type) {
            case 0:
                String filePath = FileUtils
                        .getContractFile(getApplicationContext(), frontImageName)
                        .getAbsolutePath();

                Log.d("filePath", filePath);

                frontImage.setImageBitmap(
                        BitmapUtil.scaleBitmap(BitmapFactory.decodeFile(filePath), 300, 200));
                // The file is decoded a second time so extractPortrait works on its own bitmap,
                // separate from the scaled copy shown above.
                portraitBitmap = BitmapUtil
                        .extractPortrait(BitmapFactory.decodeFile(filePath));
                portraitImage.setImageBitmap(portraitBitmap);
                break;
            case 1:
                filePath = FileUtils.getContractFile(getApplicationContext(),
                        backImageName).getAbsolutePath();
                Log.d("filePath", filePath);
                backImage.setImageBitmap(
                        BitmapUtil.scaleBitmap(BitmapFactory.decodeFile(filePath), 300, 200));
                break;
            default:
                break;
        }
    }

}
