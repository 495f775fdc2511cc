/*
 * Fetches and displays a six-digit visitor invite code for one house. onCreate reads the
 * ResidentLiveVo extra and Base64-decodes a stored preference value as the phone number. It then
 * calls LookdoorApi with the block code, house code and phone number, showing a progress dialog.
 * InviteHandler receives the reply: it dismisses the dialog, then shows the digits or toasts an
 * error. The buttons share the code by SMS, save a screenshot, or go back.
 */
package com.norvizo.watchfield.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import app.http.RequestParams;

import com.norvizo.drarivik.client.vo.hjapp.ResidentLiveVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.PreferenceUtil;
import com.norvizo.watchfield.util.ScreenshotUtil;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.LoadingDialog;

import java.lang.ref.WeakReference;

public class CreateInviteCodeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set by showInviteCode and read by shareInviteCode; it stays null until a reply arrives.
     */
    String inviteCode;
    // 视图
    private TextView digit1, digit2, digit3, digit4, digit5, digit6;
    private Handler mHandler;
    private ResidentLiveVo residentLive;

    /**
     * The code is stored before validation, so even a rejected short code is what the SMS shares.
     * Only the first six characters are shown; "12345678" displays 1 through 6.
     */
    private void showInviteCode(String digits) {
        this.inviteCode = digits;
        if (digits.length() < 6) {
            ToastUtils.showShort(this, "邀请码不合法");
            return;
        }
        digit1.setText(digits.substring(0, 1));
        digit2.setText(digits.substring(1, 2));
        digit3.setText(digits.substring(2, 3));
        digit4.setText(digits.substring(3, 4));
        digit5.setText(digits.substring(4, 5));
        digit6.setText(digits.substring(5, 6));
    }

    private void setupViews() {
        digit1 = (TextView) findViewById(R.id.digit1);
        digit2 = (TextView) findViewById(R.id.digit2);
        digit3 = (TextView) findViewById(R.id.digit3);
        digit4 = (TextView) findViewById(R.id.digit4);
        digit5 = (TextView) findViewById(R.id.digit5);
        digit6 = (TextView) findViewById(R.id.digit6);
        ((TextView) findViewById(R.id.heading)).setText("邀请码");
        findViewById(R.id.button1).setOnClickListener(this);
        findViewById(R.id.button2).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    /**
     * Created lazily and reused, so every request reports to the same handler.
     */
    public Handler getHandler() {
        if (mHandler == null) {
            mHandler = new InviteHandler(this);
        }
        return mHandler;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button1:
                shareInviteCode("");
                break;
            case R.id.button2:
                if (ScreenshotUtil.saveScreenshot(this)) {
                    ToastUtils.showShort(this, "保存成功");
                } else {
                    ToastUtils.showShort(this, "保存失败");
                }
                break;
            case R.id.btn_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_invite_code);
        setupViews();
        // The extra must be present, because its block and house codes are read straight away.
        residentLive = (ResidentLiveVo) getIntent().getSerializableExtra("ResidentLiveVo");
        // 调用接口获取邀请码
        String phoneNum = new String(Base64.decode(PreferenceUtil.getString2(this, "kUa", ""), Base64.DEFAULT));
        requestInviteCode(residentLive.getBlockCode(), residentLive.getHouseCode(), phoneNum);
    }

    private void requestInviteCode(String blockId, String houseId, String phoneNum) {
        RequestParams params = new RequestParams();
        params.putParam("blockCode", blockId);
        params.putParam("houseCode", houseId);
        // The progress dialog goes into BaseActivity's field so the handler can dismiss it. The
        // handler treats what 1 as success and what -1 as failure.
        params.putParam("phoneNun", phoneNum);
        progressDialog = LoadingDialog.show(this, getString(R.string.progress_msg), false, null);
        LookdoorApi.generateInviteCode(1, -1, params, getHandler());
    }

    /**
     * ACTION_SENDTO with a bare "smsto:" URI opens an SMS composer without a recipient, prefilled
     * with the resident name, the house name and the code.
     */
    private void shareInviteCode(String mobile) {
        Uri smsToUri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        String text = String.format("%s邀请您来%s房屋做客，请在访客登记终端处输入【%s】，完成登记即可获取开门权限。当日有效。", ListUtils.getLoginUser(this).getResidentName(), residentLive.getHouseName(), inviteCode);
        intent.putExtra("sms_body", text);
        startActivity(intent);
    }

    /**
     * Holds the activity through a WeakReference, so a late reply never keeps a closed screen in
     * memory.
     */
    static class InviteHandler extends Handler {
        private WeakReference<CreateInviteCodeActivity> activityRef;

        public InviteHandler(CreateInviteCodeActivity act) {
            activityRef = new WeakReference<CreateInviteCodeActivity>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final CreateInviteCodeActivity activity = activityRef.get();
            // Replies that arrive after the activity is gone or finishing are dropped before any
            // view is touched.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // 窗口是否存在
            if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
            // 详情数据
            String message = msg.getData().getString("message");
            String code = msg.getData().getString("code");
            switch (msg.what) {
                case 1:
                    // On success msg.obj holds the code string; a null or empty string gives the
                    // "no invite code" toast instead.
                    String digits = (String) msg.obj;
                    Log.i("rs", "-------" + digits);
                    if (!TextUtils.isEmpty(digits)) {
                        activity.showInviteCode(digits);
                    } else {
                        ToastUtils.showShort(activity, "未获取到邀请码");
                    }
                    break;
                case -1:
                    // 接口调用失败
                    ToastUtils.showShort(activity, message);
                    break;
            }
        }
    }
}
