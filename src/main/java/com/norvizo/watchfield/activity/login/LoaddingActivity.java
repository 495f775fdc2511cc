/*
 * Runs the launch screen: it loads and shows a splash ad, fetches the privacy agreement, then
 * chooses between the intro guide and an automatic login with stored credentials. It ends on the
 * guide, login, business-login or main screen. Ad callbacks and onPause/onResume share the
 * canJumpImmediately flag, so the agreement request goes out only once the ad has closed and the
 * screen is in front. Every network call reports back through the one MessageHandler from
 * getHandler, keyed by the request code passed to LookdoorApi. handleMessage sends the next
 * request from the previous reply, and each final branch starts another activity and finishes this
 * one.
 */
package com.norvizo.watchfield.activity.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norvizo.watchfield.view.dialog.ConfirmDialog;

import com.beizi.fusion.AdListener;
import com.beizi.fusion.SplashAd;
import com.norvizo.drarivik.client.vo.hjapp.resident.ResidentLoginVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.MainActivity;
import com.norvizo.watchfield.activity.filing.BusinessLoginActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.common.ProtocolVO;
import com.norvizo.watchfield.util.NavigationUtils;
import com.norvizo.watchfield.util.ClickUtil;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.ScreenUtil;
import com.norvizo.watchfield.util.PreferenceUtil;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.ToastUtils;

import java.lang.ref.WeakReference;

public class LoaddingActivity extends Activity {

    /**
     * Created lazily by getHandler and passed to every LookdoorApi request, so all replies arrive
     * in MessageHandler.handleMessage.
     */
    private Handler handler;
    /**
     * Kept in a field so its own click listener can dismiss it and show the reject tip.
     */
    private ConfirmDialog protocolDialog;

    /**
     * Base64-decoded from preferences in onCreate and decoded again in autoLogin just before the
     * login request.
     */
    private String password = "";
    /**
     * The onCreate value is what showAgreement stores alongside the accepted agreement version,
     * because it runs before autoLogin refreshes this field.
     */
    private String phone = "";
    /**
     * Filled in scheduleJump; an empty value opens the guide screen instead of the auto-login.
     */
    private String introFlag = "";  // 首次引导标志

    private SplashAd splashAd;
    private FrameLayout splashContainer;
    /**
     * Passed as the last argument to the SplashAd constructor.
     */
    private int splashTimeout = 5000;
    /**
     * onPause clears it, and onResume and jumpWhenCanClick either act on it or set it. Together
     * they send the agreement request only when the ad has closed and the activity is visible.
     */
    public boolean canJumpImmediately = false;

    private ImageView logoView;

