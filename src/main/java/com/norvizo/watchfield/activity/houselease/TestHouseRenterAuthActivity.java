/*
 * Shows one resident's lease record, passed in the intent, and lets the user change that
 * resident's phone number, turn door access on or off, set the access end date, start unbinding an
 * existing authorization, or produce a QR code for selected access methods. Each change goes
 * through LookdoorApi with a "what" code, and the static MessageHandler sends the reply back to
 * the activity. The activity updates liveInfo only when the server returns code 200. refreshStatus
 * redraws the toggle, the end date and the three method rows from liveInfo, and putLiveInfoResult
 * hands the edited liveInfo back to the caller on either back path.
 */
package com.norvizo.watchfield.activity.houselease;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.beizi.fusion.R;
import com.norvizo.drarivik.client.vo.hjapp.record.HouseExtendInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.record.LiveInfoVo;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.common.RenterAuthQrcodeBean;
import com.norvizo.watchfield.common.UserLoginEntity;
import com.norvizo.watchfield.util.CodecUtil;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.MessageDialog;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.LoadingDialog;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TestHouseRenterAuthActivity extends BaseActivity implements View.OnClickListener {

    private ImageView photoView;
    private TextView residentNameView, liveTimeView, checkEndDateView;
    private ImageView validToggle, identityAuthView, accessCardAuthView, openImageAuthView;
    private ImageView identityPendingView, accessCardPendingView, openImagePendingView;

    /**
     * Resident record from the intent and the source for every status view; it is returned to the
     * caller, so it should only change after a server success or an OK unbind result.
     */
    private LiveInfoVo liveInfo;
    private HouseExtendInfoVo houseExtendInfo;
    private Context context;
    /**
     * Number typed in the phone dialog, kept until the 5707 reply so the handler can copy it into
     * liveInfo on success.
     */
    private String newPhone;
    /**
     * End date chosen in the picker but not yet confirmed; applyCheckEndDate copies it into
     * liveInfo only after a successful 5706 reply.
     */
    private Date checkEndDate;

    private Handler messageHandler;
    /**
     * Last date the picker was set to; month is zero-based as in Calendar, and year 0 means the
     * picker has not been opened yet.
     */
    private int year, month, selectedDay;
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int yearOfYear, int monthOfYear, int dayOfMonth) {
            // The chosen date is stored before it is validated, so the picker reopens at a
            // rejected date too.
            year = yearOfYear;
            month = monthOfYear;
            selectedDay = dayOfMonth;

            Calendar temp = Calendar.getInstance();
            temp.set(year, month, selectedDay);
            Date tmpDate = temp.getTime();
            // Moving the time to 23:59:59 makes the whole chosen day count: today passes the check
            // below, while yesterday, which ends before now, is rejected.
            tmpDate.setHours(23);
            tmpDate.setMinutes(59);
            tmpDate.setSeconds(59);
            if (tmpDate.compareTo(new Date()) <= 0) {
                ToastUtils.showShort(context, "门禁截止日期需大于当前日期");
                return;
            }
            checkEndDate = tmpDate;
            // The label shows the new date at once, while liveInfo keeps the old date until the
            // server confirms.
            checkEndDateView.setText(FormatUtil.formatDate(checkEndDate, "yyyy.MM.dd"));
            // The current validity is resent unchanged, so this request (what 5706) changes only
            // the end date.
            boolean oldValid = (new Integer(1).equals(liveInfo.getValidFlag()));
            submitCheckEndDate(1, oldValid, checkEndDate);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_houselease_renter_modify);
        context = this;

        houseExtendInfo = (HouseExtendInfoVo) getIntent().getSerializableExtra("houseExtendInfoVo");
        liveInfo = (LiveInfoVo) getIntent().getSerializableExtra("liveInfoVo");

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return changes anything; request codes 2, 3 and 4 are the unbundType
        // values sent by gotoCancelAuthAction, and each clears the local fields of the
        // authorization that was removed.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1:
                break;
            case 2:
                liveInfo.setIdentityAuthorityId(null);
                liveInfo.setIdentityauthority(null);
                break;
            case 3:
                liveInfo.setAccessCardAuthorityId(null);
                liveInfo.setAccessCardNo(null);
                break;
            case 4:
                liveInfo.setOpenImagePicUrl(null);
                break;
        }
        // Runs for every OK result, including request code 1001 from the QR screen, so the rows
        // always match liveInfo.
        refreshStatus();
    }

    @Override
    public void onBackPressed() {
        // Sets the result before the default back handling finishes the activity, so the caller
        // receives the edited liveInfo.
        putLiveInfoResult();
        super.onBackPressed();
    }

    public void updateTelAction(View view) {
        showPhoneDialog();
    }

    /**
     * Toggles the selection of a pending-method view; gotoQrcodeAction reads these selections.
     */
    public void selectAuthAction(View view) {
        view.setSelected(!view.isSelected());
    }

    public void gotoQrcodeAction(View view) {
        boolean reqFlag = false;
        // Pending views are visible only for methods not yet authorized (see refreshStatus), so
        // the user must select at least one such method.
        if (identityPendingView.isSelected() || accessCardPendingView.isSelected() || openImagePendingView.isSelected()) {
            reqFlag = true;
        }
        if (!reqFlag) {
            ToastUtils.showShort(context, "请至少选择一种门禁授权开门方式");
            return;
        }

        // auth is a three-character flag string in the order access card, identity, open image;
        // selecting the card and the open image gives "101".
        String auth = accessCardPendingView.isSelected() ? "1" : "0";
        auth = auth + (identityPendingView.isSelected() ? "1" : "0");
        auth = auth + (openImagePendingView.isSelected() ? "1" : "0");

        Intent intent = new Intent(context, TestHouseRenterQrcodeActivity.class);
        Bundle bundle = new Bundle();
        // The QR payload holds the logged-in user's login number, the resident id, the auth flags
        // and the current time. It is serialized to JSON with the app's Gson and encoded with
        // CodecUtil before it is passed to the QR screen.
        UserLoginEntity userLoginEntity = ListUtils.getLoginUser(context);
        RenterAuthQrcodeBean bean = new RenterAuthQrcodeBean();
        bean.setPhone(userLoginEntity.getLoginNum());
        bean.setId(liveInfo.getResidentId());
        bean.setAuth(auth);
        bean.setTime(FormatUtil.formatDate(new Date(), ""));
        bundle.putSerializable("qrCodeStr", CodecUtil.encode(App.getGson().toJson(bean)));
        intent.putExtras(bundle);
        startActivityForResult(intent, 1001);
    }

    public void gotoCancelAuthAction(View view) {
        Intent intent = new Intent(context, TestHouseRenterUnbundActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("liveInfoVo", liveInfo);
        // The identity view, and any other view, gets type 2; the card and open-image views map to
        // 3 and 4. The same number is used as the request code, so onActivityResult knows which
        // fields to clear.
        int unbundType = 2;
        switch (view.getId()) {
            case R.id.door_card_model_iv:
                unbundType = 3;
                break;
            case R.id.open_model_iv:
                unbundType = 4;
                break;
        }
        bundle.putInt("unbundType", unbundType);
        intent.putExtras(bundle);
        startActivityForResult(intent, unbundType);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn_iv:
                putLiveInfoResult();
                finish();
                break;
            // A selected toggle means access is on, so turning it off asks for confirmation first;
            // turning it on is sent at once with validity true and the saved end date.
            case R.id.valid_flag_iv: // 启用
                if (v.isSelected()) {
                    showCancelAuthDialog();
                } else {
                    submitCheckEndDate(0, true, liveInfo.getCheckEndDate());
                }
                break;
            case R.id.check_end_date_tv: // 门禁截止日期
                showDatePicker();
                break;
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        ((TextView) findViewCompat(R.id.title_middle_tv)).setText("");
        findViewCompat(R.id.title_left_btn_iv).setOnClickListener(this);

    }

    /**
     * Creates one handler on first use and reuses it for every API call from this screen.
     */
    public Handler getMessageHandler() {
        if (messageHandler == null) {
            messageHandler = new MessageHandler(this);
        }
        return messageHandler;
    }

    /**
     * Holds the activity weakly so a late network reply does not keep a closed screen alive, and
     * drops replies once the activity is gone or finishing.
     */
    static class MessageHandler extends Handler {
        private WeakReference<TestHouseRenterAuthActivity> activityRef;

        public MessageHandler(TestHouseRenterAuthActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TestHouseRenterAuthActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Closes the progress dialog shown by each submit method first, whatever the reply.
            activity.dismissProgress();
            // Each reply carries "code" and "message" in its data bundle; code "200" means
            // success.
            String code = msg.getData().get("code").toString();
            String message = msg.getData().get("message").toString();
            switch (msg.what) {
                // -5001 is the failure code passed to every LookdoorApi call on this screen.
                case -5001:
                    activity.showErrorToast(activity, code, message, true);
                    break;
                case 5706:
                    if (code.equals("200")) {
                        activity.applyCheckEndDate();
                    } else {
                        activity.showErrorToast(activity, code, message, true);
                    }
                    break;
                case 5705:
                    if (code.equals("200")) {
                        // The toggle flips only after success, so its state follows what the
                        // server accepted.
                        activity.toggleValidFlag(true);
                    } else {
                        activity.showErrorToast(activity, code, message, true);
                    }
                    break;
                case 5707:
                    if (code.equals("200")) {
                        activity.liveInfo.setTelMobile(activity.newPhone);
                    } else {
                        activity.showErrorToast(activity, code, message, true);
                    }
                    break;
                // Any other what value is reported as a connection timeout.
                default:
                    ToastUtils.showShort(activity, activity.getString(R.string.connector_view_timeout));
                    break;
            }
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        initListeners();
        this.photoView = (ImageView) findViewCompat(R.id.photo_highscores_iv);
        this.residentNameView = (TextView) findViewCompat(R.id.resident_name_tv);
        this.liveTimeView = (TextView) findViewCompat(R.id.live_time_tv);
        this.checkEndDateView = (TextView) findViewCompat(R.id.check_end_date_tv);
        checkEndDateView.setOnClickListener(this);

        // The fixed resident details are set once from liveInfo; later calls refresh only the
        // status views.
        this.residentNameView.setText(liveInfo.getResidentName());
        String dateStr = FormatUtil.formatDate(liveInfo.getLiveTime(), "yyyy.MM.dd");
        liveTimeView.setText("" + (dateStr));
        // The pending end date starts equal to the saved one.
        checkEndDate = liveInfo.getCheckEndDate();
        String photoFileName = liveInfo.getPhoto();
        // Falls back to the app logo when the resident has no photo name.
        if (!FormatUtil.isBlank(photoFileName)) {
            ListUtils.loadImage(true, R.drawable.common_logo, photoFileName, photoView);
        } else {
            photoView.setImageResource(R.drawable.common_logo);
        }
        initAuthViews();
    }

    private void initAuthViews() {
        this.validToggle = (ImageView) findViewCompat(R.id.valid_flag_iv);
        validToggle.setOnClickListener(this);

        this.identityAuthView = (ImageView) findViewCompat(R.id.id_model_iv);
        this.accessCardAuthView = (ImageView) findViewCompat(R.id.door_card_model_iv);
        this.openImageAuthView = (ImageView) findViewCompat(R.id.open_model_iv);
        this.identityPendingView = (ImageView) findViewCompat(R.id.id_model_choose_iv);
        this.accessCardPendingView = (ImageView) findViewCompat(R.id.door_card_model_choose_iv);
        this.openImagePendingView = (ImageView) findViewCompat(R.id.open_model_choose_iv);

        refreshStatus();
    }

    /**
     * Each of the three methods shows either its authorized view or its selectable pending view,
     * never both. Identity counts as authorized when its flag is 1, the access card when its
     * number is not blank, and the open image when its URL is not blank.
     */
    private void refreshStatus() {
        refreshCheckEndDate();
        // Validity flag 1 means on; any other value, including null, shows the toggle off.
        validToggle.setSelected(new Integer(1).equals(liveInfo.getValidFlag()));

        if (new Integer(1).equals(liveInfo.getIdentityauthority())) {
            identityAuthView.setVisibility(View.VISIBLE);
            identityPendingView.setVisibility(View.GONE);
        } else {
            identityAuthView.setVisibility(View.GONE);
            identityPendingView.setVisibility(View.VISIBLE);
        }
        if (!FormatUtil.isBlank(liveInfo.getAccessCardNo())) {
            accessCardAuthView.setVisibility(View.VISIBLE);
            accessCardPendingView.setVisibility(View.GONE);
        } else {
            accessCardAuthView.setVisibility(View.GONE);
            accessCardPendingView.setVisibility(View.VISIBLE);
        }
        if (!FormatUtil.isBlank(liveInfo.getOpenImagePicUrl())) {
            openImageAuthView.setVisibility(View.VISIBLE);
            openImagePendingView.setVisibility(View.GONE);
        } else {
            openImageAuthView.setVisibility(View.GONE);
            openImagePendingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Flips the toggle and stores the matching flag in liveInfo: 1 when the toggle is now
     * selected, 2 when it is not.
     */
    private void toggleValidFlag(boolean reversion) {
        boolean oldValid = this.validToggle.isSelected();
        this.validToggle.setSelected(!oldValid);
        liveInfo.setValidFlag(!this.validToggle.isSelected() ? 2 : 1);
    }

    private void refreshCheckEndDate() {
        if (liveInfo.getCheckEndDate() == null) {
            checkEndDateView.setText("");
        } else {
            checkEndDateView.setText(FormatUtil.formatDate(liveInfo.getCheckEndDate(), "yyyy.MM.dd"));
        }
    }

    private void applyCheckEndDate() {
        liveInfo.setCheckEndDate(checkEndDate);
        refreshCheckEndDate();
    }

    /**
     * Packs liveInfo into a RESULT_OK intent; this does not finish the activity.
     */
    private void putLiveInfoResult() {
        Intent in = new Intent();
        Bundle bun = new Bundle();
        bun.putSerializable("liveInfoVo", liveInfo);
        in.putExtras(bun);
        this.setResult(RESULT_OK, in);
    }

    private void showPhoneDialog() {
        // The loadingDialog field holds at most one dialog, so any dialog still showing is closed
        // before a new one replaces it.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        String phone = liveInfo.getTelMobile();
        loadingDialog = new MessageDialog(this, R.style.CustomDialog, "", "");
        loadingDialog.show();
        loadingDialog.setCanceledOnTouchOutside(false);
        // The dialog's content view is reused as a phone-number input and is filled with the
        // current number when there is one.
        final EditText editText = (EditText) loadingDialog.findViewById(R.id.message_context_content_tv);
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        editText.setMaxEms(11);
        editText.setVisibility(View.VISIBLE);
        if (!FormatUtil.isBlank(phone)) {
            editText.setText(phone);
        }
        loadingDialog.setLeftButton(0, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = editText.getText().toString().trim();
                // Invalid input keeps the dialog open; a valid number is saved in newPhone and
                // submitted, and the dialog then closes without waiting for the reply.
                if (FormatUtil.isBlank(phone) || !FormatUtil.isMobile(phone)) {
                    ToastUtils.showShort(context, "请输入正确的手机号码");
                    return;
                }
                newPhone = phone;
                submitTelMobile(phone);

                loadingDialog.dismiss();
            }
        });
        loadingDialog.setRightButton(0, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();
            }
        });
    }

    private void showCancelAuthDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        String content = "";
        loadingDialog = new MessageDialog(this, R.style.CustomDialog, "", content);
        loadingDialog.show();
        loadingDialog.setCanceledOnTouchOutside(false);
        // Confirming sends validity false, so the server gets flag 2 with the saved end date; on
        // success the handler flips the toggle off.
        loadingDialog.setLeftButton(0, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();
                submitCheckEndDate(0, false, liveInfo.getCheckEndDate());
            }
        });
        loadingDialog.setRightButton(0, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * The reply arrives as what 5707; the handler copies newPhone into liveInfo only on code 200.
     */
    private void submitTelMobile(String newPhone) {
        progressDialog = LoadingDialog.show(this, getString(R.string.loading), false, null);
        LookdoorApi.updateTel(5707, -5001,
                String.valueOf(liveInfo.getResidentId()), newPhone, getMessageHandler());
    }

    // applyVal 0 changes the valid flag (5705), 1 changes the check end date (5706)
    private void submitCheckEndDate(int applyVal, boolean oldValid, Date checkEndDate_) {
        progressDialog = LoadingDialog.show(this, getString(R.string.loading), false, null);
        // what is 5705 + applyVal and picks the handler branch; the boolean is sent as 1 for true
        // and 2 for false, along with the resident id, the house code and the end date.
        LookdoorApi.updateValidFlag(5705 + applyVal, -5001,
                String.valueOf(liveInfo.getResidentId()), houseExtendInfo.getHouseCode(),
                oldValid ? 1 : 2, checkEndDate_, getMessageHandler());
    }

    private void showDatePicker() {
        // On first open the picker starts at today; after that it reopens at the last chosen date.
        if (year == 0) {
            Date now = new Date();
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(now);
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(TestHouseRenterAuthActivity.this, dateSetListener, year, month, selectedDay);
        datePickerDialog.show();
    }

}
