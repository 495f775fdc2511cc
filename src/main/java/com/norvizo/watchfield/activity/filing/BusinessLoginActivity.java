/*
 * Runs the merchant sign-in screen: it checks the typed mobile number and password, sends them
 * through LookdoorApi.loginUser and handles the reply in LoginHandler. A login reply with code 200
 * starts a second request, getMerchantCheckInfo, on the same handler. Only the 200 reply to that
 * request saves the credentials and moves on through NavigationUtils. The responded flag links the
 * two paths: after the first reply of any kind, later login clicks must pass the VerifyCodeDialog
 * first. Cached credentials are read from preferences as Base64, and a background video loops
 * behind the form.
 */
package com.norvizo.watchfield.activity.filing;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import analytics.page.tracking.PageTracker;

import com.norvizo.drarivik.client.vo.hjapp.resident.ResidentLoginVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.login.ChangePasswordNewActivity;
import com.norvizo.watchfield.activity.login.CheckPhoneRestPassWordActivity;
import com.norvizo.watchfield.activity.login.DeviceChangeActivity;
import com.norvizo.watchfield.activity.login.LoginActivity;
import com.norvizo.watchfield.activity.login.RegistrationActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.MessageDialog;
import com.norvizo.watchfield.util.NavigationUtils;
import com.norvizo.watchfield.util.NetworkUtil;
import com.norvizo.watchfield.util.PreferenceUtil;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.FullScreenVideoView;
import com.norvizo.watchfield.view.LoadingDialog;
import com.norvizo.watchfield.view.TextInputFilter;
import com.norvizo.watchfield.view.VerifyCodeDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 商户登录
 */
