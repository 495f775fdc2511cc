/*
 * Resets a forgotten password by phone number and SMS code. On creation it asks for an AES key
 * (reply 10, failure -10), which ResetPasswordHandler stores in aesKey. The send button requests
 * an SMS code (2 or -2) and disables itself; a "200" reply starts a 60-second CodeCountDownTimer
 * that shows the remaining seconds on the button and restores it when done. The confirm button
 * checks all four fields, encrypts the confirmation password with the key and calls
 * LookdoorApi.resetPassword (1 or -1). Every reply passes through the one weakly referenced
 * handler, which first dismisses the loading dialog.
 */
package com.norvizo.watchfield.activity.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.common.DesKeyVO;
import com.norvizo.watchfield.util.AesUtil;
import com.norvizo.watchfield.util.CustomDialog;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.NetworkUtil;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.LoadingDialog;

import java.lang.ref.WeakReference;

/**
 * 重置密码
 */
public class CheckPhoneRestPassWordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created lazily by getHandler; the key, SMS and reset requests all report to it.
     */
    private Handler handler;

    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    private TextView getCodeButton;
    private TextView helpLink;
    /**
     * A new timer is created on each send click but started only when the SMS reply code is "200".
     */
    private CodeCountDownTimer countDownTimer;
    private CustomDialog dialog;
    /**
     * Null until a message with what 10 carries a non-empty key; the reset is refused while it is
     * empty.
     */
    private String aesKey;

    /**
     * Called from initViews; it blanks the title and wires the back button.
     */
    @Override
    protected void initListeners() {
        super.initListeners();

        TextView title = (TextView) findViewCompat(R.id.title);
        title.setText("");
        findViewCompat(R.id.ReturnButton).setOnClickListener(this);
    }

    public Handler getHandler() {
        if (handler == null) {
            handler = new ResetPasswordHandler(this);
        }
        return handler;
    }

    /**
     * 显示提示dialog
     */
    public void showHelpDialog() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
            return;
        }
        dialog = new CustomDialog(this, R.style.custom_dialog_theme,
                R.layout.forgotpsw_dialog);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ReturnButton:
                finish();
                break;

            case R.id.btn_sure:
                // The network is checked before the fields, so an offline device sees only the
                // network toast.
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    ToastUtils.showShort(this, getString(R.string.serverinvalide));
                    return;
                }
                if (FormatUtil.isBlank(phoneEdit.getText().toString())) {
                    ToastUtils.showShort(this, getString(R.string.phonenum_tip));
                    return;
                } else if (FormatUtil.isBlank(codeEdit.getText().toString())) {
                    ToastUtils.showShort(this, getString(2131558497));
                    return;
                } else if (FormatUtil.isBlank(newPasswordEdit.getText().toString())) {
                    ToastUtils.showShort(this, getString(R.string.lost_pass_word_hint_tip_tow_hint));
                    return;
                } else if (FormatUtil.isBlank(confirmPasswordEdit.getText().toString())) {
                    ToastUtils.showShort(this, getString(R.string.lost_pass_word_hint_tip_tow_hint));
                    return;
                }
                // Only the confirmation is format-checked. Because it must then equal the new
                // password, both satisfy isPassword.
                String rePassWord = confirmPasswordEdit.getText().toString();
                if (!FormatUtil.isPassword(rePassWord)) {
                    ToastUtils.showShort(this, getString(R.string.passwordtip));
                    return;
                } else if (!rePassWord.equals(newPasswordEdit.getText()
                        .toString())) {
                    ToastUtils.showShort(this, getString(R.string.passwordtip3));
                    return;
                }

                // The key request from onCreate may have failed or not yet returned.
                if (TextUtils.isEmpty(aesKey)) {
                    ToastUtils.showShort(this, "重置密码失败");
                    return;
                }

                progressDialog = LoadingDialog.show(this,
                        getString(R.string.loading_resetpassword), false, null);

                //密码AES加密
                try {
                    // The confirmation text is encrypted; it equals the new password after the
                    // checks above.
                    String passWord = AesUtil.encrypt(confirmPasswordEdit.getText().toString(),aesKey);
                    // 1 is the what value for a reply and -1 for a failure; the phone and code are
                    // sent as typed.
                    LookdoorApi.resetPassword(1, -1, phoneEdit.getText().toString(), codeEdit.getText()
                            .toString(), passWord, getHandler());
                } catch (Exception e) {
                    dismissProgress();
                    ToastUtils.showShort(this, "重置密码失败");
                }
                break;

            case R.id.send:
                if (FormatUtil.isBlank(phoneEdit.getText().toString())) {
                    ToastUtils.showShort(this, getString(R.string.mobile_num_tip));
                } else {

                    // 60000 ms in total with 1000 ms ticks. The timer is built before the request
                    // so the handler's case 2 can start it.
                    countDownTimer = new CodeCountDownTimer(60000, 1000);

                    // Unlike the reset dialog, this loading dialog is created with true as its
                    // third argument.
                    progressDialog = LoadingDialog.show(this, getString(R.string.loading_msg), true, null);
                    LookdoorApi.sendSmsByForgetPassword(2, -2, phoneEdit.getText()
                            .toString(), getHandler());
                    // Stays disabled until the SMS reply; a failure re-enables it at once, a
                    // success only when the countdown finishes.
                    getCodeButton.setEnabled(false);
                }
                break;
            case R.id.help_link:
                showHelpDialog();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_for_password_activity);
        initViews();
        //获取aesKey
        LookdoorApi.getPasswordAesKey(10, -10, getHandler());
    }

    /**
     * These lifecycle overrides only delegate to the superclass and add no behaviour.
     */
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
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void initViews() {
        super.initViews();

        // initListeners runs first, so the title and back button are wired before the fields are
        // looked up.
        initListeners();

        this.phoneEdit = ((EditText) findViewCompat(R.id.telephone));
        this.codeEdit = ((EditText) findViewCompat(R.id.regist_edit));
        this.newPasswordEdit = ((EditText) findViewCompat(2131232265));
        this.confirmPasswordEdit = ((EditText) findViewCompat(2131232266));

        this.getCodeButton = ((TextView) findViewCompat(R.id.send));
        getCodeButton.setText(R.string.get_validate_text);
        this.helpLink = ((TextView) findViewCompat(R.id.help_link));
        helpLink.setText(R.string.forgot_pass_word);

        // 点击事件
        findViewCompat(R.id.btn_sure).setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        helpLink.setOnClickListener(this);
    }

    /**
     * Static with a WeakReference, so pending replies do not hold a finished activity; a missing
     * or finishing activity makes the message a no-op.
     */
    static class ResetPasswordHandler extends Handler {
        private WeakReference<CheckPhoneRestPassWordActivity> activityRef;

        public ResetPasswordHandler(CheckPhoneRestPassWordActivity activity) {
            super();
            activityRef = new WeakReference<CheckPhoneRestPassWordActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CheckPhoneRestPassWordActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.dismissProgress();

            switch (msg.what) {
                case -1:
                    activity.showErrorToast(activity, msg.getData().get("code")
                            .toString(), msg.getData().get("message").toString(), false);
                    break;
                // On "200" a toast is shown through the application context and the session is
                // reset; this screen is not closed here.
                case 1:
                    String code = msg.getData().get("code").toString();
                    String message = msg.getData().get("message").toString();
                    if (code.equals("200")) {
                        Toast.makeText(App.getAppContext(), "修改成功,返回登录界面!", Toast.LENGTH_SHORT).show();
                        App.getInstance().resetSession();
                    } else {
                        activity.showErrorToast(activity, code, message, false);
                    }
                    break;
                case 10:
                    DesKeyVO desKeyVO = (DesKeyVO) msg.obj;
                    // A missing key shows the server message and leaves aesKey empty, blocking the
                    // reset button's request.
                    if (desKeyVO != null && (!TextUtils.isEmpty(desKeyVO.getAesKey()))) {
                        activity.aesKey = desKeyVO.getAesKey();
                    }else{
                        ToastUtils.showShort(activity, msg.getData().get("message").toString());
                    }
                    break;
                case -10:
                    ToastUtils.showShort(activity,msg.getData().get("message").toString());
                    break;
                // On success the countdown starts and the button stays disabled until onFinish;
                // otherwise it is re-enabled and the error is shown.
                case 2:
                      code = msg.getData().get("code").toString();
                      message = msg.getData().get("message").toString();
                    if (code.equals("200")) {
                        activity.countDownTimer.start();
                    } else {
                        activity.getCodeButton.setEnabled(true);
                        activity.showErrorToast(activity, code, message, false);
                    }
                      break;
                      // A failed SMS request re-enables the button at once so the user can ask
                      // again.
                      case -2:
                          code = msg.getData().get("code").toString();
                          message = msg.getData().get("message").toString();
                          activity.getCodeButton.setEnabled(true);
                          activity.showErrorToast(activity, code, message, false);
                          break;
                // Both branches show the same serverinnertips message whatever the network state.
                default:
                    if (!NetworkUtil.isNetworkAvailable(activity)) {
                        ToastUtils.showShort(activity, activity.getString(R.string.serverinnertips));
                    } else {
                        ToastUtils.showShort(activity, activity.getString(R.string.serverinnertips));
                    }
                    break;
            }
        }
    }

    // 内部类，获取验证码倒计时
    class CodeCountDownTimer extends CountDownTimer {

        /**
         * An inner class, so its callbacks can reach getCodeButton on the enclosing activity.
         */
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            getCodeButton.setText(R.string.resend);
            // Re-attaches the activity as the click listener and enables the button, now labelled
            // resend.
            getCodeButton.setOnClickListener(CheckPhoneRestPassWordActivity.this);
            getCodeButton.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Shows whole seconds left by integer division; for example, 45500 ms remaining
            // displays "45".
            getCodeButton.setText("" + (millisUntilFinished / 1000));
        }
    }
}
