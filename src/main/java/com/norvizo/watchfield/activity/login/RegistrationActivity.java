/*
 * Registers a new account with a phone number, an SMS code and a password. onCreate first requests
 * an AES key, which must arrive before register can encrypt the password; every server reply comes
 * back through messageHandler and is told apart by msg.what. Asking for a code may first show an
 * agreement dialog, then fetches a security token and sends the SMS request; a 1169 reply opens a
 * verification screen whose session ID is used to send the request again. A successful send starts
 * a 60-second countdown on the get-code button, and a successful registration clears two stored
 * values, resets the session and opens login.
 */
package com.norvizo.watchfield.activity.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norvizo.watchfield.view.dialog.ConfirmDialog;

import com.alibaba.verificationsdk.ui.IActivityCallback;
import com.alibaba.verificationsdk.ui.VerifyActivity;
import com.alibaba.verificationsdk.ui.VerifyType;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.common.DesKeyVO;
import com.norvizo.watchfield.util.AesUtil;
import com.norvizo.watchfield.util.ClickUtil;
import com.norvizo.watchfield.util.CustomDialog;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.PreferenceUtil;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.LoadingDialog;

import java.util.Map;

/**
 * 注册板块
 *
 */
@SuppressLint({ "ShowToast", "DefaultLocale" })
public class RegistrationActivity extends BaseActivity implements View.OnClickListener {
	private EditText phoneInput, passwordInput, codeInput;
	private Button submitButton;
	private TextView getCodeButton;
	private TextView userAgreementLink;
	private TextView titleView;
	// Captured when the get-code button is tapped; the agreement check and the verified resend use
	// this value, not the current text of the input.
	private String phoneNumber;
	// Timer driving the get-code button; a new one is created on each successful send.
	private CodeCountDownTimer countDownTimer;
	private CustomDialog helpDialog;
	// Set by fetchSecurityToken each time a code is requested; keeps its last value if that call
	// throws.
	private String securityToken;
    // Set from the what 10 reply; register refuses to proceed while this is empty.
    private String aesKey;
    private ConfirmDialog agreementDialog;

	/**
	 * 发送验证码倒计时类
	 */
	class CodeCountDownTimer extends CountDownTimer {

		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * Restores the label, listener and enabled state; the verification failure path also calls
		 * this directly to reset the button at once.
		 */
		@Override
		public void onFinish() {
			getCodeButton.setText(R.string.get_code);
			getCodeButton.setOnClickListener(RegistrationActivity.this);
			getCodeButton.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds left through integer division, e.g. 59999 ms shows as 59.
			getCodeButton.setText("" + millisUntilFinished / 1000);
		}
	}

	// 60000 ms in total with 1000 ms ticks; the button stays disabled until onFinish enables it
	// again.
	private void startCountdown() {
		countDownTimer = new CodeCountDownTimer(60 * 1000, 1 * 1000);
		countDownTimer.start();
		getCodeButton.setEnabled(false);
	}

	// 短信验证码发送到服务器
	private void sendVerificationCode() {
        // The token is fetched inline before the SMS request. A failure is only printed, and the
        // request still goes out.
        fetchSecurityToken();//主动获取token
		progressDialog = LoadingDialog.show(this, getString(R.string.get_code_loading), false, null);
		// The reply arrives as what 3, or as -5 on error, the same failure code that register
		// uses.
		LookdoorApi.sendCodeToPhone(3, -5, phoneInput.getText().toString(), messageHandler);

	}

