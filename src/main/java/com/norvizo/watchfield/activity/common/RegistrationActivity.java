/*
 * Registers a new account by phone number: the user requests an SMS verification code, enters that
 * code and a password, and submits. Requesting a code starts a 60-second ResendCountDownTimer that
 * keeps the resend view disabled until it finishes. submitRegistration checks the input locally,
 * shows a loading dialog and passes the encoded password to ApiClient.register with two message
 * codes. The shared handler dismisses that dialog and branches on those codes. init runs on every
 * resume, rebinding views and listeners.
 */
package com.norvizo.watchfield.activity.common;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drarivik.watchfield.R;
import com.ir.core.util.EncodeStr;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.activity.LoginActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.ApiClient;
import com.norvizo.watchfield.util.CustomDialog;
import com.norvizo.watchfield.util.PrefsUtil;
import com.norvizo.watchfield.util.StringUtil;
import com.norvizo.watchfield.util.ToastUtil;
import com.norvizo.watchfield.view.LoadingDialog;

@SuppressLint({ "ShowToast", "DefaultLocale" })
public class RegistrationActivity extends BaseActivity implements View.OnClickListener {

	private EditText phoneEditText, passwordEditText, verifyCodeEditText;
	private TextView titleTextView, resendVerifyTextView, agreementTextView;
	private Button registerButton;
	private ResendCountDownTimer countDownTimer;
	private CustomDialog notReceiveCodeDialog;
	private final int successWhat = 0x05;
	// Evaluates to 0x05 - 0x0a = -5, so the two result codes differ. Both fields are compile-time
	// constants, which lets the handler use them as case labels.
	private final int failureWhat = successWhat - 0x0a;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Receives the result of ApiClient.register. It dismisses the loading dialog set up by
		// submitRegistration before branching on the message code.
		public void handleMessage(Message msg) {
			mCustomProgress.dismiss();
			String recode = "";
			switch (msg.what) {
			case successWhat: // 注册
				recode = msg.getData().get("code").toString();
				String remsg = msg.getData().get("message").toString();
				// Only a "200" code counts as success. Any other code shows the server's message
				// and leaves the user on this screen.
				if (recode.equals("200")) {
					ToastUtil.showToast(RegistrationActivity.this, getString(R.string.register_ok_back_login));
					// Stored "kUa" and "kUP" values and in-memory login info are cleared before
					// the login screen opens.
					PrefsUtil.remove(RegistrationActivity.this, "kUa");
					PrefsUtil.remove(RegistrationActivity.this, "kUP");
					App.getInstance().clearLoginInfo();
					gotoActivity(LoginActivity.class);
				} else {
					ToastUtil.showToast(RegistrationActivity.this, remsg);
				}
				break;
			case failureWhat:// 注册
				remsg = msg.getData().get("message").toString();
				ToastUtil.showToast(RegistrationActivity.this, remsg);
				break;
			default:
				// Any what value other than the two codes passed to register is shown as a network
				// failure.
				ToastUtil.showToast(RegistrationActivity.this, getString(R.string.this_internet_fail));
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_registration);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// init runs on every resume, so the resend label is reset to its initial text. A countdown
		// that is still running overwrites the label on its next tick.
		init();
	}

	@Override
	protected void init() {
		super.init();
		initTitleLayout();
		phoneEditText = (EditText) getView(R.id.edt_verify_no);
		registerButton = (Button) getView(R.id.btn_registration);
		passwordEditText = (EditText) getView(R.id.login_pwd_et);
		verifyCodeEditText = (EditText) getView(R.id.verify);
		resendVerifyTextView = (TextView) getView(R.id.resend_verify);
		resendVerifyTextView.setText(R.string.send_check_code);
		agreementTextView = (TextView) getView(R.id.info_cy_norvizo);
		registerButton.setOnClickListener(this);
		agreementTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		agreementTextView.getPaint().setAntiAlias(true);// 抗锯齿
		agreementTextView.setOnClickListener(this);
		resendVerifyTextView.setOnClickListener(this);
	}

