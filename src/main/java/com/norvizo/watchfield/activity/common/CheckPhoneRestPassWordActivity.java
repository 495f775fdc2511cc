/*
 * Runs the first step of a password reset: the user enters a phone number, asks for an SMS code,
 * then submits it, and on success UpdatePasswordActivity opens with the phone in the "Phone"
 * extra. Requests go through ApiClient with paired success and failure what-codes, 2/-2 for
 * sending and 1/-1 for verifying, and every reply lands on ResetPhoneHandler, which holds the
 * activity only weakly. The resend label is disabled when a send starts. It becomes usable again
 * either through a send failure or through ResendCountDownTimer finishing, and the timer starts
 * only after the server confirms the send.
 */
package com.norvizo.watchfield.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drarivik.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.util.ApiClient;
import com.norvizo.watchfield.util.NetworkUtil;
import com.norvizo.watchfield.util.StringUtil;
import com.norvizo.watchfield.util.ToastUtil;
import com.norvizo.watchfield.view.LoadingDialog;

import java.lang.ref.WeakReference;

public class CheckPhoneRestPassWordActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText codeInput;
	private TextView resendTv;
	private EditText phoneInput;
	private Handler resultHandler;
	/**
	 * A new timer is built on every send click but started only by the handler after a "200"
	 * reply, so the countdown reflects a send the server has confirmed.
	 */
	private ResendCountDownTimer countDownTimer;

	/**
	 * Static with a WeakReference so a pending reply cannot keep the screen alive; replies for a
	 * finishing activity are dropped.
	 */
	static class ResetPhoneHandler extends Handler {
		private WeakReference<CheckPhoneRestPassWordActivity> activityRef;

		public ResetPhoneHandler(CheckPhoneRestPassWordActivity activity) {
			activityRef = new WeakReference<CheckPhoneRestPassWordActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CheckPhoneRestPassWordActivity activity = activityRef.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			activity.dismissProgressDialog();
			switch (msg.what) {
			// 校驗短信验证码
			case 1:
				String code = msg.getData().get("code").toString();
				String message = msg.getData().get("message").toString();
				if (code.equals("200")) {
					Intent intent = new Intent();
					// The phone is read from the input field when the reply arrives, so any edit
					// made while the check was running is what UpdatePasswordActivity receives.
					intent.putExtra("Phone", activity.phoneInput.getText().toString());
					intent.setClass(activity, UpdatePasswordActivity.class);
					activity.startActivity(intent);
				} else {
					activity.responseExcepAction(activity, code,message,false);
				}
				break;
			// 向服务端重发验证码
			case 2:
				String resendCode = msg.getData().get("code").toString();
				String resendMessage = msg.getData().get("message").toString();
				if (resendCode.equals("200")) {
					// countDownTimer is always non-null here, because onClick assigns it before
					// sending the request whose reply this is.
					activity.countDownTimer.start();
				} else {
					// Re-enabling the label on a failed send lets the user retry at once instead
					// of waiting out a countdown that never started.
					activity.resendTv.setEnabled(true);
					activity.responseExcepAction(activity, resendCode, resendMessage,false);
				}
				break;
			// 发送驗證碼接口失败回调
			case -2:
				String excInfoCode2 = msg.getData().get("code").toString();
				String excInfoMessage2 = msg.getData().get("message").toString();
				// The failure callback of the send request also re-enables the label, for the same
				// reason as the non-200 reply.
				activity.resendTv.setEnabled(true);
				activity.responseExcepAction(activity, excInfoCode2, excInfoMessage2,false);
				break;
			case -1:
				String excInfoCode = msg.getData().get("code").toString();
				String excInfoMessage = msg.getData().get("message").toString();
				activity.responseExcepAction(activity, excInfoCode, excInfoMessage,false);
				break;
			// Any what value other than 1, 2, -1 or -2 ends in the network-failure toast.
			default:
				if (NetworkUtil.isConnected(activity)) {
					ToastUtil.show(activity,activity.getString(R.string.this_internet_fail));
				} else {
					ToastUtil.show(activity, activity.getString(R.string.this_internet_fail));
				}
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_phone_num);
		init();
	}

	@Override
	protected void init() {
		super.init();
		initTitleLayout();
		phoneInput = (EditText) getView(R.id.edt_verify_no);
		codeInput = (EditText) getView(R.id.verify);
		resendTv = (TextView) getView(R.id.resend_verify);
		resendTv.setText(R.string.send_check_code);
		getView(R.id.btn_check_num).setOnClickListener(this);
		resendTv.setOnClickListener(this);
	}

	@Override
	protected void initTitleLayout() {
		super.initTitleLayout();
		((TextView) getView(R.id.tv_top_title))
				.setText(R.string.title_reset_pwd);
		getView(R.id.btn_top_info).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.resend_verify:
			// 发送新的验证码
			if (StringUtil.isEmpty(phoneInput.getText().toString())) {
				ToastUtil.show(this, getString(R.string.please_input_phone_number));
				break;
			}
			// 60 000 ms in total with a tick every 1 000 ms, so the label counts down whole
			// seconds before showing the resend text.
			countDownTimer = new ResendCountDownTimer(60 * 1000, 1000);
			mCustomProgress = LoadingDialog.show(this,getString(R.string.is_send), true, null);
			ApiClient.sendSmsCode(2, -2,phoneInput.getText().toString(), getResultHandler());
			// The label is disabled right after the request goes out, which prevents duplicate
			// sends while the reply is pending.
			resendTv.setEnabled(false);
			break;
		case R.id.btn_check_num:
			// 提交验证码 验证短信
			if (!NetworkUtil.isConnected(this)) {
				ToastUtil.show(this, getString(R.string.str_hint_nointer));
				break;
			}
			if (StringUtil.isEmpty(phoneInput.getText().toString())) {
				ToastUtil.show(this, getString(R.string.phone_number_is_not_null));
			} else if (StringUtil.isEmpty(codeInput.getText().toString())) {
				ToastUtil.show(this, getString(R.string.check_code_is_not_null));
			} else {
				mCustomProgress = LoadingDialog.show(this,
						getString(R.string.is_check), false, null);
				// The reply comes back as what 1 on a normal response and as -1 on failure, both
				// on the shared handler.
				ApiClient.verifySmsCode(1,
						-1,
						phoneInput.getText().toString(), codeInput.getText()
								.toString(), getResultHandler());
			}
			break;
		case R.id.btn_top_info:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Lazily creates one handler that every request of this screen shares.
	 */
	public Handler getResultHandler() {
		if (resultHandler == null) {
			resultHandler = new ResetPhoneHandler(this);
		}
		return resultHandler;
	}

	/**
	 * An inner (non-static) class so it can update resendTv directly; it only runs while the
	 * screen that started it is alive.
	 */
	class ResendCountDownTimer extends CountDownTimer {
		public ResendCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			resendTv.setText(R.string.is_resend);
			// Re-attaching the listener and enabling the label make the label a working resend
			// button again after the countdown.
			resendTv.setOnClickListener(CheckPhoneRestPassWordActivity.this);
			resendTv.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, e.g. 42 500 ms left shows "42".
			resendTv.setText(millisUntilFinished / 1000 + "");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

}
