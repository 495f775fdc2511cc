/*
 * Shows the identity-card details held in a ResidentSelfRegistrationVo, lets the user edit them
 * and choose a validity date range, then passes the updated object on to RealNameActivity.
 * onCreate reads the object from the "bean" extra and calls initViews, which binds the views,
 * applies input filters and calls fillFields to copy stored values and load the front and back
 * card images. saveRecognizeAction checks the fields in a fixed order and writes each valid value
 * into the shared resident, then starts RealNameActivity with request 1001. When request 1001
 * comes back with RESULT_OK, this screen also finishes with RESULT_OK. startDate and endDate are
 * the date strings shared by fillFields, the date dialog and the save step.
 */
package com.norvizo.watchfield.activity.auth;

import android.app.Activity;
import android.content.Intent;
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

public class IdentityConfirmActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private EditText nameEdit;
    private EditText genderEdit;
    private EditText nationEdit;
    private EditText addressEdit;
    private EditText idNumberEdit;
    private EditText issuingAuthorityEdit;
    private TextView dateRangeView;
    private ImageView frontImageView;
    private ImageView backImageView;

    /**
     * Set once in onCreate from the intent; fillFields reads it, and saveRecognizeAction writes
     * validated values into this same instance before sending it on.
     */
    private ResidentSelfRegistrationVo resident;

    /**
     * Looked up through FileUtils.getContractFile in loadIdImage: this one for the front image
     * (type 0), the next for the back image (type 1).
     */
    private String frontFileName = "front0.jpg";
    private String backFileName = "back0.jpg";



    /**
     * Null until fillFields finds a stored date or the date dialog sets one; saveRecognizeAction
     * refuses to continue while either is blank and parses both with the "yyyy.MM.dd" pattern.
     */
    private String startDate;
    private String endDate;

    /**
     * Puts the same resident under the "bean" key, which RealNameActivity reads in its onCreate;
     * request code 1001 is the one onActivityResult matches.
     */
    private void startRealNameActivity() {
        Intent intent = new Intent(IdentityConfirmActivity.this, RealNameActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("bean", resident);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1001);
    }

    /**
     * Only non-blank values replace a field's text, so an empty value leaves whatever text the
     * layout gives the field. Dates are turned into strings such as "2020.03.05" and then shown as
     * "start-end".
     */
    private void fillFields() {
        if (!FormatUtil.isBlank(resident.getResidentName())) nameEdit.setText(resident.getResidentName());
        if (!FormatUtil.isBlank(resident.getGenderName())) genderEdit.setText(resident.getGenderName());
        if (!FormatUtil.isBlank(resident.getNationName())) nationEdit.setText(resident.getNationName());
        if (!FormatUtil.isBlank(resident.getCertificateno())) idNumberEdit.setText(resident.getCertificateno());
        if (!FormatUtil.isBlank(resident.getHouseregisteraddress()))
            addressEdit.setText(resident.getHouseregisteraddress());
        if (!FormatUtil.isBlank(resident.getIssuingAuthority()))
            issuingAuthorityEdit.setText(resident.getIssuingAuthority());
        Date stDate = resident.getIdentificationStDate();
        Date edDate = resident.getIdentificationEdDate();

        if (edDate != null) endDate = FormatUtil.formatDate(edDate, "yyyy.MM.dd");
        if (stDate != null) startDate = FormatUtil.formatDate(stDate, "yyyy.MM.dd");
        dateRangeView.setText(startDate + "-" + endDate);

        // Index 0 loads the front image and 1 loads the back image.
        loadIdImage(0);
        loadIdImage(1);

    }

    @Override
    protected void initViews() {
        super.initViews();

        initListeners();
        nameEdit = (EditText) findViewCompat(R.id.et_name);
        idNumberEdit = (EditText) findViewCompat(R.id.et_id_number);
        frontImageView = (ImageView) findViewCompat(R.id.iv_id_card_front);
        backImageView = (ImageView) findViewCompat(R.id.iv_id_card_back);
        genderEdit = (EditText) findViewCompat(R.id.et_gender);
        nationEdit = (EditText) findViewCompat(R.id.et_nation);
        dateRangeView = (TextView) findViewCompat(R.id.tv_indate_range);
        nameEdit = (EditText) findViewCompat(R.id.et_name);
        addressEdit = (EditText) findViewCompat(R.id.et_address);
        issuingAuthorityEdit = (EditText) findViewCompat(R.id.et_issuing_authority);
        idNumberEdit = (EditText) findViewCompat(R.id.et_id_number);
        frontImageView = (ImageView) findViewCompat(R.id.iv_id_card_front);
        backImageView = (ImageView) findViewCompat(R.id.iv_id_card_back);
        // setFilters replaces each field's filter array with the one from TextInputFilter; gender
        // and nation get no filters.
        idNumberEdit.setFilters(TextInputFilter.getInstance().getFilters());
        issuingAuthorityEdit.setFilters(TextInputFilter.getInstance().getFilters());
        addressEdit.setFilters(TextInputFilter.getInstance().getFilters());
        nameEdit.setFilters(TextInputFilter.getInstance().getFilters());

        idNumberEdit.setFilters(TextInputFilter.getInstance().getFilters());
        nameEdit.setFilters(TextInputFilter.getInstance().getFilters());

        // Must run after every view above is bound, because fillFields writes into them.
        fillFields();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        findViewCompat(R.id.ib_title_back).setOnClickListener(this);
        titleView = (TextView) findViewCompat(R.id.text_title);
        titleView.setText("身份识别");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed real-name step leaves this screen open, so the user can correct
        // fields and try again.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }

        switch (requestCode) {
            case 1001:
                // Sends the success on to whichever screen started this one.
                setResult(Activity.RESULT_OK, new Intent());
                finish();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // isNotFastClick comes from BaseActivity and makes the screen ignore rapid repeat taps.
        if (!isNotFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.ib_title_back:
                finish();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identity_confirm);
        // Read before initViews, because fillFields reads it.
        resident = (ResidentSelfRegistrationVo) getIntent().getSerializableExtra("bean");
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any progress dialog still showing when the activity goes away.
        dismissProgress();
    }


    /**
     * Takes a View so it can act as a click handler. Checks, in order, name, gender, nation,
     * address, ID number (first non-blank, then FormatUtil.isIdCard), issuing authority, start
     * date and end date. Each value that passes is stored in resident before the next check, so a
     * failure partway leaves the earlier fields already updated on the object. RealNameActivity
     * starts only when every check passes.
     */
    public void saveRecognizeAction(View view) {
        if (!isNotFastClick()) {
            return;
        }
        String name = nameEdit.getText().toString().trim();
        if (FormatUtil.isBlank(name)) {
            ToastUtils.showShort(this, "请输入姓名");
            return;
        }
        resident.setResidentName(name);
        String gender = genderEdit.getText().toString().trim();
        if (FormatUtil.isBlank(gender)) {
            ToastUtils.showShort(this, "请输入性别");
            return;
        }
        resident.setGenderName(gender);
        String nation = nationEdit.getText().toString().trim();
        if (FormatUtil.isBlank(nation)) {
            ToastUtils.showShort(this, "请输入民族");
            return;
        }
        resident.setNationName(nation);
        String address = addressEdit.getText().toString().trim();
        if (FormatUtil.isBlank(address)) {
            ToastUtils.showShort(this, "请输入户籍地址");
            return;
        }
        resident.setHouseregisteraddress(address);
        String idNumber = idNumberEdit.getText().toString().trim();
        if (FormatUtil.isBlank(idNumber)) {
            ToastUtils.showShort(this, "身份证不能为空");
            return;
        } else {
            if (!FormatUtil.isIdCard(idNumber)) {
                ToastUtils.showShort(this, "请输入正确的身份证号码");
                return;
            }
        }
        resident.setCertificateno(idNumber);
        String issuingAuthority = issuingAuthorityEdit.getText().toString().trim();
        if (FormatUtil.isBlank(issuingAuthority)) {
            ToastUtils.showShort(this, "请输入签发机关");
            return;
        }
        resident.setIssuingAuthority(issuingAuthority);

        // The start and end dates are checked one after the other but show the same prompt, and
        // each is parsed back to a Date only after its own check passes.
        if (FormatUtil.isBlank(startDate)) {
            ToastUtils.showShort(this, "请选择身份证有效期限");
            return;
        }
        resident.setIdentificationStDate(FormatUtil.parseDate(startDate, "yyyy.MM.dd"));
        if (FormatUtil.isBlank(endDate)) {
            ToastUtils.showShort(this, "请选择身份证有效期限");
            return;
        }
        resident.setIdentificationEdDate(FormatUtil.parseDate(endDate, "yyyy.MM.dd"));

        startRealNameActivity();
    }



    /**
     * Both ends of the picker start at today's date. Each end is replaced by the stored date when
     * one exists, so the dialog reopens on the last chosen range.
     */
    public void showChooseTimeAction(View view) {
        Calendar calendar = Calendar.getInstance();
        int startYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based (January is 0), which is the form DatePicker expects, so no
        // adjustment is made here.
        int startMonthOfYear = calendar.get(Calendar.MONTH);
        int startDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        int endYear = calendar.get(Calendar.YEAR);
        int endMonthOfYear = calendar.get(Calendar.MONTH);
        int endDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        if (!FormatUtil.isBlank(startDate)) {
            Date date = FormatUtil.parseDate(startDate, "yyyy.MM.dd");
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            startYear = c.get(Calendar.YEAR);
            startMonthOfYear = c.get(Calendar.MONTH);
            startDayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        }
        if (!FormatUtil.isBlank(endDate)) {
            Date date = FormatUtil.parseDate(endDate, "yyyy.MM.dd");
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            endYear = c.get(Calendar.YEAR);
            endMonthOfYear = c.get(Calendar.MONTH);
            endDayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        }
        DateRangePickerDialog.OnDateRangeSetListener onDateSetListener = new DateRangePickerDialog.OnDateRangeSetListener() {
            @Override
            public void onDateRangeSet(DatePicker view, int startYear, int startMonthOfYear, int startDayOfMonth, DatePicker view2, int endYear, int endMonthOfYear, int endDayOfMonth) {
                // Adds 1 to the zero-based month and does not pad with zeros. For example, start
                // 2020/2/5 and end 2040/2/5 become "2020.3.5-2040.3.5", with startDate "2020.3.5"
                // and endDate "2040.3.5".
                String dateRange = String.format("%d.%d.%d-%d.%d.%d", startYear, startMonthOfYear + 1, startDayOfMonth, endYear, endMonthOfYear + 1, endDayOfMonth);
                startDate = String.format("%d.%d.%d", startYear, startMonthOfYear + 1, startDayOfMonth);
                endDate = String.format("%d.%d.%d", endYear, endMonthOfYear + 1, endDayOfMonth);
                dateRangeView.setText(dateRange);
            }
        };
        new DateRangePickerDialog(IdentityConfirmActivity.this, 0, onDateSetListener, startYear, startMonthOfYear, startDayOfMonth, endYear, endMonthOfYear, endDayOfMonth, true).show();
    }



    /**
     * Type 0 loads the front image and type 1 the back image; any other value does nothing.
     * Decodes the whole file and scales it to 300 by 200 through BitmapUtil.
     * BitmapFactory.decodeFile returns null when the file cannot be decoded, and that null result
     * goes straight into scaleBitmap.
     */
    private void loadIdImage(int type) {
        switch (type) {
            case 0:
                String frontImagePath = FileUtils.getContractFile(getApplicationContext(), frontFileName).getAbsolutePath();
                Log.d("filePath", frontImagePath);
                frontImageView.setImageBitmap(BitmapUtil.scaleBitmap(BitmapFactory.decodeFile(frontImagePath), 300, 200));
                break;
            case 1:
                String backImagePath = FileUtils.getContractFile(getApplicationContext(), backFileName).getAbsolutePath();
                Log.d("filePath", backImagePath);
                backImageView.setImageBitmap(BitmapUtil.scaleBitmap(BitmapFactory.decodeFile(backImagePath), 300, 200));
                break;
        }
    }
}