	@Override
	protected void initTitleLayout() {
		super.initTitleLayout();
		titleTextView = (TextView) getView(R.id.tv_top_title);
		titleTextView.setText(R.string.user_register);
		titleTextView.setVisibility(View.GONE);
		getView(R.id.btn_top_info).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.resend_verify:
			// Only emptiness is checked here. The full phone-number format check happens only at
			// submit time.
			if (phoneEditText.getText().toString().equals("")) {
				ToastUtil.showToast(RegistrationActivity.this, getString(R.string.please_input_phone_number));
			} else {
				// Counts down 60 000 ms in 1 000 ms steps. The resend view stays disabled until
				// onFinish re-enables it.
				countDownTimer = new ResendCountDownTimer(60 * 1000, 1000);
				countDownTimer.start();
				// The code request gets a fresh Handler, so its reply is not routed to this
				// activity's result handling.
				ApiClient.sendVerifyCode(phoneEditText.getText().toString(), new Handler());
				resendVerifyTextView.setEnabled(false);
			}
			break;
		case R.id.btn_registration:
			submitRegistration();
			break;
		case R.id.info_cy_norvizo:// 用户协议
			Bundle bundle = new Bundle();
			bundle.putString("title", getString(R.string.str_agreement_userservice));
			// A relative page path is passed to AgreementActivity together with the screen title.
			bundle.putString("agreeUrl", "/static/html5/protocol/service_protocol.html");
			gotoActivity(AgreementActivity.class, bundle, false);
			break;
		case R.id.btn_top_info:
			finish();
			break;
		}
	}

	/**
	 * 注册
	 */
	private void submitRegistration() {
		String uname = phoneEditText.getText().toString();
		// 验证手机号码
		if (StringUtil.isEmpty(uname)) {
			ToastUtil.showToast(RegistrationActivity.this, getString(R.string.please_input_phone_number));
			return;
		}
		if (!StringUtil.isPhoneNumber(uname)) {
			ToastUtil.showToast(RegistrationActivity.this, getString(R.string.please_input_sure_phone_number));
			return;
		}
		// 验证验证码
		String smsListener = verifyCodeEditText.getText().toString();
		if (StringUtil.isEmpty(smsListener)) {
			ToastUtil.showToast(RegistrationActivity.this, getString(R.string.please_input_check_code));
			return;
		}
		// 验证密码
		String pwd = passwordEditText.getText().toString();
		// Accepts lengths 6 to 16 inclusive. For example, 5 characters is rejected and 16 is
		// accepted.
		if (pwd.length() > 16 || pwd.length() < 6) {
			ToastUtil.showToast(RegistrationActivity.this, getString(R.string.password_length_is_6_16));
			return;
		}
		if (!StringUtil.isValidPassword(pwd)) {
			ToastUtil.showToast(RegistrationActivity.this, getString(R.string.password_is_not_other_code));
			return;
		}
		mCustomProgress = LoadingDialog.show(RegistrationActivity.this, getString(R.string.is_register), false, null);
		// The password is converted with EncodeStr.toUtf8String, then encoded with
		// EncodeStr.getEncodePassword, then lowercased before it is sent. The reply arrives at
		// handler tagged successWhat or failureWhat.
		ApiClient.register(successWhat, failureWhat, uname, smsListener, EncodeStr.getEncodePassword(EncodeStr.toUtf8String(pwd)).toLowerCase(),
				handler);
	}

	/**
	 * 收不到短信验证码
	 * 
	 * @param view
	 */
	public void notReceiveCode(View view) {
		// Reuses the existing dialog when it is not showing. Otherwise, whether no dialog exists
		// yet or one is already showing, a new dialog is built, shown, and wired to close from its
		// OK button.
		if (notReceiveCodeDialog != null && !notReceiveCodeDialog.isShowing())
			notReceiveCodeDialog.show();
		else {
			notReceiveCodeDialog = new CustomDialog(this, R.style.MyDialog, R.layout.dialog_not_receivecode);
			notReceiveCodeDialog.show();
			notReceiveCodeDialog.setCanceledOnTouchOutside(true);
			View view2 = notReceiveCodeDialog.findViewById(R.id.dialog_ok_btn);
			view2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					notReceiveCodeDialog.dismiss();
				}
			});
		}
	}

	class ResendCountDownTimer extends CountDownTimer {
		public ResendCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);

		}

		@Override
		public void onFinish() {
			// Restores the label and clickability so the user can request another code.
			resendVerifyTextView.setText(R.string.is_resend);
			resendVerifyTextView.setOnClickListener(RegistrationActivity.this);
			resendVerifyTextView.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds remaining, rounded down by integer division. For example, 59 400
			// ms displays "59".
			resendVerifyTextView.setText("" + millisUntilFinished / 1000);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	// Does not call super and restores no saved state. It relaunches the app's launch activity
	// instead.
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// 重新启动应用的入口界面
		Intent intent = this.getBaseContext().getPackageManager().getLaunchIntentForPackage(this.getBaseContext().getPackageName());
		// NEW_TASK is needed because the intent comes from the package manager. CLEAR_TOP removes
		// any activities stacked above an existing entry screen.
		intent.addFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK
						// 清除栈中位于入口界面之上的实例
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(intent);
	}
}