@SuppressLint( {"HandlerLeak", "DefaultLocale"})
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class BusinessLoginActivity extends Activity implements View.OnClickListener {
    // Application context from App.getAppContext, used for preference reads, network checks and
    // toasts.
    private Context context;
    private Handler handler;
    private ImageView clearButton;//清除账户按钮
    private EditText accountEdit; //账号输入框
    private EditText passwordEdit;//密码输入框
    private Button loginButton;//登录按钮
    // account and password are refilled from preferences in initViews and from the fields on each
    // login click. The handler branches and the verify dialog use these stored values, not the
    // fields.
    private String account;       //当前用户名
    private String password;      //当前用户密码
    // Counts back presses made within the last two seconds; see onBackPressed.
    private int backPressCount = 0;//点击退出次数
    private LoadingDialog loadingDialog;//加载弹窗
    private MessageDialog alertDialog;//弹框
    // Read from the LogOut extra in onCreate and used once in onResume.
    private String logoutReason = "";//异常登出原因
    private FullScreenVideoView videoView;//背景视频播放

    /**
     * 登录请求的handler
     */
    static class LoginHandler extends Handler {
        private WeakReference<BusinessLoginActivity> activityRef;

        public LoginHandler(BusinessLoginActivity activity) {
            this.activityRef = new WeakReference<BusinessLoginActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final BusinessLoginActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                // Set on every reply that reaches a live activity, whatever the outcome; nothing
                // in this class sets it back to false.
                activity.responded = true;
                String code;
                String message;
                switch (msg.what) {
                    case -5601://审核状态请求失败
                        activity.showError(activity, msg.getData().get("code").toString(), msg.getData().get("message").toString());
                        break;
                    case -1: //提示错误
                        activity.showError(activity, msg.getData().get("code").toString(), msg.getData().get("message").toString());
                        break;
                    case 5101://登录请求接口
                        code = msg.getData().get("code").toString();
                        message = msg.getData().get("message").toString();
                        int response;
                        // Maps the server code to a branch: "200" to 0, "1164" to 1, "1006" to 2,
                        // "302" to 3, and anything else to -1, which ends in the error toast.
                        switch (code) {
                            case "200":
                                response = 0;
                                break;
                            case "1164":
                                response = 1;
                                break;
                            case "1006":
                                response = 2;
                                break;
                            case "302":
                                response = 3;
                                break;
                            default:
                                response = -1;
                                break;
                        }
                        switch (response) {
                            case 0:
                                ResidentLoginVo loginInfo = (ResidentLoginVo) msg.obj;
                                Log.i("LOGINACTIVITY", "getWeakPassword:" + loginInfo.getIsWeakPassword());
                                // Stores whether the password is flagged weak as a boolean, true
                                // only when getIsWeakPassword returns "1".
                                PreferenceUtil.putBoolean(activity, "change_psw", "1".equals(loginInfo.getIsWeakPassword()));
                                // The loading dialog stays open. The check-info reply is posted to
                                // this same handler, and its 5601 branch closes the dialog.
                                LookdoorApi.getMerchantCheckInfo(5601, -5601, this);
                                break;
                            case 1:
                                activity.goToDeviceChange();
                                break;
                            case 2:
                                activity.showError(activity, code, message);
                                break;
                            case 3:
                                // Credentials are saved before the password change screen opens.
                                // There is no break, so execution continues into default:
                                // showError also runs, shows the message and re-enables the login
                                // button.
                                NavigationUtils.saveCredentials(activity, activity.account, activity.password);
                                activity.startActivity(new Intent(activity, ChangePasswordNewActivity.class));
                            default:
                                activity.showError(activity, code, message);
                                break;
                        }
                        break;
                    case 5601://审核状态
                        code = msg.getData().get("code").toString();
                        message = msg.getData().get("message").toString();
                        activity.dismissLoading();
                        // Only a 200 check result counts as signed in; any other code shows its
                        // message and leaves the user on this page.
                        if (code.equals("200")) {
                            activity.onLoginSuccess(msg);
                        } else {
                            activity.showError(activity, code, message);
                        }
                        break;
                    default:
                        // With null arguments, showError falls back to the generic msg_error text.
                        activity.showError(activity, null, null);
                        break;
                }
            }
        }
    }

    private VerifyCodeDialog faceCheckDialog; //验证码
    // Once true, the login button opens faceCheckDialog instead of calling login directly.
    private boolean responded = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login_login: //登陆
                ListUtils.onEvent(this, "filing_login");//记录商户登录事件
                // Checks run in order: network, non-empty account, non-empty password, then mobile
                // format. Each failure shows one toast and stops.
                if (!NetworkUtil.isNetworkAvailable(context)) {
                    ToastUtils.showShort(context, getString(R.string.msg_network_unavaliable));
                    return;
                }
                account = accountEdit.getText().toString().trim();
                password = passwordEdit.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    ToastUtils.showShort(context, getString(R.string.filing_account_abnormal));
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    ToastUtils.showShort(context, getString(R.string.msg_input_psw));
                    return;
                }
                if (!FormatUtil.isMobile(account)) {
                    ToastUtils.showShort(context, getString(R.string.msg_wrong_mobile));
                    return;
                }
                // Example: the first tap with valid input calls login. When any reply arrives,
                // responded becomes true, so the second tap shows the verify dialog, and login
                // runs only after onResult(true).
                if (responded) {
                    faceCheckDialog.show();
                } else {
                    login(account, password);
                }
                break;
            case R.id.tv_login_register://注册
                Intent intent = new Intent();
                intent.setClass(this, RegistrationActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_login_findpwd://找回密码
                Intent intentfind = new Intent();
                intentfind.setClass(this, CheckPhoneRestPassWordActivity.class);
                startActivity(intentfind);
                break;
            case R.id.iv_login_clear_account_text://清除账号按钮
                // If an account is cached under kUa, clearing goes through showClearDataDialog,
                // which also wipes stored data; otherwise only the two fields are emptied.
                String cacheAccount = new String(Base64.decode(PreferenceUtil.getString2(context, "kUa", ""), Base64.DEFAULT));
                if (cacheAccount.length() > 0) {
                    showClearDataDialog();
                } else {
                    accountEdit.setText("");
                    passwordEdit.setText("");
                }
                break;
            case R.id.eye_button:
                // The selected state means the password is visible. A selected button switches
                // back to masking, an unselected one shows the text, and then the state flips.
                passwordEdit.setTransformationMethod(v.isSelected()
                        ? PasswordTransformationMethod.getInstance() : HideReturnsTransformationMethod.getInstance());
                v.setSelected(!v.isSelected());
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_filing_login);
        super.onCreate(savedInstanceState);
        context = App.getAppContext();
        logoutReason = this.getIntent().getStringExtra("LogOut");
        //设置登录类型
        PreferenceUtil.putString(this, "LOGIN_TYPE", "BUSINESS");
        initViews();
    }

    @Override
    public void onBackPressed() {
        // Each press adds one, and a Timer takes it off again two seconds later. Example: presses
        // at 0 s and 1 s reach a count of 2 and exit the app. Presses at 0 s and 3 s each see a
        // count of 1, so only the exit toast appears.
        backPressCount++;
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                backPressCount--;
            }
        }, 2000);
        if (backPressCount == 2) {
            App.getInstance().exitApp();
        } else {
            ToastUtils.showShort(this, getString(R.string.msg_exit));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closing the loading dialog here keeps it from outliving the visible page; onResume
        // resets the button to match.
        dismissLoading();
        PageTracker.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //显示异常登出原因
        if (!FormatUtil.isBlank(logoutReason)) {
            // "LogOut" shows the signed-in-elsewhere dialog. "PASSWORD_ERROR" shows the password
            // dialog, removes the cached password under kUP and clears the field.
            if (logoutReason.equals("LogOut")) { //被顶号
                this.showLogoutDialog();
            } else if (logoutReason.equals("PASSWORD_ERROR")) { //被修改密码导致
                this.showPasswordErrorDialog();
                //删除缓存的密码
                PreferenceUtil.remove2(this, "kUP");
                passwordEdit.setText("");
                //设置密码异常状态
                PreferenceUtil.putString(this, "PASSWORD_ERROR", "PASSWORD_ERROR");
            }
            // Cleared after use, so the dialog appears on the first resume only and not on every
            // return to this page.
            logoutReason = null;
        }
        // Resets the button in case a login left it disabled with the logging-in text.
        loginButton.setEnabled(true);
        loginButton.setText(R.string.user_login);
        PageTracker.onResume(this);
    }

    /**
     * 跳转到设备变更页面
     */
    private void goToDeviceChange() {
        // Credentials are saved before leaving, as on the other signed-in paths, and this page is
        // finished.
        NavigationUtils.saveCredentials(context, account, password);
        dismissLoading();
        startActivity(new Intent(this, DeviceChangeActivity.class));
        finish();
    }


    private void initViews() {
        //初始化视频
        initVideo();
        //清除按钮
        clearButton = findView(R.id.iv_login_clear_account_text);
        clearButton.setOnClickListener(this);
        //输入框
        accountEdit = findView(R.id.edt_login_account);
        accountEdit.setFilters(TextInputFilter.getInstance().getFilters());
        accountEdit.requestFocus();
        passwordEdit = findView(R.id.edt_login_password);
        passwordEdit.setFilters(TextInputFilter.getInstance().getFilters());
        loginButton = findView(R.id.btn_login_login);
        //缓存密码
        password = new String(Base64.decode(PreferenceUtil.getString2(context, "kUP", ""), Base64.DEFAULT));
        account = new String(Base64.decode(PreferenceUtil.getString2(context, "kUa", ""), Base64.DEFAULT));
        accountEdit.setText(account);
        passwordEdit.setText(password);
        // The clear button is shown only while the account field has text, both here and in the
        // TextWatcher below.
        if (accountEdit.getText().length() > 0) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.GONE);
        }
        //找回密码
        findView(R.id.tv_login_findpwd).setOnClickListener(this);
        //注册
        findView(R.id.tv_login_register).setOnClickListener(this);
        loginButton.setOnClickListener(this);
        accountEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
        // The version check runs only when App reports it is not in the foreground and the network
        // is available.
        if (!App.getInstance().isForeground()) {
            //检测网络
            if (NetworkUtil.isNetworkAvailable(this)) {
                //弹出用户使用引导
                ListUtils.checkVersion(this, true);
            }
        }
        findViewById(R.id.eye_button).setOnClickListener(this);

        // The verify dialog reuses the account and password taken on the last login click; a wrong
        // code only shows a toast.
        faceCheckDialog = new VerifyCodeDialog(this, new VerifyCodeDialog.OnVerifyResultListener() {
            @Override
            public void onResult(boolean result) {
                Log.i("LOGINACTIVITY", " result ====" + result);
                if (result) {
                    login(account, password);
                } else {
                    ToastUtils.showShort(BusinessLoginActivity.this, "请输入正确的验证码");
                }
            }
        });
    }

    //加载视频
    private void initVideo() {
        videoView = findViewById(R.id.full_screen_video_view);
        // Plays the bundled bg_video raw resource through an android.resource URI.
        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.bg_video);
        final String url = uri.toString();

        videoView.setVideoPath(url);
        videoView.start();
        //准备完成后循环播放
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                player.start();
                player.setLooping(true);
            }
        });

        //播放结束后重新播放
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                videoView.setVideoPath(url);
                videoView.start();
            }
        });

    }

    protected void dismissLoading() {
        // Does nothing when the page is finishing or no dialog was ever shown.
        if (null != loadingDialog && !isFinishing()) {
            loadingDialog.dismiss();
        }
    }

    public Handler getHandler() {
        // Created once and reused for both the login and the check-info requests.
        if (handler == null) {
            handler = new LoginHandler(this);
        }
        return handler;
    }

    /**
     * 用户在其他设备登录时提示
     */
    protected void showLogoutDialog() {
        alertDialog = new MessageDialog(this, R.style.alertDlgStyle, this.getString(R.string.dialog_title_fail), this.getString(R.string.dialog_alert));
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        Button centerButton = alertDialog.findViewById(R.id.cancel);
        centerButton.setBackgroundResource(R.drawable.btn_dialog_red_style);
        //确认按钮
        alertDialog.setLeftButton(0, this.getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // Hides the right button, so the confirm button is the only choice.
        alertDialog.setRightButton(View.GONE, null, null);
    }

    /**
     * 密码异常提示
     */
    protected void showPasswordErrorDialog() {
        alertDialog = new MessageDialog(this, R.style.alertDlgStyle, this.getString(R.string.dialog_password_error), this.getString(R.string.dialog_erro_password));
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        Button centerButton = alertDialog.findViewById(R.id.cancel);
        centerButton.setBackgroundResource(R.drawable.btn_dialog_red_style);
        centerButton.setText(R.string.i_get);
        centerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        Button rightButton = alertDialog.findViewById(R.id.enter);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }


    @SuppressLint("DefaultLocale")
    private void login(String username, String password) {
        // The button stays disabled until showError or onResume re-enables it; a successful login
        // moves to another screen instead.
        loginButton.setEnabled(false);
        loginButton.setText(R.string.user_logining);
        loadingDialog = LoadingDialog.show(this, getString(R.string.user_logining), false, null);
        // 5101 is the what value handled by LoginHandler's login branch.
        LookdoorApi.loginUser(5101, username, password, getHandler());
    }


    /**
     * 登录成功后的跳转
     */
    private void onLoginSuccess(Message msg) {
        // Credentials are saved only once the check-info reply is 200; NavigationUtils then picks
        // the next screen from the message.
        NavigationUtils.saveCredentials(context, account, password);
        NavigationUtils.navigateAfterAuth(this, msg);
    }

    /**
     * 显示清除数据的弹框
     */
    protected void showClearDataDialog() {
        alertDialog = new MessageDialog(this, R.style.alertDlgStyle, this.getString(R.string.dialog_setting_text), this.getString(R.string.dialog_alert_text));
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        //完成按钮
        Button centerButton = alertDialog.findViewById(R.id.cancel);
        centerButton.setText(R.string.i_get);
        centerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清除
                String phone = new String(Base64.decode(PreferenceUtil.getString2(BusinessLoginActivity.this, "kUa", ""), Base64.DEFAULT));
                App.getInstance().closeDatabase();
                File DbFile = new File("data/data/com.drarivik.watchfield/databases/" + phone + ".db");
                App.getInstance().getDatabase();
                SQLiteDatabase.deleteDatabase(DbFile);
                PreferenceUtil.remove2(BusinessLoginActivity.this, "kUa");
                PreferenceUtil.remove2(BusinessLoginActivity.this, "kUP");
                initViews();
                alertDialog.dismiss();
            }
        });
        //取消按钮
        Button leftButton = alertDialog.findViewById(R.id.enter);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * 跳转回登录页面
     */
    public void gotoLoginAction(View v) {
        // Takes a View so it can be bound as a click handler. It returns to LoginActivity and
        // finishes this page.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    public <T extends View> T findView(int id) {
        // Unchecked cast: T is decided by the caller's target type, so a mismatched view type
        // fails with ClassCastException where the result is assigned.
        return (T) findViewById(id);
    }

    /**
     * 提示错误
     */
    public void showError(Activity activity, String code, String message) {
        // Every error path ends here: the loading dialog closes, the server message or the generic
        // msg_error text is shown, and the login button is re-enabled.
        dismissLoading();

        if (!FormatUtil.isBlank(message)) {
            ToastUtils.showShort(activity, message);
        } else {
            ToastUtils.showShort(activity, activity.getString(R.string.msg_error));
        }
        loginButton.setEnabled(true);
        loginButton.setText(R.string.user_login);
    }

}
