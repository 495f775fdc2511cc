/*
 * Asks a signed-in user to re-enter their password and confirms it by replaying a login call with
 * the stored phone number, then opens ChangePhoneOverActivity when the server answers "200". The
 * click handler checks the input, hashes the password, shows a loading dialog and calls
 * ApiClient.login with what-code 5101. The reply arrives on PasswordCheckHandler, which holds the
 * activity only weakly, drops the reply if the activity is gone or finishing, closes the dialog
 * and branches on the server code. One handler is created lazily and reused for every request.
 */
package com.norvizo.watchfield.activity.common;

import android.annotation.SuppressLint;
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
import com.norvizo.watchfield.util.ApiClient;
import com.norvizo.watchfield.util.PrefsUtil;
import com.norvizo.watchfield.util.StringUtil;
import com.norvizo.watchfield.util.ToastUtil;
import com.norvizo.watchfield.view.LoadingDialog;

import java.lang.ref.WeakReference;

public class CheckPassWordActivity extends BaseActivity implements View.OnClickListener {
	private EditText passwordInput;
	private Handler resultHandler;
	/**
	 * Static, and holding only a WeakReference, so a late network reply cannot keep a closed
	 * activity in memory; handleMessage simply returns once the reference is cleared or the
	 * activity is finishing.
	 */
	static class PasswordCheckHandler extends Handler {
		private WeakReference<CheckPassWordActivity> activityRef;
		public PasswordCheckHandler(CheckPassWordActivity activity) {
			activityRef = new WeakReference<CheckPassWordActivity>(activity);
		}
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CheckPassWordActivity activity = activityRef.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			// The dialog is dismissed before the switch, so every outcome closes it, including
			// unexpected what values.
			activity.dismissProgressDialog();
			switch (msg.what) {
			case 5101:
				// Both the normal reply (5101) and the failure callback (-1) expect the reply
				// bundle to carry "code" and "message" entries.
				String code = msg.getData().get("code").toString();
				String message = msg.getData().get("message").toString();
				if (code.equals("200")) {
					activity.gotoActivity(ChangePhoneOverActivity.class);
				} else if (code.equals("1006")) {
					ToastUtil.show(activity, activity.getString(R.string.password_is_error));
				} else {
					activity.responseExcepAction(activity, code,message,true);
				}
				break;
			case -1:
				String excInfoCode = msg.getData().get("code").toString();
				String excInfoMssage = msg.getData().get("message").toString();
				if (excInfoCode.equals("1006")) {
					ToastUtil.show(activity, activity.getString(R.string.password_is_error));
				} else {
					activity.responseExcepAction(activity, excInfoCode, excInfoMssage,true);
				}
			
				break;
			// Any what value other than 5101 or -1 is shown as a network failure.
			default:
				ToastUtil.show(activity, activity.getString(R.string.this_internet_fail));
				break;
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_password_num);
		init();
	}

	@Override
	protected void init() {
		super.init();
		initTitleLayout();
		passwordInput=(EditText) getView(R.id.verify);
		getView(R.id.sumit_check_password).setOnClickListener(this);
		
	}

	@Override
	protected void initTitleLayout() {
		super.initTitleLayout();
		((TextView) getView(R.id.tv_top_title))
				.setText(R.string.login_password_check);
		getView(R.id.btn_top_info).setOnClickListener(this);
		
	}
	@SuppressLint("DefaultLocale")
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.sumit_check_password:
			// An empty field stops here with a toast; no dialog is shown and no request is sent.
			if (StringUtil.isEmpty(passwordInput.getText().toString())) {
				ToastUtil.show(this, getString(R.string.please_input_this_password));
			} else {
				// 发送请求操作
				String phone = new String(Base64.decode(PrefsUtil.getString(this,
						"kUa", ""),Base64.DEFAULT));
				// The typed password is hashed with EncodeStr.getEncodePassword and lowercased,
				// the same transform DeviceChangeActivity applies before its login call.
				String oldPassword = EncodeStr.getEncodePassword(passwordInput.getText().toString()).toLowerCase();
				mCustomProgress = LoadingDialog.show(this,
						getString(R.string.is_check), false,null);
				// The phone was decoded from the Base64 preference stored under "kUa"; the reply
				// comes back on the shared handler with what-code 5101.
				ApiClient.login(5101, phone,oldPassword,
						getResultHandler());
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
	 * Created lazily on first use so every request of this screen shares one handler instance.
	 */
	public Handler getResultHandler() {
		if (resultHandler == null) {
			resultHandler = new PasswordCheckHandler(this);
		}
		return resultHandler;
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
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

}
