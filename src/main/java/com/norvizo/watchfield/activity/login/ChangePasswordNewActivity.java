/*
 * Lets a signed-in user change their password. onCreate reads the stored account name, which is
 * Base64-decoded from preferences, and asks the server for an AES key. That key arrives through
 * ChangePasswordHandler and is kept in aesKey. A click on the send button checks the three fields,
 * encrypts the old and new passwords with the key and calls LookdoorApi.updatePassword. The reply
 * comes back to the same handler as message 5705 or -5001, and on success the saved "kUP" entry is
 * removed, the session reset and LoginActivity opened. The handler reaches the activity only
 * through a WeakReference and drops messages once the activity is gone or finishing.
 */
package com.norvizo.watchfield.activity.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.common.DesKeyVO;
import com.norvizo.watchfield.util.AesUtil;
import com.norvizo.watchfield.util.AppConstants;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.NetworkUtil;
import com.norvizo.watchfield.util.PreferenceUtil;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.LoadingDialog;

import java.lang.ref.WeakReference;

/**
 * 修改密码类
 */
@SuppressLint("HandlerLeak")
public class ChangePasswordNewActivity extends BaseActivity implements View.OnClickListener {

    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    private TextView submitButton;
    private TextView passwordTip;
    /**
     * Created on first use by getHandler; the one instance receives the replies to both the key
     * request and the password update.
     */
    private Handler handler;
    /**
     * newPassword is assigned only after every local check passes; account is filled once in
     * onCreate.
     */
    private String newPassword, account;
    private Context context;
    /**
     * Stays null until a message with what 10 delivers a non-empty key; submission is refused
     * while it is empty.
     */
    private String aesKey;

    /**
     * Lazily builds the handler, so both LookdoorApi calls post to the same ChangePasswordHandler.
     */
    public Handler getHandler() {
        if (handler == null) {
            handler = new ChangePasswordHandler(this);
        }
        return handler;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ReturnButton:
                finish();
                break;
            case R.id.sendbtn:
                String pwd = this.newPasswordEdit.getText().toString();
                String pwd1 = this.confirmPasswordEdit.getText().toString();
                String oldPwd = this.oldPasswordEdit.getText().toString();
                // Checks run in a fixed order and the first one that fails shows its toast and
                // stops. For example, if all three fields are blank, only the passwordtip1 message
                // appears.
                if (FormatUtil.isBlank(oldPwd)) {
                    ToastUtils.showShort(this, getString(R.string.passwordtip1));
                    return;
                }

                if (FormatUtil.isBlank(pwd)) {
                    ToastUtils.showShort(this, getString(R.string.modifypswtip0));
                    return;
                }
                if (FormatUtil.isBlank(pwd1)) {
                    ToastUtils.showShort(this, getString(R.string.modifypswtip1));
                    return;
                } else if (!FormatUtil.isPassword(pwd)) {
                    ToastUtils.showShort(this, getString(R.string.passwordtip));
                    return;
                } else if (oldPwd.equals(pwd)) {
                    ToastUtils.showShort(this, "新密码与旧密码一致");
                    return;
                } else if (!pwd1.equals(pwd)) {
                    ToastUtils.showShort(this, getString(R.string.passwordtip3));
                    return;
                }
                this.newPassword = pwd;
                if (!NetworkUtil.isNetworkAvailable(context)) {
                    ToastUtils.showShort(this, getString(R.string.serverinvalide));
                    return;
                }

                // The key request in onCreate may have failed or not yet returned; without a key
                // nothing can be encrypted.
                if (TextUtils.isEmpty(aesKey)) {
                    ToastUtils.showShort(this, "密码修改失败");
                    return;
                }


                // Disabled to block repeat submissions while the request is pending; handleMessage
                // turns it back on for any reply.
                submitButton.setEnabled(false);
                progressDialog = LoadingDialog.show(this,
                        getString(R.string.loading_change_pwd), false, null);
                // Both passwords use the same server key. If encryption throws, the dialog is
                // dismissed, a toast is shown and no request is sent.
                try {
                    String oldPassWord = AesUtil.encrypt(oldPwd, aesKey);
                    String newPassWord = AesUtil.encrypt(newPassword, aesKey);
                    // 5705 is the what value for a reply and -5001 the what value for a failure;
                    // both cases are handled in ChangePasswordHandler.
                    LookdoorApi.updatePassword(5705, -5001, account, oldPassWord, newPassWord, getHandler());
                } catch (Exception e) {
                    dismissProgress();
                    ToastUtils.showShort(this, "密码修改失败!");
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_changepassword_activity);

        initViews();

        // The application context is used for the network check in onClick.
        context = App.getAppContext();
        // The account is stored Base64-encoded under "kUa" and is decoded to text with the
        // platform default charset.
        String accountStr = new String(Base64.decode(PreferenceUtil.getString2(
                this.context, "kUa", ""), Base64.DEFAULT));
        account = accountStr;

        //获取aesKey
        LookdoorApi.getPasswordAesKey(10, -10, getHandler());
    }

