/*
 * Changes the account phone number after a verification code is sent to it. requestVerifyCode
 * starts a 60-second VerifyCountDownTimer and asks ApiClient.sendVerifyCode to send a code to the
 * entered number. Submitting sends the code, the stored account and the new number through
 * ApiClient.updatePhone. VerifyHandler processes that reply: on "200" it closes and deletes the
 * account's local database, removes the stored account and password, clears login state and opens
 * LoginActivity. init runs in onResume, so labels and listeners are reset each time the screen
 * returns.
 */
package com.norvizo.watchfield.activity.common;

import android.annotation.TargetApi;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drarivik.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.activity.LoginActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.ApiClient;
import com.norvizo.watchfield.util.NetworkUtil;
import com.norvizo.watchfield.util.PrefsUtil;
import com.norvizo.watchfield.util.ToastUtil;
import com.norvizo.watchfield.view.LoadingDialog;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * <p> 修改账户手机号 </p>
 */

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class ChangePhoneOverActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneEdit;
    private EditText verifyEdit;
    private TextView resendView;
    private VerifyCountDownTimer countDownTimer;

    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the views already exist while the base
        // onCreate runs.
        setContentView(R.layout.activity_change_phone_num);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume sets resendView back to "发送验证码" in green; if a countdown is still running,
        // its next tick overwrites that text again.
        init();
    }

    @Override
    protected void init() {
        super.init();
        initTitleLayout();

        phoneEdit = (EditText) getView(R.id.edt_verify_no);
        verifyEdit = (EditText) getView(R.id.verify);
        resendView = (TextView) getView(R.id.resend_verify);
        resendView.setText("发送验证码");
        resendView.setTextColor(ContextCompat.getColor(this, R.color.green));
        getView(R.id.btn_submit_change_phone).setOnClickListener(this);

        resendView.setOnClickListener(this);
    }

    @Override
    protected void initTitleLayout() {
        super.initTitleLayout();

        TextView titleView = (TextView) getView(R.id.tv_top_title);
        titleView.setText(R.string.update_phone_number);
        getView(R.id.btn_top_info).setOnClickListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.resend_verify:

                requestVerifyCode();
                break;

            case R.id.btn_submit_change_phone:

                // Only a non-empty number and code are required before submitting; the number's
                // format is not checked here.
                if (phoneEdit.getText().toString().length() > 0) {
                    if (verifyEdit.getText().toString().length() > 0) {
                        String account = new String(Base64.decode(PrefsUtil.getString(this, "kUa", ""), Base64.DEFAULT));

                        mCustomProgress = LoadingDialog.show(this, "正在提交...", false, null);

                        // 1 is the message what for success and -1 for failure. The code, account
                        // and new number are passed in that order.
                        ApiClient.updatePhone(1, -1, verifyEdit.getText().toString(), account, phoneEdit.getText().toString(), getHandler());
                    } else {
                        ToastUtil.show(this, "请输入验证码");
                    }
                } else {
                    ToastUtil.show(this, "请输入手机号码");
                }
                break;

            case R.id.btn_top_info:
                finish();
                break;
        }
    }

    private void requestVerifyCode() {
        // Only an empty number is rejected; any other text starts the timer and the request.
        if (phoneEdit.getText().toString().equals("")) {
            ToastUtil.show(this, "请输入手机号码");
            return;
        }


        // 60000 ms in total with 1000 ms ticks; each tick shows the remaining whole seconds until
        // onFinish.
        countDownTimer = new VerifyCountDownTimer(60000, 1000);
        countDownTimer.start();

        //发送验证码
        ApiClient.sendVerifyCode(phoneEdit.getText().toString(), new Handler());
        // Stays disabled until onFinish, so repeated taps cannot restart the timer or resend the
        // code.
        resendView.setEnabled(false);
    }

    public Handler getHandler() {
        if (null == handler) {
            handler = new VerifyHandler(this);
        }
        return handler;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Static, with a weak reference; replies arriving after the activity is gone or finishing are
     * dropped.
     */
    static class VerifyHandler extends Handler {
        private WeakReference<ChangePhoneOverActivity> activityRef;

        public VerifyHandler(ChangePhoneOverActivity activity) {
            activityRef = new WeakReference<ChangePhoneOverActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ChangePhoneOverActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // The dialog is dismissed before the switch, so it closes for every reply.
            activity.dismissProgressDialog();
            switch (msg.what) {
                case 1:
                    //修改手机号成功,退出重登录
                    Bundle data = msg.getData();
                    String localReturnCode = data.get("code").toString();
                    String message = data.get("message").toString();

                    if (localReturnCode.equals("200")) {

                        // The account is read again here because it names the database file, and
                        // it must be read before the "kUa" entry is removed below.
                        String account = new String(Base64.decode(PrefsUtil.getString(activity, "kUa", ""), Base64.DEFAULT));
                        //删除当前账号的本地数据库并清除登录信息
                        App.getInstance().closeDatabase();
                        // For example, account "abc" maps to
                        // data/data/com.drarivik.watchfield/databases/abc.db.
                        File databaseFile = new File("data/data/com.drarivik.watchfield/databases/" + account + ".db");
                        App.getInstance().releaseDatabase();
                        // The file is deleted only after the database has been closed and
                        // released.
                        SQLiteDatabase.deleteDatabase(databaseFile);
                        PrefsUtil.remove(activity, "kUa");
                        PrefsUtil.remove(activity, "kUP");
                        App.getInstance().clearLoginState();
                        activity.gotoActivity(LoginActivity.class);

                    } else {
                        activity.responseExcepAction(activity, localReturnCode, message, true);
                    }

                    break;

                case -1:
                    //请求失败
                    data = msg.getData();
                    localReturnCode = data.get("code").toString();
                    message = data.get("message").toString();
                    activity.responseExcepAction(activity, localReturnCode, message, true);
                    break;

                default:
                    // Any other what shows the network failure toast.
                    if (!NetworkUtil.isNetworkAvailable(activity)) {
                        ToastUtil.show(activity, activity.getString(R.string.this_internet_fail));
                    } else {
                        ToastUtil.show(activity, activity.getString(R.string.this_internet_fail));
                    }

                    break;
            }
        }
    }

    /**
     * A non-static inner class so its callbacks can update the enclosing activity's resendView.
     */
    class VerifyCountDownTimer extends CountDownTimer {

        public VerifyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            resendView.setText("重新发送");
            // Relabels the button to "重新发送", re-attaches the click listener and enables it, so the
            // next tap runs requestVerifyCode again.
            resendView.setOnClickListener(ChangePhoneOverActivity.this);
            resendView.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            {
                // Whole seconds remaining; for example, 42500 ms left displays "42".
                resendView.setText("" + millisUntilFinished / 1000);
            }
        }
    }
}
