/*
 * Handles login from a device the server treats as changed. The user requests an SMS code for the
 * stored phone and submits it, after which the screen logs in with the stored password and loads
 * the profile before entering the app. All replies share DeviceChangeHandler and chain: a checked
 * code (5104) calls loginWithPassword, and a successful login (5101) fetches user info (5102) or,
 * when a "LOGIN_TYPE" preference is set, business info (5601). A 5102 reply ends in enterApp, and
 * a 5601 reply ends in AccountStore.onLoginSuccess or a return to BusinessLoginActivity. The
 * submit button shows "验证中..." and stays disabled while the chain runs, and every branch that ends
 * the chain re-enables it. Pressing back twice within two seconds clears the stored password and
 * exits.
 */
package com.norvizo.watchfield.activity.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drarivik.watchfield.R;
import com.ir.core.util.EncodeStr;
import com.norvizo.drarivik.client.vo.hjapp.resident.ResidentLoginVo;
import com.norvizo.watchfield.activity.AccessPermissionActivity;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.activity.MainActivity;
import com.norvizo.watchfield.activity.filing.BusinessLoginActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.AccountHelper;
import com.norvizo.watchfield.util.AccountStore;
import com.norvizo.watchfield.util.ApiClient;
import com.norvizo.watchfield.util.CustomDialog;
import com.norvizo.watchfield.util.PrefsUtil;
import com.norvizo.watchfield.util.StatusBarHelper;
import com.norvizo.watchfield.util.StringUtil;
import com.norvizo.watchfield.util.ToastUtil;
import com.norvizo.watchfield.view.LoadingDialog;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceChangeActivity extends BaseActivity implements
		View.OnClickListener {
	private VerifyCountDownTimer verifyTimer;
	private TextView getVerifyTv;
	private Button submitBtn;
	private EditText verifyEt;
	private String phone, password;
	/**
	 * Counts back presses inside a sliding two-second window; each press adds one and schedules
	 * its own decrement.
	 */
	private int backPressCount = 0;
	private CustomDialog dialog;
	private Context context;
	private Handler resultHandler;

	/**
	 * Static with a WeakReference so replies arriving after the screen closes do nothing.
	 */
	static class DeviceChangeHandler extends Handler {
		private WeakReference<DeviceChangeActivity> activityRef;

		public DeviceChangeHandler(DeviceChangeActivity activity) {
			activityRef = new WeakReference<DeviceChangeActivity>(activity);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DeviceChangeActivity activity = activityRef.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			// Unlike the other screens' handlers, the dialog is not dismissed up front, because
			// successful 5104 and 5101 replies keep it on screen while the next request runs; the
			// branches that end the chain dismiss it themselves.
			String code, message;
			switch (msg.what) {
			case 5101:
				code = msg.getData().get("code").toString();
				message = msg.getData().get("message").toString();
				if ("200".equals(code)) {
					// The handler passes itself, so the follow-up user-info or business-info reply
					// returns to this same switch.
					if (StringUtil.isEmpty(PrefsUtil.getString(activity,
							"LOGIN_TYPE", null))) {
						// 获取用户信息
						ApiClient.getUserInfo(5102, this);
					} else {
						ApiClient.getBusinessInfo(5601,
								-5601, this);
					}
				} else {
					activity.dismissProgressDialog();
					activity.setSubmitEnabled(true);
					activity.responseExcepAction(activity, code,message,false);
				}
				break;
			case 5102:
				code = msg.getData().get("code").toString();
				message = msg.getData().get("message").toString();
				// The button is re-enabled whatever the result, since this reply always ends the
				// chain.
				activity.setSubmitEnabled(true);
				if ("200".equals(code)) {
					activity.enterApp(msg);
				} else {
					activity.responseExcepAction(activity, code, message,false);
				}
				break;
			case 5104:
				code = msg.getData().get("code").toString();
				message = msg.getData().get("message").toString();
				if ("200".equals(code)) {
					// A correct code does not log in directly; the stored password is sent next,
					// and its 5101 reply continues the chain.
					activity.loginWithPassword();
				} else {
					// 验证码校验错误
					activity.dismissProgressDialog();
					activity.setSubmitEnabled(true);
					activity.responseExcepAction(activity, code, message,false);
				}

				break;
			// Nothing is done on a send reply because the countdown was already started at click
			// time.
			case 5704:
				// 重发验证码
				break;
			case 5601:
				code = msg.getData().get("code").toString();
				message = msg.getData().get("message").toString();
				activity.dismissProgressDialog();
				activity.setSubmitEnabled(true);
				if ("200".equals(code)) {
					AccountStore.onLoginSuccess(activity, msg);
				} else {
					// On a business-info failure the server message is shown only when non-empty,
					// then the user is sent to BusinessLoginActivity and this screen closes.
					if (!StringUtil.isEmpty(message))
						ToastUtil.show(activity, message);
					activity.startActivity(new Intent(activity, BusinessLoginActivity.class));
					activity.finish();
				}
				break;
			// Failure callbacks from all four requests are handled alike: close the dialog,
			// re-enable submit and pass the code on.
			case -5704:
			case -5601:
			case -5104:
			case -1:
				code = msg.getData().get("code").toString();
				message = msg.getData().get("message").toString();
				activity.dismissProgressDialog();
				activity.setSubmitEnabled(true);
				activity.responseExcepAction(activity, code, message,false);
				break;
			default:
				activity.dismissProgressDialog();
				activity.setSubmitEnabled(true);
				ToastUtil.show(activity, activity.getString(R.string.this_internet_fail));
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_change);
		context = this;
		init();
	}

	@Override
	protected void init() {
		super.init();
		initTitleLayout();
		// Password and phone are decoded once from the Base64 preferences "kUP" and "kUa" and
		// reused for the SMS requests and the later login.
		password = new String(Base64.decode(PrefsUtil.getString(context, "kUP", ""), Base64.DEFAULT));
		phone = new String(Base64.decode(PrefsUtil.getString(context, "kUa", ""), Base64.DEFAULT));
		((TextView) getView(R.id.device_change_phone_tv)).setText("" + phone);
		getVerifyTv = (TextView) getView(R.id.device_change_getverify_tv);
		getVerifyTv.setOnClickListener(this);
		verifyEt = (EditText) getView(R.id.device_change_verify_et);
		submitBtn = (Button) getView(R.id.device_change_btn);
		submitBtn.setOnClickListener(this);
	}

	@Override
	protected void initTitleLayout() {
		super.initTitleLayout();
		getView(R.id.layout_top_bar).setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View view) {
		// Clicks are ignored entirely while isClickable() returns false.
		if (!isClickable())
			return;
		switch (view.getId()) {
		case R.id.device_change_getverify_tv:
			// Here the countdown starts at click time, before any reply, and the label stays
			// disabled until onFinish.
			verifyTimer = new VerifyCountDownTimer(60 * 1000, 1000);
			verifyTimer.start();
			ApiClient.getVerifyCode(5704,
					-5704, phone, getResultHandler());
			getVerifyTv.setEnabled(false);
			break;
		case R.id.device_change_btn:
			// Trimmed, so a code made only of spaces counts as empty and sends nothing.
			String verifyCode = verifyEt.getText().toString().trim();
			if (StringUtil.isEmpty(verifyCode)) {
				ToastUtil.show(this, "请输入验证码");
			} else {
				// Disabling submit before the request blocks a second submission while the chain
				// is running.
				setSubmitEnabled(false);
				mCustomProgress = LoadingDialog.show(this,
						getString(R.string.is_handler), false, null);
				ApiClient.checkVerifyCode(5104,
						-5104, phone, verifyCode,
						getResultHandler());
			}

			break;

		default:
			break;
		}
	}

	/**
	 * 以密码登录
	 */
	private void loginWithPassword() {
		// The stored password goes through toUtf8String, then is hashed and lowercased in the same
		// way CheckPassWordActivity treats a typed password.
		String loginPass = EncodeStr.getEncodePassword(
				EncodeStr.toUtf8String(password)).toLowerCase();
		ApiClient.login(5101, phone, loginPass,
				getResultHandler());
	}

	class VerifyCountDownTimer extends CountDownTimer {
		public VerifyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			getVerifyTv.setText(R.string.is_resend);
			// Re-attaching the listener and enabling the label turn it back into a working send
			// button.
			getVerifyTv.setOnClickListener(DeviceChangeActivity.this);
			getVerifyTv.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, e.g. 42 500 ms left shows "42".
			getVerifyTv.setText(millisUntilFinished / 1000 + "");
		}
	}

	public void notReceiveCode(View view) {
		// The dialog is built the first time and shown again on later calls while it is hidden;
		// its OK button only dismisses it.
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		} else {
			dialog = new CustomDialog(this, R.style.MyDialog,
					R.layout.dialog_not_receivecode);
			dialog.show();
			dialog.setCanceledOnTouchOutside(true);
			dialog.findViewById(R.id.dialog_ok_btn).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();// 关闭dialog
						}
					});
		}

	}

	/**
	 * Lazily creates the single handler shared by every request, including the chained ones the
	 * handler sends itself.
	 */
	public Handler getResultHandler() {
		if (resultHandler == null) {
			resultHandler = new DeviceChangeHandler(this);
		}
		return resultHandler;
	}

	private void setSubmitEnabled(boolean b) {
		submitBtn.setEnabled(b);
		// The label matches the state, so the user can see that a check is running.
		submitBtn.setText(b ? "验证" : "验证中...");
	}

	/**
	 * 进入app主界面
	 */
	private void enterApp(Message msg) {
		// Clears the "PASSWORD_ERROR" marker that onBackPressed sets, because a successful login
		// has now taken place.
		PrefsUtil.remove(context, "PASSWORD_ERROR");
		App.getInstance().initSession();
		App.getInstance().loadUserData();
		App.getInstance().setAccount(phone);
		// 用户数据存储
		AccountHelper.saveLoginInfo((ResidentLoginVo) msg.obj);
		dismissProgressDialog();
		// 进入首页或权限引导页
		Intent intent = new Intent();
		// "kPS" defaults to true, so while it is unset the permission guide opens with LOGINFLAG;
		// otherwise MainActivity opens.
		if (PrefsUtil.getBoolean(this, "kPS", true)) {
			intent.setClass(context, AccessPermissionActivity.class);
			intent.putExtra("LOGINFLAG", true);
		} else {
			intent.setClass(context, MainActivity.class);
		}
		// Both targets receive this extra, which names the login flow as the caller.
		intent.putExtra("MAINACTIVITY", "LOGINACTIVITY");
		startActivity(intent);
		finish();
	}

	/**
	 * 重写返回键，连按两次返回 清空登录信息
	 */
	@Override
	public void onBackPressed() {
		// Example: a press at 0 s makes the count 1 and shows the toast; another at 1.5 s makes it
		// 2 and exits; if the second press comes after 2 s, the first decrement has already run,
		// so the count is 1 again and only the toast appears.
		backPressCount++;
		// 提示再按一次退出程序
		Timer timer = new Timer();// 定时任务
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				backPressCount--;
			}
		}, 2000);// 二秒后减一
		if (backPressCount == 2) {
			// Marks "PASSWORD_ERROR" and removes "kUP", so the stored password is gone after exit;
			// enterApp removes the marker after the next successful login.
			PrefsUtil.putString(this, "PASSWORD_ERROR", "PASSWORD_ERROR");
			PrefsUtil.remove(this, "kUP");
			App.getInstance().exit();
		} else {
			ToastUtil.show(this, getString(R.string.again_click_back));
		}
	}

	/**
	 * 沉浸式状态栏
	 */
	@SuppressLint("InlinedApi")
	@Override
	protected void setTranslucentStatus() {
		// Android4.4以上设置状态栏透明
		if (Build.VERSION.SDK_INT >= 19) {
			// On API 19 and above the status bar is made translucent so the layout can draw
			// beneath it.
			Window window = getWindow();
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			window.setAttributes(layoutParams);
		}
		// 状态栏背景变色处理类
		StatusBarHelper statusBarHelper = new StatusBarHelper(this);
		// The status bar tint is the transparent colour resource, and the navigation bar tint 0 is
		// a fully transparent ARGB value.
		statusBarHelper.setStatusBarTintColor(ContextCompat.getColor(this, R.color.transparent));
		statusBarHelper.setStatusBarTintEnabled(true);
		statusBarHelper.setNavigationBarTintColor(0);
	}

}
