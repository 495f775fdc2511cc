/*
 * Changes the account password. onClick validates the old, new and repeated inputs in order and
 * stops at the first failing check with a toast. It then encodes old and new with
 * EncodeStr.getEncodePassword and sends them with the account through ApiClient.changePassword.
 * PasswordHandler processes the reply: on "200" it removes the stored password, clears login state
 * and opens LoginActivity; other codes go to responseExcepAction. The screen finishes itself
 * whenever it is paused.
 */
package com.norvizo.watchfield.activity.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drarivik.watchfield.R;
import com.ir.core.util.EncodeStr;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.activity.LoginActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.ApiClient;
import com.norvizo.watchfield.util.LogoutCallback;
import com.norvizo.watchfield.util.NetworkUtil;
import com.norvizo.watchfield.util.PrefsUtil;
import com.norvizo.watchfield.util.StringUtil;
import com.norvizo.watchfield.util.ToastUtil;
import com.norvizo.watchfield.view.LoadingDialog;

import java.lang.ref.WeakReference;

/**
 * <p> 修改密码 </p>
 *
 */
@SuppressLint("HandlerLeak")
public class ChangePasswordNewActivity extends BaseActivity implements View.OnClickListener {
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    private TextView submitButton;
    private EditText oldPasswordEdit;

    private String account;
    private String newPassword;
    /**
     * The application context from App.getContext(), assigned in onCreate before any click reads
     * it for the network check.
     */
    private Context context;

    private Handler handler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_new_password);
        init();
        context = App.getContext();
        // The Base64-decoded account is passed unchanged to changePassword.
        account = new String(Base64.decode(PrefsUtil.getString(context, "kUa", ""),Base64.DEFAULT));
    }

    @Override
    protected void init() {
        super.init();
        TextView titleView = (TextView) getView(R.id.tv_top_title);
        getView(R.id.btn_top_info).setOnClickListener(this);
        newPasswordEdit = (EditText) getView(R.id.password_new);
        confirmPasswordEdit = (EditText) getView(R.id.password_new_two);
        submitButton = (TextView) getView(R.id.btn_submit_change_password);
        oldPasswordEdit = (EditText) getView(R.id.password_old);

        submitButton.setOnClickListener(this);
        titleView.setText(getString(R.string.str_updatepwd));
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves App's logout callback under "CONST" so onRestoreInstanceState can put it back into
        // App after the activity is recreated.
        outState.putSerializable("CONST", App.getInstance().getLogoutCallback());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        App.getInstance().setLogoutCallback((LogoutCallback) savedInstanceState.getSerializable("CONST"));
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Because the activity finishes on every pause, leaving it, for example to another app,
        // discards whatever was typed.
        this.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit_change_password:
                String password = newPasswordEdit.getText().toString();
                String pwdRepeat = confirmPasswordEdit.getText().toString();
                String oldPass = oldPasswordEdit.getText().toString();

                if (StringUtil.isEmpty(oldPass)) {
                    ToastUtil.show(this, getString(R.string.input_old_password));
                    return;
                }

                if (StringUtil.isEmpty(password)) {
                    ToastUtil.show(this, getString(R.string.input_password));
                    return;
                }
                if (StringUtil.isEmpty(pwdRepeat)) {
                    ToastUtil.show(this, getString(R.string.again_input_password));
                    return;
                }
                // Length and character checks run on the repeated entry only. The equality check
                // that follows means a passing pair also holds for the new password. For example,
                // "abc12" (5 characters) fails here before the two entries are compared.
                if (pwdRepeat.length() > 16 || pwdRepeat.length() < 6) {
                    ToastUtil.show(this, getString(R.string.password_length_is_6_16));
                    return;
                }

                if (!StringUtil.isValidPassword(pwdRepeat)) {
                    ToastUtil.show(this, getString(R.string.password_is_not_other_code));
                    return;
                }

                if (!pwdRepeat.equals(password)) {
                    ToastUtil.show(this, getString(R.string.double_input_is_error));
                    return;
                }
                newPassword = password;
                // The network is checked after validation, so input errors are still reported
                // while offline.
                if (!NetworkUtil.isNetworkAvailable(context)) {
                    ToastUtil.show(this, getString(R.string.str_hint_nointer));
                    return;
                }

                // The button stays disabled until PasswordHandler re-enables it on any reply, so a
                // second submit cannot start while one is pending.
                submitButton.setEnabled(false);
                mCustomProgress = LoadingDialog.show(this, getString(R.string.is_upload), false, null);
                //新旧密码加密后提交
                newPassword = EncodeStr.getEncodePassword(newPassword);
                oldPass = EncodeStr.getEncodePassword(oldPass);
                // 5705 is the message what for success and -5001 for failure; PasswordHandler
                // switches on these two values.
                ApiClient.changePassword(5705, -5001, account, oldPass, newPassword, getHandler());
                break;
            case R.id.btn_top_info:
                finish();
                break;
        }
    }

    public Handler getHandler() {
        if (null == handler) {
            handler = new PasswordHandler(this);
        }
        return handler;
    }

    /**
     * Static, with a weak reference; replies arriving after the activity is gone or finishing are
     * dropped.
     */
    static class PasswordHandler extends Handler {
        private WeakReference<ChangePasswordNewActivity> activityRef;

        public PasswordHandler(ChangePasswordNewActivity activity) {
            activityRef = new WeakReference<ChangePasswordNewActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ChangePasswordNewActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // The dialog is dismissed and the button re-enabled before the switch, so this happens
            // for every reply.
            activity.dismissProgressDialog();
            activity.submitButton.setEnabled(true);
            switch (msg.what) {
                case 5705:
                    //提交新密码
                    Bundle data = msg.getData();
                    String localReturnCode = data.get("code").toString();
                    String message = data.get("message").toString();

                    if (localReturnCode.equals("200")) {
                        ToastUtil.show(activity, activity.getString(R.string.update_success_back_login));
                        // The stored password is removed and login state cleared before
                        // LoginActivity opens, so the user signs in again with the new password.
                        PrefsUtil.remove(activity, "kUP");
                        App.getInstance().clearLoginState();
                        activity.gotoActivity(LoginActivity.class);

                    } else {
                        activity.responseExcepAction(activity, localReturnCode, message, false);
                    }
                    break;
                case -5001:
                    //提交新密码失败
                    data = msg.getData();
                    localReturnCode = data.get("code").toString();
                    message = data.get("message").toString();

                    activity.responseExcepAction(activity, localReturnCode, message, false);
                    break;

                default:
                    ToastUtil.show(activity, activity.getString(R.string.this_internet_fail));
                    break;
            }
        }
    }
}
