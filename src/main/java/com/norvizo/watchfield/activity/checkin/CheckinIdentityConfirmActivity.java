/*
 * Lets the user review and correct identity details already held in a ResidentSelfRegistrationVo,
 * then hands the edited object back to the caller. onCreate takes the object from the intent.
 * initViews binds the fields, and fillFields copies the object's values into them, shows the
 * validity range and loads the two card photos from local files. The range picker and saveAction
 * share the startDate and endDate strings. saveAction checks each field and writes it into the
 * same object, and once all pass it returns the object with RESULT_OK and finishes; the back
 * button finishes with no result.
 */
package com.norvizo.watchfield.activity.checkin;

import android.app.Activity;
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

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class CheckinIdentityConfirmActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both names are resolved through FileUtils.getContractFile in loadImage; the images are only
     * read from those files here, never written.
     */
    private String frontImageName = "front0.jpg";
    private String backImageName = "back0.jpg";

    private EditText genderEdit;// 性别
    private EditText nationEdit;// 民族
    private TextView dateText;// 有效期限
    private EditText nameEdit;// 姓名
    private EditText addressEdit;// 地址
    private EditText authorityEdit;// 签发机关
    private EditText idNumberEdit;// 身份证号码
    private ImageView frontImage;
    private ImageView backImage;

    /**
     * Received under the key "bean" and handed back under the same key; saveAction writes edits
     * straight into this same object.
     */
    private ResidentSelfRegistrationVo registration;
    /**
     * Both dates are kept as text and shared by fillFields, the date picker callback and
     * saveAction, which parses them back into Dates with the yyyy.MM.dd pattern.
     */
    private String startDate;
    private String endDate;

    private void returnResult() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("bean", registration);
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Copies only non-blank text values, so a blank value leaves the layout's own text in place.
     * Dates are formatted as yyyy.MM.dd before display. If one of them is absent, string
     * concatenation shows that side of the range as null.
     */
    private void fillFields() {
        if (!FormatUtil.isBlank(registration.getResidentName())) {
            nameEdit.setText(registration.getResidentName());
        }
        if (!FormatUtil.isBlank(registration.getGenderName())) {
            genderEdit.setText(registration.getGenderName());
        }
        if (!FormatUtil.isBlank(registration.getNationName())) {
            nationEdit.setText(registration.getNationName());
        }
        if (!FormatUtil.isBlank(registration.getCertificateno())) {
            idNumberEdit.setText(registration.getCertificateno());
        }
        if (!FormatUtil.isBlank(registration.getHouseregisteraddress())) {
            addressEdit.setText(registration.getHouseregisteraddress());
        }

        if (!FormatUtil.isBlank(registration.getIssuingAuthority())) {
            authorityEdit.setText(registration.getIssuingAuthority());
        }

        Date identificationStDate = registration.getIdentificationStDate();
        Date identificationEdDate = registration.getIdentificationEdDate();
        if (identificationEdDate != null) {
            String edDate = FormatUtil.formatDate(identificationEdDate, "yyyy.MM.dd");
            endDate = edDate;
        }

        if (identificationStDate != null) {
            String edDate = FormatUtil.formatDate(identificationStDate, "yyyy.MM.dd");
            startDate = edDate;
        }

        dateText.setText(startDate + "-" + endDate);

        loadImage(0);
        loadImage(1);
    }

    /**
     * Calls initListeners first, then binds the fields and attaches the shared input filters to
     * four of the edits; gender and nation get none. It then fills everything from registration,
     * which onCreate must already have set.
     */
    @Override
    protected void initViews() {
        initListeners();

        genderEdit = (EditText) findViewCompat(R.id.et_identity_gender);
        nationEdit = (EditText) findViewCompat(R.id.et_identity_nation);
        dateText = (TextView) findViewCompat(R.id.tv_identity_date);
        nameEdit = (EditText) findViewCompat(R.id.et_identity_name);
        addressEdit = (EditText) findViewCompat(R.id.et_identity_address);
        authorityEdit = (EditText) findViewCompat(R.id.et_identity_authority);
        idNumberEdit = (EditText) findViewCompat(R.id.et_identity_id_num);

        nameEdit.setFilters(TextInputFilter.getInstance().getFilters());
        addressEdit.setFilters(TextInputFilter.getInstance().getFilters());
        authorityEdit.setFilters(TextInputFilter.getInstance().getFilters());
        idNumberEdit.setFilters(TextInputFilter.getInstance().getFilters());

        frontImage = (ImageView) findViewCompat(R.id.iv_update_identity_front);
        backImage = (ImageView) findViewCompat(R.id.iv_update_identity_back);

        fillFields();
    }

    @Override
    protected void initListeners() {
        findViewCompat(R.id.btn_back).setOnClickListener(this);
        TextView titleText = (TextView) findViewCompat(R.id.tv_title);
        titleText.setText("已识别");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hjapp_checkin_identity_confirm);

        // Must run before initViews, since fillFields dereferences registration without a null
        // check.
        registration = (ResidentSelfRegistrationVo) getIntent().getSerializableExtra("bean");
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        dismissProgress();
    }

    /**
     * Validates the fields top to bottom and stops at the first failure with a toast. Each field
     * that passes is written into registration at once. An early return therefore still leaves the
     * earlier fields updated in the object, though no result is sent. Only when every field and
     * both dates pass does returnResult send the object back.
     */
    public void saveAction(View view) {
        // isNotFastClick from the base class gates repeated taps; a false result drops the tap
        // entirely.
        if (!isNotFastClick()) {
            return;
        }

        String val = nameEdit.getText().toString().trim();
        if (FormatUtil.isBlank(val)) {
            ToastUtils.showShort(this, "请输入姓名");
            return;
        } else {
            registration.setResidentName(val);
        }

        val = genderEdit.getText().toString().trim();
        if (FormatUtil.isBlank(val)) {
            ToastUtils.showShort(this, "请输入性别");
            return;
        } else {
            registration.setGenderName(val);
        }

        val = nationEdit.getText().toString().trim();
        if (FormatUtil.isBlank(val)) {
            ToastUtils.showShort(this, "请输入民族");
            return;
        } else {
            registration.setNationName(val);
        }

        val = addressEdit.getText().toString().trim();
        if (FormatUtil.isBlank(val)) {
            ToastUtils.showShort(this, "请输入户籍地址");
            return;
        } else {
            registration.setHouseregisteraddress(val);
        }

        // The ID number gets two checks, blank first and then FormatUtil.isIdCard, each with its
        // own message.
        val = idNumberEdit.getText().toString().trim();
        if (FormatUtil.isBlank(val)) {
            ToastUtils.showShort(this, "身份证不能为空");
            return;
        } else if (!FormatUtil.isIdCard(val)) {
            ToastUtils.showShort(this, "请输入正确的身份证号码");
            return;
        } else {
            registration.setCertificateno(val);
        }

        val = authorityEdit.getText().toString().trim();
        if (FormatUtil.isBlank(val)) {
            ToastUtils.showShort(this, "请输入签发机关");
            return;
        } else {
            registration.setIssuingAuthority(val);
        }

        // 身份证有效期限

        if (FormatUtil.isBlank(startDate)) {
            ToastUtils.showShort(this, "请选择身份证有效期限");
            return;
        } else {
            // The stored text is parsed with the same yyyy.MM.dd pattern that fillFields used to
            // format it.
            registration.setIdentificationStDate(FormatUtil.parseDate(startDate, "yyyy.MM.dd"));
        }

        if (FormatUtil.isBlank(endDate)) {
            ToastUtils.showShort(this, "请选择身份证有效期限");
            return;
        } else {
            registration.setIdentificationEdDate(FormatUtil.parseDate(endDate, "yyyy.MM.dd"));
        }


        returnResult();
    }

    /**
     * Opens a range picker with today as the default for both ends. Each end is replaced by the
     * stored start or end date when one exists, each read through its own Calendar.
     */
    public void showChooseTimeAction(View view) {

        Calendar datacal = Calendar.getInstance();

        int yearStart = datacal.get(Calendar.YEAR);
        int monthofYearStart = datacal.get(Calendar.MONTH);
        int daysOfMonthStart = datacal.get(Calendar.DAY_OF_MONTH);

        int yearEnd = datacal.get(Calendar.YEAR);
        int monthofYearEnd = datacal.get(Calendar.MONTH);
        int daysOfMonthEnd = datacal.get(Calendar.DAY_OF_MONTH);


        // 初始化数据
        if (!FormatUtil.isBlank(startDate)) {
            Date sdate = FormatUtil.parseDate(startDate, "yyyy.MM.dd");
            datacal = Calendar.getInstance();
            datacal.setTime(sdate);

            yearStart = datacal.get(Calendar.YEAR);
            monthofYearStart = datacal.get(Calendar.MONTH);
            daysOfMonthStart = datacal.get(Calendar.DAY_OF_MONTH);
        }

        if (!FormatUtil.isBlank(endDate)) {
            Date edate = FormatUtil.parseDate(endDate, "yyyy.MM.dd");
            datacal = Calendar.getInstance();
            datacal.setTime(edate);

            yearEnd = datacal.get(Calendar.YEAR);
            monthofYearEnd = datacal.get(Calendar.MONTH);
            daysOfMonthEnd = datacal.get(Calendar.DAY_OF_MONTH);
        }


        DateRangePickerDialog dialog = new DateRangePickerDialog(this, 0, new DateRangePickerDialog.OnDateRangeSetListener() {
            @Override
            public void onDateRangeSet(DatePicker startDatePicker, int startYear, int startMonthOfYear,
                                       int startDayOfMonth, DatePicker endDatePicker, int endYear,
                                       int endMonthOfYear, int endDayOfMonth) {
                // DatePicker months count from zero, so both are raised by one before formatting;
                // a month index of 2 becomes 3.
                startMonthOfYear++;
                endMonthOfYear++;

                // The %d patterns do not pad, so day 5 of month index 2 is stored as year.3.5
                // rather than year.03.05. The label and both stored strings are written together
                // in this callback, so they stay in step.
                String version = String.format("%d.%d.%d-%d.%d.%d", startYear, startMonthOfYear, startDayOfMonth,
                        endYear, endMonthOfYear, endDayOfMonth);
                startDate = String.format("%d.%d.%d", startYear, startMonthOfYear, startDayOfMonth);
                endDate = String.format("%d.%d.%d", endYear, endMonthOfYear, endDayOfMonth);
                dateText.setText(version);

            }
        }, yearStart, monthofYearStart, daysOfMonthStart, yearEnd, monthofYearEnd, daysOfMonthEnd, true);
        dialog.show();
    }

    /**
     * Type 0 loads the front image and type 1 the back; any other value does nothing.
     * BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded, and
     * that result is passed on to BitmapUtil.scaleBitmap with 300 and 200.
     */
    private void loadImage(int type) {

        String filePath = "";
        switch (type) {
            case 0:
                File file = FileUtils.getContractFile(this.getApplicationContext(), frontImageName);
                filePath = file.getAbsolutePath();
                Log.d("filePath", filePath);
                Bitmap bmp = BitmapFactory.decodeFile(filePath);
                bmp = BitmapUtil.scaleBitmap(bmp, 300, 200);
                frontImage.setImageBitmap(bmp);

                break;
            case 1:
                File file1 = FileUtils.getContractFile(this.getApplicationContext(), backImageName);
                filePath = file1.getAbsolutePath();
                Log.d("filePath", filePath);
                Bitmap bmp1 = BitmapFactory.decodeFile(filePath);
                bmp1 = BitmapUtil.scaleBitmap(bmp1, 300, 200);
                backImage.setImageBitmap(bmp1);
                break;
        }

    }
}
