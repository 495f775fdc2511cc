/*
 * Second step of changing the account's phone number: the user enters a new number, requests an
 * SMS code, then submits the number with the code. sendVerifyCode checks the number, starts a
 * 60-second CodeCountDownTimer and calls LookdoorApi.sendCodeToPhone, and every reply reaches
 * MessageHandler keyed by msg.what. A 1169 reply opens the slider verification UI, and a passed
 * check resends the code through sendCodeToPhoneByValid with the returned session id. A successful
 * update deletes the local account database, clears the stored credentials and session, and opens
 * login. The handler, the timer and the phone field are the state these steps share.
 */
package com.norvizo.watchfield.activity.setting;

import android.annotation.TargetApi;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.verificationsdk.ui.IActivityCallback;
import com.alibaba.verificationsdk.ui.VerifyActivity;
import com.alibaba.verificationsdk.ui.VerifyType;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.activity.login.LoginActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.NetworkUtil;
import com.norvizo.watchfield.util.PreferenceUtil;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.LoadingDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * 更换手机号码下一步
 *
 */
@TargetApi(16)
public class ChangePhoneOverActivity extends BaseActivity implements OnClickListener {
    private EditText phoneEdit, codeEdit;
    private TextView sendCodeButton;
    private Handler handler;
    /**
     * Each send replaces this timer, and the handler resets whichever timer was started last, so
     * one must exist before any reply arrives.
     */
    private CodeCountDownTimer countDownTimer;
    /**
     * Filled once in onCreate by fetchToken, and left null if the SDK call throws.
     */
    private String token;
    /**
     * sendVerifyCode captures the number here, and showVerificationView resends to this value
     * rather than to whatever the field holds later.
     */
    String phone;

    /**
     * Runs after a successful verified resend (what 6): it restarts the 60-second countdown and
     * disables the button until onFinish enables it again.
     */
    private void startCountDown() {
        countDownTimer = new CodeCountDownTimer(60 * 1000, 1000);
        countDownTimer.start();
        sendCodeButton.setEnabled(false);
    }