    /**
     * Finishing on every pause means a reply that arrives afterwards finds isFinishing true and is
     * ignored by the handler.
     */
    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Puts the AppConstants helper saved under "CONST" back into the App singleton before the
        // framework restores the view state.
        AppConstants helper = (AppConstants) savedInstanceState
                .getSerializable("CONST");
        App.getInstance().setHelper(helper);

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Serializes the App helper into the bundle so onRestoreInstanceState can reinstall it.
        outState.putSerializable("CONST", App.getInstance()
                .getHelper());

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        TextView title = (TextView) findViewCompat(R.id.title);
        findViewCompat(R.id.ReturnButton).setOnClickListener(this);
        this.newPasswordEdit = ((EditText) findViewCompat(R.id.password_edit));

        this.confirmPasswordEdit = ((EditText) findViewCompat(R.id.password_edit1));

        // Shows passwordTip while the new password is empty or fails isPassword, and hides it
        // otherwise. passwordTip is assigned further down, before any user edit can fire this
        // watcher.
        newPasswordEdit.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence paramCharSequence,
                                      int paramInt1, int paramInt2, int paramInt3) {

                if (paramCharSequence.length() > 0
                        && FormatUtil.isPassword(paramCharSequence.toString())) {
                    passwordTip.setVisibility(View.GONE);
                } else {
                    passwordTip.setVisibility(View.VISIBLE);
                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });
        passwordTip = (TextView) findViewCompat(R.id.newpassword_TXT1);
        submitButton = (TextView) findViewCompat(R.id.sendbtn);
        this.oldPasswordEdit = ((EditText) findViewCompat(R.id.old_password_edit));
        submitButton.setOnClickListener(this);
        title.setText(getString(R.string.modifypwsttitle));

    }


    /**
     * Static, holding only a WeakReference, so messages still queued do not keep a closed activity
     * alive.
     */
    static class ChangePasswordHandler extends Handler {
        private WeakReference<ChangePasswordNewActivity> activityRef;

        public ChangePasswordHandler(ChangePasswordNewActivity activity) {
            super();
            activityRef = new WeakReference<ChangePasswordNewActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            ChangePasswordNewActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Every message, including the key reply, dismisses the dialog and re-enables submit,
            // so a failure leaves the form ready for another try.
            activity.dismissProgress();
            activity.submitButton.setEnabled(true);
            switch (msg.what) {

                // A missing or empty key leaves aesKey unset and shows the server message, so
                // later submissions stop at the empty-key check.
                case 10://获取aeskey
                    DesKeyVO desKeyVO = (DesKeyVO) msg.obj;
                    if (desKeyVO != null && (!TextUtils.isEmpty(desKeyVO.getAesKey()))) {
                        activity.aesKey = desKeyVO.getAesKey();
                    } else {
                        ToastUtils.showShort(activity, msg.getData().get("message").toString());
                    }
                    break;
                case -10:
                    ToastUtils.showShort(activity, msg.getData().get("message").toString());
                    break;
                // A code of "200" means success; any other code is passed to showErrorToast with
                // the server message.
                case 5705://修改密码
                    String code1 = msg.getData().get("code").toString();
                    String message1 = msg.getData().get("message").toString();
                    if (code1.equals("200")) {
                        ToastUtils.showShort(activity, activity.getString(R.string.modifypswtip2));
                        // Removes the saved "kUP" entry before the session is reset and the login
                        // screen opened.
                        PreferenceUtil.remove2(activity, "kUP");
                        App.getInstance().resetSession();
                        activity.openActivity(LoginActivity.class);
                    } else {
                        activity.showErrorToast(activity, code1, message1, false);
                    }
                    break;
                case -5001://修改密码
                    activity.showErrorToast(activity,msg.getData().get("code").toString(),msg.getData().get("message").toString(),false);
                    break;
                default:
                    ToastUtils.showShort(activity, activity.getString(R.string.serverinnertips));
                    break;
            }
        }
    }


}
