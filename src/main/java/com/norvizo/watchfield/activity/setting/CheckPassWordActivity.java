/*
 * Password check before a phone change: the entered password and the stored account id go to
 * LookdoorApi.loginUser, and VerifyHandler reads the reply. A 200 code opens
 * ChangePhoneOverActivity, 1006 shows a wrong-password toast, and other codes go to
 * showErrorToast. The handler holds the activity weakly and drops replies once it is gone or
 * finishing.
 */
package com.norvizo.watchfield.activity.setting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.PreferenceUtil;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.LoadingDialog;
import com.norvizo.watchfield.view.TextInputFilter;

import java.lang.ref.WeakReference;

/**
 * 要更换的手机号密码校验
 */
public class CheckPassWordActivity extends BaseActivity implements OnClickListener {

    private EditText passwordEdit;
    private Handler handler;

    @Override
    protected void initViews() {
        super.initViews();
        initListeners();

        passwordEdit = (EditText) findViewCompat(R.id.et_yanzheng);
        // The input filters come from the shared TextInputFilter instance.
        passwordEdit.setFilters(TextInputFilter.getInstance().getFilters());

        findViewCompat(R.id.tv_next).setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        TextView title_text = (TextView) findViewCompat(R.id.title_text);
        title_text.setText(R.string.found_password);
        findViewCompat(R.id.iv_back).setOnClickListener(this);
    }

    /**
     * Creates one handler on first use and reuses it for later submits.
     */
    public Handler getHandler() {
        if (handler == null) {
            handler = new VerifyHandler(this);
        }
        return handler;
    }


    /**
     * A static class with a weak reference, so queued replies do not keep the activity in memory.
     */
    static class VerifyHandler extends Handler {
        private WeakReference<CheckPassWordActivity> activityRef;

        public VerifyHandler(CheckPassWordActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            CheckPassWordActivity activity = activityRef.get();
            if (activity != null) {
                if (activity.isFinishing()) {
                    return;
                }
            } else {
                return;
            }

            // The progress dialog closes before any reply is processed.
            activity.dismissProgress();

            switch (msg.what) {
                // 5101 is the what passed to loginUser on submit, so this is that call's answer.
                // It expects "code" and "message" in the bundle.
                case 5101:
                    String code = msg.getData().get("code").toString();
                    String message = msg.getData().get("message").toString();

                    if (code.equals("200")) {
                        activity.openActivity(ChangePhoneOverActivity.class);
                    } else if (code.equals("1006")) {
                        ToastUtils.showShort(activity, activity.getString(R.string.passWord_error));
                    } else {
                        activity.showErrorToast(activity, code, message, true);
                    }
                    break;
                // Failure path: 1006 still means a wrong password, and other codes go to the
                // shared error toast.
                case -1:
                    code = msg.getData().get("code").toString();
                    message = msg.getData().get("message").toString();

                    if (code.equals("1006")) {
                        ToastUtils.showShort(activity, activity.getString(R.string.passWord_error));

                    } else {
                        activity.showErrorToast(activity, code, message, true);
                    }
                    break;
                // Any other what value gets the generic server-error toast.
                default:

                    ToastUtils.showShort(activity, activity.getString(R.string.server_error));
                    break;
            }
        }
    }

    @Override
    @SuppressLint("DefaultLocale")
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_next:
                // Blank input is rejected locally, and no request is sent.
                if (FormatUtil.isBlank(passwordEdit.getText().toString())) {
                    ToastUtils.showShort(this, getString(R.string.input_password));
                    return;
                }
                //验证密码
                String accountId = new String(Base64.decode(PreferenceUtil.getString2(this,"kUa",""), Base64.DEFAULT));
                // Shown before the call; VerifyHandler dismisses it on every reply.
                progressDialog = LoadingDialog.show(this, getString(R.string.please_wait), false, null);
                LookdoorApi.loginUser(5101, accountId, passwordEdit.getText().toString(), getHandler());

                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate runs before setContentView here, and initViews comes after both because
        // it needs the layout.
        setContentView(R.layout.activity_found_password2);
        initViews();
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
}