    private void fetchToken() {
        try {
            SecurityGuardManager securityGuardManager = SecurityGuardManager.getInstance(getApplicationContext());
            int mode = 0;
            // The arguments go to the SDK as-is, and any exception is caught below, so a failure
            // only leaves token null.
            token = securityGuardManager.getSecurityBodyComp().getSecurityBodyDataEx(null, null, "0335", null, 4, mode);
            if (token != null) {
                Log.e("******Token*****", "spamRegisterImp Result received");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendVerifyCode() {
        phone = phoneEdit.getText().toString();
        // An invalid number stops here, before any timer or request is started.
        if (!FormatUtil.isMobile(phone)) {
            ToastUtils.showShort(this, getString(R.string.input_phone_number_err));
            return;
        }

        // 60 * 1000 ms with 1000 ms ticks shows 59, 58 … on the button, then onFinish runs. The
        // timer starts before the request so the button locks at once, and error replies undo it.
        countDownTimer = new CodeCountDownTimer(60 * 1000, 1000);
        countDownTimer.start();
        // 100 is the what used for a server reply and -100 the what for a failed request;
        // MessageHandler handles both.
        LookdoorApi.sendCodeToPhone(100, -100, phone, getHandler());
        sendCodeButton.setEnabled(false);
    }


    private void showVerificationView() {
        Log.i("cannan", "showVerificationView");
        // Opens the no-captcha check with the same scene string used in fetchToken, and the result
        // comes back through the callback below.
        VerifyActivity.startSimpleVerifyUI(this, VerifyType.NOCAPTCHA, "0335", null, new IActivityCallback() {
            @Override
            public void onNotifyBackPressed() {
                Log.i("***********", "操作取消");
            }

            @Override
            public void onResult(int code, Map map) {
                String sessionId = (String) map.get("sessionID");
                Log.i("***********", code + "*****" + sessionId);
                // Code 1 means the check passed, so a progress dialog is shown and the SMS is
                // resent with the session id; the reply comes back as what 6 or -5. Any other code
                // resets the button so the user can try again.
                if (code == 1) {
                    progressDialog = LoadingDialog.show(ChangePhoneOverActivity.this, getString(R.string.please_wait), false, null);
                    // Uses the handler field directly; it is already set, because this path is
                    // reached only from a message that handler processed.
                    LookdoorApi.sendCodeToPhoneByValid(6, -5, phone, sessionId, handler);
                } else {
                    countDownTimer.onFinish();
                    countDownTimer.cancel();
                }
            }
        });
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        TextView title_text = (TextView) findViewCompat(R.id.title_text);
        title_text.setText(R.string.update_phonenumber);
        findViewCompat(R.id.iv_back).setOnClickListener(this);
    }

    /**
     * Holds the activity weakly so a pending message does not keep a closed screen alive. Messages
     * for an activity that is gone or finishing are dropped.
     */
    static class MessageHandler extends Handler {
        private WeakReference<ChangePhoneOverActivity> activityRef;

        public MessageHandler(ChangePhoneOverActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            ChangePhoneOverActivity activity = activityRef.get();
            if (activity != null) {
                if (activity.isFinishing()) {
                    return;
                }
            } else {
                return;
            }

            // Every reply first closes any open progress dialog, whichever branch follows.
            activity.dismissProgress();
            String code = msg.getData().getString("code");
            String message = msg.getData().getString("message");

            switch (msg.what) {

                // The first send failed, so the message is shown and the countdown is reset so the
                // button can be pressed again.
                case -100:
                    Log.i("cannan", "error " + message);
                    ToastUtils.showShort(activity, message);

                    activity.countDownTimer.cancel();
                    activity.countDownTimer.onFinish();
                    break;
                // The verified resend failed, and its "message" is read straight from the bundle.
                case - 5:

                    ToastUtils.showShort(activity, msg.getData().get("message").toString());

                    break;
                case 6:

                    activity.startCountDown();
                    break;

                // Reply to the first send, which expects a non-null code: 1169 means extra
                // verification is needed, so the countdown is reset and the slider UI opened. 200
                // leaves the countdown running, and any other code shows the message and resets
                // it.
                case 100:
                    Log.i("cannan", "error " + message + " code " + code);
                    if (code.equals("1169")) {
                        activity.countDownTimer.onFinish();
                        activity.countDownTimer.cancel();
                        activity.showVerificationView();
                    } else if (!"200".equals(code)) {
                        ToastUtils.showShort(activity, message);
                        activity.countDownTimer.onFinish();
                        activity.countDownTimer.cancel();
                    }
                    break;

                // Reply to updatePhoneNumber. On 200 the stored account id is base64-decoded to
                // find the "<id>.db" file, which is deleted; the stored id and password entries
                // are then removed and the session is reset before login opens.
                case 1:
                    if (code.equals("200")) {
                        //注销账号，跳入登录页面
                        String accountId = new String(Base64.decode(PreferenceUtil.getString2(activity,"kUa",""), Base64.DEFAULT));
                        // The database is closed before its file is deleted.
                        App.getInstance().closeDatabase();//先关闭数据库
                        File databasePath = activity.getDatabasePath(accountId + ".db");
                        App.getInstance().getDatabase();
                        SQLiteDatabase.deleteDatabase(databasePath);
                        PreferenceUtil.remove2(activity, "kUa");
                        PreferenceUtil.remove2(activity, "kUP");

                        App.getInstance().resetSession();
                        activity.openActivity(LoginActivity.class);
                    } else {
                        activity.showErrorToast(activity, code, message, true);
                    }
                    break;
                case -1:
                    activity.showErrorToast(activity, code, message, true);
                    break;
                default:
                    // Both branches show the same server-error toast.
                    if (!NetworkUtil.isNetworkAvailable(activity)) {
                        ToastUtils.showShort(activity, activity.getString(R.string.server_error));
                    } else {
                        ToastUtils.showShort(activity, activity.getString(R.string.server_error));
                    }
                    break;
            }
        }
    }

    /**
     * Creates one MessageHandler on first use and shares it among all requests, so replies of
     * every kind reach the same switch.
     */
    public Handler getHandler() {
        if (handler == null) {
            handler = new MessageHandler(this);
        }
        return handler;
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_size: //点击获取验证码
                sendVerifyCode();
                break;
            case R.id.empty_tv_title: // 完成
                // The number is checked again at submit, since it may have changed after the code
                // was sent.
                if (!FormatUtil.isMobile(phoneEdit.getText().toString())) {
                    ToastUtils.showShort(this, getString(R.string.input_phone_number_err));
                    return;
                }
                if (codeEdit.getText().toString().length() > 0) {
                    // The account id is kept base64-encoded in preferences and is decoded here
                    // before sending.
                    String accountId = new String(Base64.decode(PreferenceUtil.getString2(this,"kUa",""), Base64.DEFAULT));
                    progressDialog = LoadingDialog.show(this, "正在提交...", false, null);
                    // Success arrives in MessageHandler as what 1 and failure as what -1.
                    LookdoorApi.updatePhoneNumber(1, -1, codeEdit.getText().toString(),accountId, phoneEdit.getText().toString(), getHandler());
                }else{
                    ToastUtils.showShort(this, "请输入验证码");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout is set before super.onCreate here, so the views already exist while
        // BaseActivity runs its own onCreate.
        setContentView(R.layout.activity_change_phone_over);
        super.onCreate(savedInstanceState);

        // initViews is not called here, because onResume binds the views before the user can
        // interact with the screen.
        fetchToken();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the send button returns to its first label and the listeners
        // are bound again each time the screen comes back.
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * An inner (non-static) class, so it can reach sendCodeButton of the enclosing activity.
     */
    class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Sets the resend label, reattaches the click listener and enables the button; the
            // handler also calls this directly to reset early.
            sendCodeButton.setText("重新发送");
            sendCodeButton.setOnClickListener(ChangePhoneOverActivity.this);
            sendCodeButton.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left, truncated, so 45 800 ms shows 45.
            sendCodeButton.setText(millisUntilFinished / 1000 + "");
        }

    }

    @Override
    protected void initViews() {
        super.initViews();
        initListeners();
        phoneEdit = (EditText) findViewCompat(R.id.et_contact_number);
        codeEdit = (EditText) findViewCompat(R.id.et_yanzheng);
        sendCodeButton = (TextView) findViewCompat(R.id.tv_size);
        sendCodeButton.setText("发送验证码");
        sendCodeButton.setTextColor(ContextCompat.getColor(this, R.color.text_color_deep));

        findViewCompat(R.id.empty_tv_title).setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
    }
}