    // Skips the dialog only when the stored agreement phone equals phoneNumber and a non-empty
    // version is stored. For example, a stored phone P with version saved and P typed again sends
    // at once, while any other number shows the dialog.
    private void showAgreementDialog() {
        String privatePhone = PreferenceUtil.getString2(this,"KEY_PRO_USER_PHONE","");
        String phoneVersion = "";
        if(privatePhone.equals(phoneNumber)) {
            phoneVersion = PreferenceUtil.getString2(this,"KEY_PRO_USER_VERSION","");
        }

        if(!phoneVersion.equals("")){
		    sendVerificationCode();//不显示协议直接获取验证码
        }else {
            agreementDialog = new ConfirmDialog(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //防止重复点击
                    if (ClickUtil.isFastClick()) {
                        Log.i("Cannan", "这是重复点击");
                        return;
                    }
                    // Each button carries a string tag that is mapped to 0–4; an unknown tag
                    // leaves -1, which only dismisses the dialog.
                    String temp = (String) v.getTag();
                    int res = -1;
                    switch (temp) {
                        case "TAG_PRO_ACCEPT": //同意按钮
                            res = 0;
                            break;
                        case "TAG_PRO_REJECT": //拒绝按钮
                            res = 1;
                            break;
                        case "TAG_PRO_USER": //用户服务协议
                            res = 2;
                            break;
                        case "TAG_PRO_PRI": //用户隐私协议
                            res = 3;
                            break;
                        case "TAG_PRO_ACCEPT_EXIT": // 退出按钮
                            res = 4;
                            break;
                    }
                    switch (res) {
                        case 0: // 同意
                            agreementDialog.dismiss();
                            sendVerificationCode();
                            break;
                        case 1: // 拒绝
                            agreementDialog.dismiss();
                            // Rejecting dismisses the dialog first, then asks the same dialog
                            // object to show its reject tip.
                            agreementDialog.showRejectTip();
                            break;
                        case 2: // 用户服务协议
                            //去协议页面查看协议内容
                            AgreementActivity.start(RegistrationActivity.this, getResources().getString(R.string.agreement_text2), "/static/html5/protocol/service_protocol.html");
                            break;
                        case 3: // 用户隐私协议
                            AgreementActivity.start(RegistrationActivity.this, getResources().getString(R.string.agreement_text1), "/static/html5/protocol/privacy_protocol.html");
                            break;
                        case 4: // 点击退出
                            agreementDialog.dismiss();
                            finish();
                            break;
                        default:
                            agreementDialog.dismiss();
                            break;
                    }
                }
            });
            agreementDialog.setUserAgreementListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //去协议页面查看协议内容
                    AgreementActivity.start(RegistrationActivity.this, getResources().getString(R.string.agreement_text2), "/static/html5/protocol/service_protocol.html");
                }
            });
            agreementDialog.show();
        }
    }

	// Asks the security SDK for a token and swallows any exception, which leaves securityToken at
	// its previous value.
	private void  fetchSecurityToken(){
		//主动获取token
		try{
			SecurityGuardManager securityGuardManager = SecurityGuardManager.getInstance(getApplicationContext());
			//第3个参数是主动获取Token的authcode
			securityToken = securityGuardManager.getSecurityBodyComp().getSecurityBodyDataEx(null,null,"0335", null, 4, 0);
			if(securityToken != null){
				Log.e("******Token*****", "spamRegisterImp Result obtained");
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	// Checks run in order and stop at the first failure: phone present, phone format, code
	// present, password format, then the AES key. Only the password is encrypted; the phone and
	// the code are sent as typed.
	private void register() {
		String phone = phoneInput.getText().toString();
		String code = codeInput.getText().toString();
		
		if (FormatUtil.isBlank(phone)) {
			ToastUtils.showShort(this, getString(R.string.phone_required));
			return;
		}

		if (!FormatUtil.isMobile(phone)) {
			ToastUtils.showShort(this, getString(R.string.phone_invalid));
			return;
		}

		if (FormatUtil.isBlank(code)) {
			ToastUtils.showShort(this, getString(R.string.code_required));
			return;
		}

		String password = passwordInput.getText().toString();
		if (!FormatUtil.isPassword(password)) {
			ToastUtils.showShort(this, getString(R.string.password_invalid));
			return;
		}
        // The key arrives asynchronously from the request made in onCreate, so a submit before the
        // what 10 reply is rejected here.
        if (TextUtils.isEmpty(aesKey)){
            ToastUtils.showShort(this, "注册失败");
            return;
        }
        try {
            // If encryption throws, no request is sent and the loading dialog is not shown.
            String ciphertext = AesUtil.encrypt(password,aesKey);
            progressDialog = LoadingDialog.show(this, getString(R.string.sign_loading), false, null);
            LookdoorApi.register(5, -5, phone, code, ciphertext, messageHandler);
        } catch (Exception ex) {
            ToastUtils.showShort(this, "注册失败！");
        }
    }


	/**
	 * 接口网络交互Handler更新UI线程
	 */
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
		// Every reply first hides the loading dialog if it is showing, then branches on msg.what:
		// 5 and -5 for registration or errors, 3 and 6 for code sending, and 10 and -10 for the
		// AES key.
		@Override
		public void handleMessage(Message msg) {

			String code, message;
			if (RegistrationActivity.this.progressDialog != null &&
					RegistrationActivity.this.progressDialog.isShowing()) {
				RegistrationActivity.this.progressDialog.dismiss();
			}
			switch (msg.what) {
				case 5: // 注册
					code = msg.getData().get("code").toString();
					message = msg.getData().get("message").toString();
					if (code.equals("200")) { // 成功注册
						ToastUtils.showShort(RegistrationActivity.this, getString(R.string.register_success));
						// Removes two stored keys after success, then resets the app session
						// before opening login.
						PreferenceUtil.remove2(RegistrationActivity.this, "kUa");
						PreferenceUtil.remove2(RegistrationActivity.this, "kUP");
						App.getInstance().resetSession();
						openActivity(LoginActivity.class);
					} else { // 注册失败Show error message提示信息
						ToastUtils.showShort(RegistrationActivity.this, message);
					}
					break;
				case -5: // 请求异常
					message = msg.getData().get("message").toString();
					ToastUtils.showShort(RegistrationActivity.this, message);
					break;

				case 3: // 发送验证码
					code = msg.getData().get("code").toString();
					message = msg.getData().get("message").toString();
					if (code.equals("200")) {
						startCountdown();
					}else if(code.equals("1027")) {
						ToastUtils.showLong(RegistrationActivity.this, message);
					}else if(code.equals("1169")) { // 需要显示验证窗
						showCaptchaVerification();
					}else {
						ToastUtils.showLong(RegistrationActivity.this, message);
					}
					break;
				// The reply to the resend made after verification; on failure the countdown does
				// not start.
				case 6: // 验证通过后发送验证码
					code = msg.getData().get("code").toString();
					message = msg.getData().get("message").toString();
					if (code.equals("200")) {
						startCountdown();
					}else{
						ToastUtils.showLong(RegistrationActivity.this,message);
					}
					break;
                case 10: // 获取密码加密Key
					DesKeyVO desKeyVO = (DesKeyVO) msg.obj;
					// A missing or empty key leaves aesKey unchanged and shows the server message
					// instead.
					if (desKeyVO != null && !TextUtils.isEmpty(desKeyVO.getAesKey())) {
						aesKey = desKeyVO.getAesKey();
					} else {
						String message1 = msg.getData().get("message").toString();
						ToastUtils.showShort(RegistrationActivity.this, message1);
					}
					break;
                case -10: // 获取密码加密Key异常
					message = msg.getData().get("message").toString();
					ToastUtils.showShort(RegistrationActivity.this, message);
					break;
				default:
					ToastUtils.showShort(RegistrationActivity.this, getString(R.string.msg_service_request_failed));
					break;
			}
		}
	};

    /**
     * 调用验证dialog显示
     */
    private void showCaptchaVerification(){
        // On result code 1, the returned sessionID is sent with phoneNumber as a what 6 request;
        // any other code resets the countdown button.
        VerifyActivity.startSimpleVerifyUI(this, VerifyType.NOCAPTCHA,"0335", null, new IActivityCallback() {
            @Override
            public void onNotifyBackPressed() {
                Log.i("***********","操作取消");
            }

            @Override
            public void onResult(int i, Map map) {
                // A null result map is ignored and leaves the button as it was.
                if(map == null){
                    return;
                }
                String value = (String) map.get("sessionID");
                Log.i("***********",i + "*****" +value+"  error code = "+map.get("errorCode"));
                if(i == 1){
                    progressDialog = LoadingDialog.show(RegistrationActivity.this, getString(R.string.get_code_loading), false, null);
                    LookdoorApi.sendCodeToPhoneByValid(6, -5, phoneNumber, value ,messageHandler);
                }else{
                    //认证取消或失败
                    if(countDownTimer != null){
                        // onFinish is called by hand to restore the button at once, and cancel
                        // then stops further ticks.
                        countDownTimer.onFinish();
                        countDownTimer.cancel();
                    }
                }
            }
        });
    }

	/**
	 * Help : Not receive code
	 *
	 */
	public void notReceiveCode(View view) {
		// Shows the help dialog again if one was built and is hidden; otherwise a new one is built
		// below.
		if (helpDialog != null && !helpDialog.isShowing()) {
			helpDialog.show();
			return;
		}
		helpDialog = new CustomDialog(this, R.style.MyDialog,R.layout.dialog_rigister_help);
		helpDialog.show();
		helpDialog.setCanceledOnTouchOutside(true);
		helpDialog.findViewById(R.id.confirm).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						helpDialog.dismiss();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_submit: // 提交注册按钮
				register();
				break;
			case R.id.tv_get_code:
				String phone = phoneInput.getText().toString();
				// Only the format is checked here, and the failure toast reuses the phone-required
				// text.
				if (!FormatUtil.isMobile(phone)) {
					ToastUtils.showShort(this, getString(R.string.phone_required));
					return;
				}

				phoneNumber = phoneInput.getText().toString();
				showAgreementDialog();
				break;
			case R.id.ll_layout_top_left_back:  // 返回键
				finish();
				break;
			case R.id.tv_user_agreement: // 用户协议
				String userPath = PreferenceUtil.getStringOrEmpty(this, "KEY_PRO_USER");
				AgreementActivity.start(this, getResources().getString(R.string.agreement_text2),userPath);
				break;
			case R.id.tv_private_agreement: // 隐私政策
				String privatePath = PreferenceUtil.getStringOrEmpty(this, "KEY_PRO_PRIVATE");
				AgreementActivity.start(this, getResources().getString(R.string.agreement_text1), privatePath);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view is set before super.onCreate, and the key request starts at once; its
		// reply comes back as what 10 or -10.
		setContentView(R.layout.activity_registration);
		super.onCreate(savedInstanceState);
        LookdoorApi.getPasswordAesKey(10, -10, messageHandler);
	}

	// Restoring state does not rebuild this screen; it starts the app's launch activity with
	// NEW_TASK and CLEAR_TOP.
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Intent mStartActivity = getBaseContext().getPackageManager()
				.getLaunchIntentForPackage(getBaseContext().getPackageName());
		mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mStartActivity);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Finds the views again and resets the get-code label on every resume; a running countdown
		// overwrites the label on its next tick.
		initViews();
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void initViews() {
		super.initViews();
		initListeners();

		// 页面控件初始化
		phoneInput = (EditText) findViewCompat(R.id.et_phone);
		submitButton = (Button) findViewCompat(R.id.btn_submit);
		passwordInput = (EditText) findViewCompat(R.id.et_password);
		codeInput = (EditText) findViewCompat(R.id.et_code);
		getCodeButton = (TextView) findViewCompat(R.id.tv_get_code);
		getCodeButton.setText(R.string.code_get);
		userAgreementLink = (TextView) findViewCompat(R.id.tv_user_agreement);


		// 控件事件监听器
		submitButton.setOnClickListener(this);
		userAgreementLink.setOnClickListener(this);
		findViewById(R.id.tv_private_agreement).setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
	}

	@Override
	protected void initListeners() {
		super.initListeners();

		titleView = (TextView) findViewCompat(R.id.tv_title);
		// The title text is set and then hidden.
		titleView.setText(R.string.register);
		titleView.setVisibility(View.GONE);
		findViewCompat(R.id.ll_layout_top_left_back).setOnClickListener(this);
	}
}
