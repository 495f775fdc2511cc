/*
 * Verifies a saved account with a check code and then finishes logging in with it. initViews reads
 * the account and password Base64-decoded from preferences. The verify button sends the typed
 * code, and ActivityHandler chains the replies: a 200 from the code check (5104) sends the login
 * request (5101). A 200 from login fetches login values (5102) when no LOGIN_TYPE is saved, or
 * merchant check info (5601) when one is. The resend button starts a one-minute countdown and asks
 * for a new code, and two back presses within two seconds clear the saved password and exit the
 * app.
 */
package com.norvizo.watchfield.activity.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ir.core.util.EncodeStr;
import com.norvizo.drarivik.client.vo.hjapp.resident.ResidentLoginVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.activity.MainActivity;
import com.norvizo.watchfield.activity.filing.BusinessLoginActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.CustomDialog;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.NavigationUtils;
import com.norvizo.watchfield.util.PreferenceUtil;
import com.norvizo.watchfield.util.StatusBarHelper;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.LoadingDialog;
import com.norvizo.watchfield.view.TextInputFilter;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceChangeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set in onCreate and used by onLoginSuccess for preferences and the MainActivity intent.
     */
    private Context context;
    private EditText codeInput;
    private TextView resendView;
    private Button verifyButton;
    private CustomDialog dialog;
    /**
     * Created lazily by getHandler and passed to every LookdoorApi call, so all replies arrive in
     * the one ActivityHandler and are told apart by msg.what.
     */
    private Handler handler;
    /**
     * Filled from preferences in initViews; every request below sends it, so initViews must run
     * before any click.
     */
    private String account;
    private String password;
    /**
     * Counts back presses made in the last two seconds; each press adds one and a timer takes it
     * away 2000 ms later.
     */
    private int backPressCount = 0;

    /**
     * 使用保存的账号和密码登录
     */
    private void sendLoginRequest() {

        // Called from the handler only after the code check returns 200; the reply comes back as
        // what 5101.
        String userPassword = EncodeStr.toUtf8String(password);
        LookdoorApi.loginUser(5101, account, userPassword, getHandler());
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        // Hides the title bar's left button, so back presses go through onBackPressed below.
        View leftBtn = findViewCompat(R.id.tl_commonTitle_left);
        leftBtn.setVisibility(View.INVISIBLE);
    }

    @SuppressLint("InlinedApi")
    @Override
    protected void initStatusBar() {
        // The translucent status flag is set only on API 19 and later; older devices skip it and
        // just get the helper's tint.
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            // Translucent status bar
            WindowManager.LayoutParams winParams = window.getAttributes();
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(winParams);
        }
        StatusBarHelper statusBarHelper = new StatusBarHelper(this);
        statusBarHelper.setStatusBarTintColor(ContextCompat.getColor(this, R.color.transparent));
        statusBarHelper.setLightMode(true);// 亮色
        statusBarHelper.setTopPadding(0);// 设置paddingTop
    }

    public Handler getHandler() {
        if (handler == null) {
            handler = new ActivityHandler(this);
        }
        return handler;
    }

    /**
     * Reuses the help dialog when one exists and is hidden; otherwise it inflates a new one whose
     * bt_i_know button dismisses it.
     */
    public void notReceiveCode(View view) {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        } else {
            dialog = new CustomDialog(this, R.style.dialog,
                    R.layout.dialog_not_receive_verify_code);
            dialog.show();
            dialog.setCanceledOnTouchOutside(true);
            dialog.findViewById(R.id.bt_i_know)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            dialog.dismiss();
                        }
                    });
        }
    }

    @Override
    public void onBackPressed() {
        backPressCount++;
        // Each press gets its own Timer, so overlapping presses each undo their own count after
        // two seconds.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                backPressCount--;
            }
        }, 2000);

        // Press at 0 s gives count 1 and a toast; press at 1 s gives 2 and exits. If the second
        // press comes at 3 s, the first timer has already reset the count to 0, so it is 1 again.
        // Before exiting, PASSWORD_ERROR is written and kUP removed, so the saved password is gone
        // on the next start.
        if (backPressCount == 2) {
            PreferenceUtil.putString(this, "PASSWORD_ERROR", "PASSWORD_ERROR");
            PreferenceUtil.remove2(this, "kUP");

            App.getInstance().exitApp();
        } else {
            ToastUtils.showShort(this, getString(R.string.click_more_times));
        }
    }

    @Override
    public void onClick(View view) {

        // Drops taps that come too soon after the last one, so a double tap sends one request.
        if (!isNotFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.bt_verify:
                String verifyCode = codeInput.getText().toString().trim();

                // 输入框都不能为空或空字符串
                if (FormatUtil.isBlank(verifyCode)) {
                    ToastUtils.showShort(this, "请输入验证码");
                    return;
                }
                // The button is disabled while the check runs; the handler's failure branches
                // enable it again.
                setVerifyEnabled(false);
                progressDialog = LoadingDialog.show(this,
                        getString(R.string.verify_doing), false, null);
                // 5104 is the what for a reply and -5104 the what for a failed call; both are
                // handled in ActivityHandler.
                LookdoorApi.validLoginCheckCode(5104,
                        -5104, account, verifyCode, getHandler());

                break;
            case R.id.send_back_button:
                // 开始倒计时
                codeTimer = new CodeCountDownTimer(1 * 60 * 1000, 1000);
                codeTimer.start();

                LookdoorApi.sendLoginCheckCode(5704, -5704
                        , account, getHandler());
                // 设置resendView不可用
                resendView.setEnabled(false);
                break;
            default:
                break;
        }
    }

    private CodeCountDownTimer codeTimer;// 发送验证码的计时器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_first_login_h15);
        this.context = this;
        // Runs after setContentView so that the findViewCompat lookups find the layout's views.
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();

        initListeners();
        // Preferences hold both values Base64-encoded under kUP and kUa; the decoded bytes are
        // turned into Strings with the platform default charset.
        password = new String(Base64.decode(
                PreferenceUtil.getString2(DeviceChangeActivity.this, "kUP", ""), Base64.DEFAULT));
        account = new String(Base64.decode(
                PreferenceUtil.getString2(DeviceChangeActivity.this, "kUa", ""), Base64.DEFAULT));

        TextView tvAccount = (TextView) findViewCompat(R.id.tv_phone);
        tvAccount.setText(account + "");
        resendView = (TextView) findViewCompat(R.id.send_back_button);
        resendView.setOnClickListener(this);
        codeInput = (EditText) findViewCompat(R.id.ed_code);
        // The input filters are put on the account label, not on the code field.
        tvAccount.setFilters(TextInputFilter.getInstance().getFilters());
        verifyButton = (Button) findViewCompat(R.id.bt_verify);
        verifyButton.setOnClickListener(this);
    }

    /**
     * Toggles the button together with its label, so the user sees "验证中..." while a request is
     * pending.
     */
    private void setVerifyEnabled(boolean enabled) {
        verifyButton.setEnabled(enabled);
        verifyButton.setText(enabled ? "验证" : "验证中...");

    }


    /**
     * 计数器
     *
     */
    class CodeCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    总的时间
         * @param countDownInterval 时间间隔
         */
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the label and listener and enables the view again, ending the lock set in
            // onClick.
            resendView.setText(R.string.send_verify_code);
            resendView.setOnClickListener(DeviceChangeActivity.this);
            resendView.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction: 59,999 ms left shows "59".
            resendView.setText(millisUntilFinished / 1000 + "");
        }
    }

    /**
     * Reached only from the 5102 reply with code 200.
     */
    private void onLoginSuccess(Message msg) {

        // Removes the PASSWORD_ERROR flag that onBackPressed writes.
        PreferenceUtil.remove2(context, "PASSWORD_ERROR");

        // The database is closed and the cache cleared before the database for this account is
        // opened, so data from a previous account is not carried over.
        App.getInstance().closeDatabase();
        App.getInstance().clearCache();
        App.getInstance().initDatabase(account);

        // The 5102 reply carries the login object in msg.obj, and it is saved before MainActivity
        // starts.
        ResidentLoginVo loginUser = (ResidentLoginVo) msg.obj;
        ListUtils.saveLoginInfo(loginUser);
        dismissProgress();
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        intent.putExtra("MAINACTIVITY", "LOGINACTIVITY");
        startActivity(intent);
        finish();
    }

    /**
     * Static, and holding the activity only weakly, so pending replies do not keep a finished
     * activity alive.
     */
    static class ActivityHandler extends Handler {
        private WeakReference<DeviceChangeActivity> activityRef;

        public ActivityHandler(DeviceChangeActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DeviceChangeActivity activity = activityRef.get();
            // Replies that arrive after the activity is collected or finishing are dropped without
            // touching views.
            if (activity == null || activity.isFinishing()) {
                return;
            }

            switch (msg.what) {
                // Failed calls for resend, merchant info, code check and the -1 what share one
                // path: read code and message from the data bundle, enable the button again and
                // show the error.
                case -5704:
                case -5601:
                case -5104:
                case -1:
                    String errorCode = msg.getData().get("code").toString();
                    String errorMessage = msg.getData().get("message").toString();

                    activity.setVerifyEnabled(true);
                    activity.showErrorToast(activity, errorCode, errorMessage, false);
                    break;

                case 5104:
                    String code = msg.getData().get("code").toString();
                    String message = msg.getData().get("message").toString();

                    // The code is compared as the string "200"; any other code enables the button
                    // again and shows the message.
                    if (code.equals("200")) {
                        activity.sendLoginRequest();
                    } else {
                        activity.setVerifyEnabled(true);
                        activity.showErrorToast(activity, code, message, false);
                    }
                    break;

                case 5101:

                    String errCode = msg.getData().get("code").toString();
                    String errMessage = msg.getData().get("message").toString();
                    if (errCode.equals("200")) {
                        // 未保存登录类型时获取登录信息，否则获取商户审核信息
                        if (FormatUtil.isBlank(PreferenceUtil.getString2(activity, "LOGIN_TYPE", null))) {
                            LookdoorApi.getLoginValues(5102, this);
                        } else {
                            LookdoorApi.getMerchantCheckInfo(5601, -5601, this);
                        }
                    } else {
                        activity.setVerifyEnabled(true);
                        activity.showErrorToast(activity, errCode, errMessage, false);
                    }
                    break;
                case 5601:
                    String Code1 = msg.getData().get("code").toString();
                    String Message1 = msg.getData().get("message").toString();
                    // Progress is dismissed and the button enabled before either branch.
                    activity.dismissProgress();
                    activity.setVerifyEnabled(true);
                    if (Code1.equals("200")) {
                        NavigationUtils.navigateAfterAuth(activity, msg);
                    } else {
                        // Any other code shows the message when it is not blank, then opens
                        // BusinessLoginActivity and closes this screen.
                        if (!FormatUtil.isBlank(Message1)) {
                            ToastUtils.showShort(activity, Message1);
                        }

                        activity.startActivity(new Intent(activity, BusinessLoginActivity.class));
                        activity.finish();
                    }
                    break;
                // A successful resend needs no action, because the countdown started when the
                // button was tapped.
                case 5704:

                    break;
                case 5102:
                    String errCode1 = msg.getData().get("code").toString();
                    String errMessage1 = msg.getData().get("message").toString();

                    activity.setVerifyEnabled(true);
                    if (errCode1.equals("200")) {
                        activity.onLoginSuccess(msg);
                    } else {
                        activity.showErrorToast(activity, errCode1, errMessage1, false);
                    }

                    break;
                // Any other what dismisses progress, enables the button and shows the generic load
                // error.
                default:
                    activity.dismissProgress();
                    activity.setVerifyEnabled(true);
                    ToastUtils.showShort(activity, activity.getString(R.string.data_load_error));
                    break;
            }
        }
    }
}
