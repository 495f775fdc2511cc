/*
 * Lets the user set a new password after a phone-and-code step. The phone and code arrive as
 * Intent extras, and an AES key is requested from LookdoorApi as soon as the screen opens. All
 * server replies land in one Handler keyed by msg.what: 10 stores the key, successCode and
 * failureCode carry the reset result, and anything else shows a network-failure toast. The submit
 * click validates both fields, encrypts the password with the stored key and calls resetPassword.
 * A "200" reply closes the database, clears the cache and opens the login screen.
 */
package com.norvizo.watchfield.activity.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.activity.login.LoginActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.common.DesKeyVO;
import com.norvizo.watchfield.util.AesUtil;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.NetworkUtil;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.LoadingDialog;

/**
 * 重置密码界面
 */
@SuppressLint("HandlerLeak")
public class UpdatePasswordActivity extends BaseActivity implements View.OnClickListener {

	private Context context;

	private EditText newPasswordView, confirmPasswordView;

	private TextView titleView, submitButton;

	private String newPassword, phone, verifyCode, aesKey;

	/**
	 * These serve both as request codes passed to LookdoorApi and as case labels in
	 * messageHandler, so they must stay constants distinct from each other and from 10.
	 */
	private final int successCode = 1;

	private final int failureCode = -1;

	private String phoneExtraKey = "Phone";

	/** The SMS code the previous screen checked; resetPassword sends it with the new password. */
	private String codeExtraKey = "Code";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_update_password);
		super.onCreate(savedInstanceState);
		initViews();
		phone = getIntent().getStringExtra(phoneExtraKey);
		verifyCode = getIntent().getStringExtra(codeExtraKey);
		context = App.getContext();
		// The new password travels AES-encrypted with the session's key, as in login's reset.
		LookdoorApi.getPasswordAesKey(10, -10, messageHandler);
	}

	@Override
	protected void initViews() {
		super.initViews();
		initListeners();
		newPasswordView = (EditText) findViewCompat(R.id.password_new_reset);
		confirmPasswordView = (EditText) findViewCompat(R.id.password_new_two_reset);
		submitButton = (TextView) findViewCompat(R.id.btn_submit_reset_password);
		submitButton.setOnClickListener(this);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		titleView = (TextView) findViewCompat(R.id.tv_top_title);
		titleView.setText(getString(R.string.str_updatepwd));
		findViewCompat(R.id.btn_top_info).setOnClickListener(this);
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
	protected void onDestroy() {
		super.onDestroy();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit_reset_password:
			String passwordNew = newPasswordView.getText().toString();
			String passwordConfirm = confirmPasswordView.getText().toString();
			// Checks run in a fixed order and stop at the first failure: empty new, empty confirm,
			// length, characters, match, network, then encryption.
			if (passwordNew.equals("")) {
				Toast.makeText(App.getContext(), "请输入密码", Toast.LENGTH_SHORT).show();
				return;
			}

			if (passwordConfirm.equals("")) {
				Toast.makeText(App.getContext(), "请再次输入密码", Toast.LENGTH_SHORT).show();
				return;
			}

			// Only the confirmation is checked for length and characters, but the match check
			// below makes the new password the same string. Example: "abc12" has length 5 and is
			// rejected, while a 16-character entry passes.
			if (passwordConfirm.length() > 16 || passwordConfirm.length() < 6) {
				ToastUtils.showShort(this, "密码长度为6-16位");
				return;
			}

			if (!FormatUtil.isValidPassword(passwordConfirm)) {
				ToastUtils.showShort(this, "密码请不要带有非法字符");
				return;
			}

			if (passwordConfirm.equals(passwordNew)) {
				newPassword = passwordNew;
			} else {
				Toast.makeText(App.getContext(), "两次输入不一致", Toast.LENGTH_SHORT).show();
				break;
			}

			if (!NetworkUtil.isNetworkAvailable(context)) {
				ToastUtils.showShort(context, getString(R.string.str_hint_nointer));
				break;
			}

			// Only the encrypted form of the password is sent to resetPassword.
			try {
				// aesKey is whatever the key reply stored in messageHandler. If encryption throws,
				// a failure toast is shown and nothing is sent.
				newPassword = AesUtil.encrypt(newPassword, aesKey);
			} catch (Exception e) {
				ToastUtils.showShort(this, "重置密码失败");
				break;
			}
			// The loading dialog is closed by dismissProgress at the top of handleMessage,
			// whichever reply arrives.
			progressDialog = LoadingDialog.show(this, "正在提交...", false, null);
			// 调用接口
			LookdoorApi.resetPassword(successCode, failureCode, phone, verifyCode, newPassword, messageHandler);
			break;
		case R.id.btn_top_info:
			finish();
			break;
		}
	}

	Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// dismissProgress runs for every message, including the key reply to the request made
			// in onCreate.
			dismissProgress();
			String code;
			String message;
			switch (msg.what) {
			case successCode:
				// Result messages carry "code" and "message" in their Bundle. Only the string
				// "200" counts as success; any other code shows the server's message.
				code = msg.getData().get("code").toString();
				message = msg.getData().get("message").toString();
				if (code.equals("200")) {
					Toast.makeText(App.getContext(), "修改成功,返回登录界面!", Toast.LENGTH_SHORT).show();
					App.getInstance().closeDatabase();
					App.getInstance().clearCache();
					openActivity(LoginActivity.class);
				} else {
					ToastUtils.showShort(UpdatePasswordActivity.this, message);
				}
				break;
			case 10:
				// A key reply without a DesKeyVO object leaves aesKey unchanged.
				if (msg.obj != null) {
					aesKey = ((DesKeyVO) msg.obj).getAesKey();
				}
				break;
			case failureCode:
				code = msg.getData().get("code").toString();
				message = msg.getData().get("message").toString();
				ToastUtils.showShort(UpdatePasswordActivity.this, message);
				break;
			// This branch also handles the key request's failure code, -10, which has no case of
			// its own.
			default:
				ToastUtils.showShort(UpdatePasswordActivity.this, getString(R.string.this_internet_fail));
				break;
			}

		}

	};
}