    @SuppressLint({"HandlerLeak", "DefaultLocale"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because the platform rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loadding);

        password = new String(Base64.decode(PreferenceUtil.getString2(this, "kUP", ""), Base64.DEFAULT));
        phone = new String(Base64.decode(PreferenceUtil.getString2(this, "kUa", ""), Base64.DEFAULT));
        // Every later step is driven by ad callbacks; the activity does nothing further on its own
        // here.
        initSplashAd();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so that an ad closing while the screen is hidden only arms the flag instead of
        // sending the request.
        canJumpImmediately = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // True here only if jumpWhenCanClick ran while the activity was paused, so the deferred
        // jump happens now.
        if (canJumpImmediately) {
            jumpWhenCanClick();
        }
        // Set after the check so the first resume only arms the flag.
        canJumpImmediately = true;
    }
    private void initSplashAd() {
        splashContainer = (FrameLayout) findViewById(R.id.splash_container);

        // A load failure and a close both lead to the agreement request; clicks, ticks and shown
        // events are only logged.
        splashAd = new SplashAd(this, null, "YOUR_SPLASH_AD_ID", new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                Log.i("splashView", "onAdFailedToLoad:" + i);
                // Skips the canJumpImmediately gate and requests the agreement at once.
                jumpAfterAdFailure();
            }

            @Override
            public void onAdClosed() {
                Log.i("splashView", "onAdClosed");
                jumpWhenCanClick();
            }

            @Override
            public void onAdClicked() {
                Log.i("splashView", "onAdClick");
            }

            @Override
            public void onAdTick(long l) {

            }

            @Override
            public void onAdShown() {
                Log.i("splashView", "onAdShown");
            }

            @Override
            public void onAdLoaded() {
                Log.i("splashView", "onAdLoaded");
                if (splashAd != null) {
                    //判断开屏广告是否可以展示，如果返回true，调用show展示广告，否则调用reportNotShow上报未展示
                    if (canShowSplash()) {
                        // canShowSplash always returns true, so show is always called and
                        // reportNotShow is not reached.
                        splashAd.show(splashContainer);
                    } else {
                        splashAd.reportNotShow();
                    }
                }
            }
        }, splashTimeout);

        // The ad is requested at the full screen width and height.
        splashAd.loadAd(ScreenUtil.getScreenWidth(this), ScreenUtil.getScreenHeight(this));
        // This listener only logs and takes no navigation step.
        splashAd.setSplashClickEyeListener(new SplashAd.SplashClickEyeListener() {
            @Override
            public void onSplashClickEyeAnimationFinish() {
                Log.i("splashView", "onSplashClickEyeAnimationFinish");
            }
            @Override
            public void isSupportSplashClickEye(boolean b) {
                Log.i("splashView", "isSupportSplashClickEye isSupport == " + b);
            }


        });
    }

    /**
     * Closes the app database and clears its cache before opening LoginActivity; finish keeps back
     * navigation from returning to the launch screen.
     */
    private void goToLogin() {
        App.getInstance().closeDatabase();
        App.getInstance().clearCache();

        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Reads introFlag, then posts the decision to the logo view with zero delay, so it runs after
     * the current callback returns. The isFinishing check drops it if the activity is already
     * closing.
     */
    private void scheduleJump() {
        introFlag = PreferenceUtil.getString2(this, "HIR", ""); // 首次引导标志
        logoView = (ImageView) findViewById(R.id.main_view);
        logoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (LoaddingActivity.this.isFinishing()) return;
                if (TextUtils.isEmpty(introFlag)) {
                    openGuideActivity();
                } else {
                    autoLogin();
                }
            }
        }, 0L);
    }

    /**
     * Replies come back as 115 with a ProtocolVO, or as -115, which leads straight to scheduleJump
     * through showAgreement(null).
     */
    private void jumpAfterAdFailure() {
        LookdoorApi.getAgreement(115, -115, getHandler());

    }
    /**
     * Example: the ad closes while the screen is visible (flag true after onResume), so the
     * request is sent now. If it closes while paused (flag false), the flag is set to true and the
     * next onResume sends the request.
     */
    private void jumpWhenCanClick() {
        Log.d("BeiZisDemo", "jumpWhenCanClick canJumpImmediately== " + canJumpImmediately);
        if (canJumpImmediately) {
            LookdoorApi.getAgreement(115, -115
                    , getHandler());
        } else {
            canJumpImmediately = true;
        }
    }
    private boolean canShowSplash() {
        return true;
    }
    /**
     * Re-reads the stored credentials. A blank phone or password opens LoginActivity; otherwise
     * login request 5101 is sent, and handleMessage continues from its reply.
     */
    private void autoLogin() {

        password = new String(Base64.decode(PreferenceUtil.getString2(this, "kUP", ""), Base64.DEFAULT));
        phone = new String(Base64.decode(PreferenceUtil.getString2(this, "kUa", ""), Base64.DEFAULT));

        // 跳转登录界面
        if (FormatUtil.isBlank(phone) || FormatUtil.isBlank(password)) { // 手机号码或密码为空的时候
            goToLogin();
        } else {
            LookdoorApi.loginUser(5101, phone, password, getHandler());
        }

    }

    /**
     * Static and holding only a WeakReference, so a pending reply does not keep a closed activity
     * alive. Replies for a collected or finishing activity are dropped.
     */
    static class MessageHandler extends Handler {
        private WeakReference<LoaddingActivity> activityRef;

        public MessageHandler(LoaddingActivity activity) {
            this.activityRef = new WeakReference<LoaddingActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final LoaddingActivity activity = this.activityRef.get();
            if (activity == null) return;
            if (activity.isFinishing()) return;
            // Every message is expected to carry code and message entries in its data bundle.
            String code = msg.getData().get("code").toString();
            String message = msg.getData().get("message").toString();
            LogUtils.logDebug("TAG","code="+code +"   msg ="+message );
            // msg.what is the request code given to LookdoorApi; the negative codes are the
            // failure variants of the same requests.
            switch (msg.what) {
                // A failed request or failed merchant check shows the server text, or a generic
                // network error when it is blank, then falls back to login.
                case -1:
                case -5601:
                    if (!FormatUtil.isBlank(message)) {
                        ToastUtils.showShort(activity, message);
                    } else {
                        ToastUtils.showShort(activity, activity.getString(R.string.net_error_message));
                    }
                    activity.goToLogin();
                    break;
                case 115:
                    // 展示隐私协议
                    activity.showAgreement((ProtocolVO) msg.obj);
                    break;
                case -115:
                    activity.showAgreement(null);
                    break;
                // Merchant check reply: 200 hands routing to NavigationUtils. Any other code shows
                // the error if present and opens BusinessLoginActivity.
                case 5601: {
                    String errorCode = msg.getData().get("code").toString();
                    String errorMessage = msg.getData().get("message").toString();
                    if (errorCode.equals("200")) {
                        NavigationUtils.navigateAfterAuth(activity, msg);
                    } else {
                        if (!FormatUtil.isBlank(errorMessage)) {
                            ToastUtils.showShort(activity, errorMessage);
                        }
                        activity.startActivity(new Intent(activity, BusinessLoginActivity.class));
                        activity.finish();
                    }
                    break;
                }
                // Login reply. On 200 the change_psw flag is stored as true only when
                // getIsWeakPassword is "1". A blank LOGIN_TYPE then requests login values (5102);
                // otherwise it requests the merchant check (5601/-5601). Passing this handler
                // keeps the chain inside this switch.
                case 5101:
                    if (code.equals("200")) {
                        ResidentLoginVo vo = (ResidentLoginVo) msg.obj;
                        if (vo != null) {
                            // 判断是否为弱密码
                            PreferenceUtil.putBoolean(activity, "change_psw",
                                    Boolean.valueOf("1".equals(vo.getIsWeakPassword())));
                        }
                        if(FormatUtil.isBlank(PreferenceUtil.getString2(activity, "LOGIN_TYPE", null))) {
                            LookdoorApi.getLoginValues(5102, this);
                        }else{
                            LookdoorApi.getMerchantCheckInfo(5601, -5601, this);
                        }
                    } else {
                        ToastUtils.showShort(activity, message);
                        activity.goToLogin();
                    }
                    break;
                // Login values reply: 200 completes the login through onLoginSuccess, and any
                // other code shows the message and returns to login.
                case 5102:
                {
                    String errorCode = msg.getData().get("code").toString();
                    String errorMessage = msg.getData().get("message").toString();
                    if (errorCode.equals("200")) {
                        activity.onLoginSuccess(msg);
                    } else {
                        ToastUtils.showShort(activity, errorMessage);
                        activity.goToLogin();
                    }
                    break;
                }
                // Received and ignored; the screen stays as it is.
                case -5801:
                case 5801 :
                    break;
                // Any code not handled above returns to the login screen.
                default:
                    activity.goToLogin();
                    break;
            }
        }
    }

    /**
     * Opens the guide with a fade transition and finishes, so back does not return to the launch
     * screen.
     */
    private void openGuideActivity() {
        Intent intent = new Intent();
        intent.setClass(LoaddingActivity.this, GuideActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    /**
     * 展示隐私协议，已保存过协议版本时不再展示
     */
    private void showAgreement(final ProtocolVO protocol) {
        // Agreement texts are saved whenever a protocol arrives. The dialog appears only when no
        // version was saved before. An existing saved version is overwritten with the new one
        // without asking again.
        String versions = PreferenceUtil.getString2(this,"KEY_PRO_USER_VERSION","");
        if (protocol == null) {
            Log.i("Protocol","不需要显示协议");
            scheduleJump();
            return;
        } else {
            PreferenceUtil.putString(this, "KEY_PRO_USER", protocol.getUserAgreement());
            PreferenceUtil.putString(this, "KEY_PRO_PRIVATE", protocol.getPrivacyAgreement());
            PreferenceUtil.putString(this, "KEY_PRO_DEL", protocol.getCancelledAgreement());
            if (!versions.equals("")) {
                Log.i("Protocol","不需要显示协议");
                PreferenceUtil.putString(this, "KEY_PRO_USER_VERSION", protocol.getVersions());
                PreferenceUtil.putString(this, "KEY_PRO_USER_PHONE", phone);
                scheduleJump();
                return;
            }
        }
        // The tag of the clicked view selects the action. ClickUtil.isFastClick drops rapid repeat
        // taps so a double tap cannot run scheduleJump twice.
        protocolDialog = new ConfirmDialog(this, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ClickUtil.isFastClick()) {
                    Log.i("Protocol", "这是重复点击");
                    return;
                }
                String label = (String) v.getTag();
                switch (label) {
                    case "TAG_PRO_ACCEPT": // 同意协议
                        protocolDialog.dismiss();
                        // Version and phone are saved only on accept, and later launches check
                        // that saved version to skip the dialog.
                        PreferenceUtil.putString(LoaddingActivity.this, "KEY_PRO_USER_VERSION", protocol.getVersions());
                        PreferenceUtil.putString(LoaddingActivity.this, "KEY_PRO_USER_PHONE", phone);
                        scheduleJump();
                        break;
                    case "TAG_PRO_REJECT": // 不同意协议
                        protocolDialog.dismiss();
                        // Rejecting does not proceed; only the reject tip is shown, which leaves
                        // accept or exit as the ways forward.
                        protocolDialog.showRejectTip();
                        break;
                    case "TAG_PRO_USER": // 点击用户协议
                        AgreementActivity.start(LoaddingActivity.this,
                                LoaddingActivity.this.getResources().getString(R.string.App_SystemSetting_UserServiceAgreement), protocol.getUserAgreement());
                        break;
                    case "TAG_PRO_ACCEPT_EXIT": // 退出
                        protocolDialog.dismiss();
                        finish();
                        break;
                    case "TAG_PRO_PRI":// 点击隐私协议
                        AgreementActivity.start(LoaddingActivity.this,
                                LoaddingActivity.this.getResources().getString(R.string.App_SystemSetting_PrivacyAgreement), protocol.getPrivacyAgreement());
                        break;
                    default:
                        protocolDialog.dismiss();
                        break;
                }
            }
        });
        // A separate listener for the dialog's user agreement link, opening the same page as
        // TAG_PRO_USER.
        protocolDialog.setUserAgreementListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // 点击用户协议
                AgreementActivity.start(LoaddingActivity.this,
                        LoaddingActivity.this.getResources().getString(R.string.App_SystemSetting_UserServiceAgreement), protocol.getUserAgreement());
            }
        });
        protocolDialog.show();
    }

    /**
     * Clears the stored password-error entry. The old database is closed and the cache cleared
     * before initDatabase opens one for phone, and the login reply is saved before MainActivity
     * starts.
     */
    private void onLoginSuccess(Message msg) {
        PreferenceUtil.remove2(this, "PASSWORD_ERROR");
        App.getInstance().closeDatabase();
        App.getInstance().clearCache();
        App.getInstance().initDatabase(phone);
        ListUtils.saveLoginInfo((ResidentLoginVo) msg.obj);
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Lazy creation means every request made from this activity shares one MessageHandler bound to
     * it.
     */
    public Handler getHandler() {
        if (this.handler == null) {
            this.handler = new MessageHandler(this);
        }
        return handler;
    }
}
