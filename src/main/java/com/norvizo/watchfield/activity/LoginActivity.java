/*
 * Shows the resident login screen over a looping background video, prefills it with a stored phone
 * number and password, and runs a two-step network login. onClick sends input to doLogin, which
 * validates it, disables the button, shows a loading dialog and hands request 5101 to ApiClient
 * with the handler from getHandler. LoginHandler routes each reply on msg.what: a 5101 reply with
 * code 200 sends request 5102, code 1164 goes to device change, and a 5102 reply with 200 ends in
 * handleLoginResult. Every other outcome goes through handleError, which restores the button so
 * the user can try again. onResume reacts once to the "LogOut" intent extra.
 */
package com.norvizo.watchfield.activity;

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
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.drarivik.watchfield.R;
import com.ir.core.util.EncodeStr;
import com.norvizo.drarivik.client.vo.hjapp.resident.ResidentLoginVo;
import com.norvizo.watchfield.activity.common.CheckPhoneRestPassWordActivity;
import com.norvizo.watchfield.activity.common.DeviceChangeActivity;
import com.norvizo.watchfield.activity.common.RegistrationActivity;
import com.norvizo.watchfield.activity.filing.BusinessLoginActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.AccountHelper;
import com.norvizo.watchfield.util.LogUtil;
import com.norvizo.watchfield.util.AccountStore;
import com.norvizo.watchfield.util.CommonDialog;
import com.norvizo.watchfield.util.ToastUtil;
import com.norvizo.watchfield.util.NetworkUtil;
import com.norvizo.watchfield.util.ApiClient;
import com.norvizo.watchfield.util.PrefsUtil;
import com.norvizo.watchfield.util.StringUtil;
import com.norvizo.watchfield.view.FullScreenVideoView;
import com.norvizo.watchfield.view.LoadingDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 登录模块
 */
@SuppressLint({ "HandlerLeak", "DefaultLocale" })
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class LoginActivity extends Activity implements View.OnClickListener {

	private EditText phoneEditText;
	private EditText passwordEditText;
	private Intent intent;
	private ImageView clearButton;
	private Button loginButton;
	// Hold the trimmed text from the last login click; both gotoDeviceChange and handleLoginResult
	// pass them to AccountStore.saveAccount, so they must be set before a reply arrives.
	private String userName;
	private String password;
	private CommonDialog dialog;
	private FullScreenVideoView videoView;
	private Context context;
	// Read from the "LogOut" extra in onCreate and consumed once in onResume, which then nulls it
	// so later resumes show no dialog.
	private String logoutFlag = "";
	private boolean submitEnabled = true;
	// Created lazily by getHandler; the same instance receives both the 5101 and 5102 replies.
	private Handler handler;
	private LoadingDialog loadingDialog;
	private String savedPassword;
	// Briefly holds the plain password in onClick; doLogin then replaces it with the lowercased
	// EncodeStr result that is sent to the server.
	private String encryptedPassword;
	// Counts back presses made in the last two seconds; each press schedules its own decrement.
	private int backPressCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);
		super.onCreate(savedInstanceState);
		// Toasts and preferences use the application context, while dialogs are built with the
		// activity itself.
		context = App.getAppContext();
		logoutFlag = getIntent().getStringExtra("LogOut");
		PrefsUtil.remove(this, "LOGIN_TYPE");
		initViews();
	}

	// Also runs again from the delete dialog, so it re-reads the stored values after they have
	// been removed.
	private void initViews() {

		initVideo();
		clearButton = findView(R.id.delete_userinfo);
		clearButton.setOnClickListener(this);
		phoneEditText = findView(R.id.login_phone_et);
		phoneEditText.requestFocus();
		passwordEditText = findView(R.id.login_pwd_et);
		loginButton = findView(com.baidu.paysdk.lib.R.id.login_btn);

		findView(R.id.login_forget_pwd_tv).setOnClickListener(this);
		findView(R.id.login_regist_tv).setOnClickListener(this);
		loginButton.setOnClickListener(this);

		// The values under "kUP" and "kUa" are stored as Base64 text and are decoded with the
		// platform default charset before filling the two fields.
		savedPassword = new String(Base64.decode(PrefsUtil.getString(context, "kUP", ""), Base64.DEFAULT));
		userName = new String(Base64.decode(PrefsUtil.getString(context, "kUa", ""), Base64.DEFAULT));
		phoneEditText.setText(userName);
		passwordEditText.setText(savedPassword);
		// The clear button shows only when the phone field has text; the watcher below applies the
		// same rule to later edits.
		if (phoneEditText.getText().length() > 0) {
			clearButton.setVisibility(View.VISIBLE);
		} else {
			clearButton.setVisibility(View.GONE);
		}

		phoneEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.GONE);
				}
			}
		});

		// AccountHelper.init runs only when no user is logged in and a network is available, so it
		// is skipped offline.
		if (!App.getInstance().isLoggedIn() && NetworkUtil.isAvailable(this)) {
			AccountHelper.init(this, true);
		}

	}
	
	/**
	 * 初始化视频
	 */
	private void initVideo() {
		videoView = (FullScreenVideoView) findViewById(R.id.videoView);
		// Builds an android.resource URI from the package name and a fixed numeric resource id;
		// the completion listener reuses this path.
		final String videoPath = Uri.parse("android.resource://" + getPackageName() + "/2131165185").toString();
		videoView.setVideoPath(videoPath);
		videoView.start();
		// The prepared listener starts playback with looping on, and the completion listener
		// reloads the same path and starts again.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
				mp.setLooping(true);
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				videoView.setVideoPath(videoPath);
				videoView.start();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 其他场景登出
		if (!StringUtil.isEmpty(logoutFlag)) {
			if (logoutFlag.equals("LogOut")) {
				showLogoutDialog();
			} else if (logoutFlag.equals("PASSWORD_ERROR")) {
				showExpiredDialog();
				PrefsUtil.remove(this, "kUP");
				passwordEditText.setText("");
				PrefsUtil.putString(this, "PASSWORD_ERROR", "PASSWORD_ERROR");
			}
			logoutFlag = null;
		}

		// Resets the button on every resume, so a screen left in its logging-in state becomes
		// usable again.
		loginButton.setEnabled(true);
		loginButton.setText(R.string.str_login_btn);
		com.b.a.b_2.b(this);
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delete_userinfo:
			// If a phone number is stored, asks before deleting the account data; otherwise it
			// only empties both fields.
			String userNmaer = new String(Base64.decode(PrefsUtil.getString(context, "kUa", ""), Base64.DEFAULT));
			if (userNmaer.length() > 0) {
				showDeleteDialog();
			} else {
				phoneEditText.setText("");
				passwordEditText.setText("");
			}
			break;

		case com.baidu.paysdk.lib.R.id.login_btn:// 登录操作
			if (!NetworkUtil.isAvailable(context)) {
				ToastUtil.show(context, getString(R.string.str_hint_nointer));
				return;
			}
			userName = phoneEditText.getText().toString().trim();
			password = passwordEditText.getText().toString().trim();
			// doLogin receives this plain value as its password parameter and overwrites the field
			// with the encoded form.
			encryptedPassword = password;
			doLogin(userName, encryptedPassword);
			break;

		case R.id.login_forget_pwd_tv:// 忘记密码
			intent = new Intent();
			intent.setClass(this, CheckPhoneRestPassWordActivity.class);
			startActivity(intent);
			break;

		case R.id.login_regist_tv:// 注册
			intent = new Intent();
			intent.setClass(this, RegistrationActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * 跳转到业务人员登录
	 * @param view
	 */
	public void gotoBusinessLoginAction(View view) {
		startActivity(new Intent(this, BusinessLoginActivity.class));
		// Finishing means Back from the business login does not return here.
		finish();
	}

	/**
	 * 登录操作
	 * 
	 * @param username
	 *            用户名
	 * @param password
	 *            密码
	 */
	private void doLogin(String username, String password) {
		// Checks run in order: empty number, empty password, password format, then phone format;
		// the first failure shows its toast and nothing is sent. For example, a valid password
		// with a malformed number gives the input_success_phone_number toast.
		if (submitEnabled) {
			if (TextUtils.isEmpty(username)) {
				ToastUtil.show(context, getString(R.string.usernumber_is_not_null));
			} else if (TextUtils.isEmpty(password)) {
				ToastUtil.show(context, getString(R.string.password_is_not_null));
			} else if (!StringUtil.isValidPassword(password)) {
				ToastUtil.show(context, getString(R.string.password_format_is_not));
			} else if (!StringUtil.isPhoneNumber(username)) {
				ToastUtil.show(context, getString(R.string.input_success_phone_number));
			} else {
				// Disabling the button before the request stops repeated taps from sending another
				// one; handleError or onResume enables it again.
				loginButton.setEnabled(false);
				loginButton.setText(R.string.is_logining);
				encryptedPassword = EncodeStr.getEncodePassword(EncodeStr.toUtf8String(password)).toLowerCase();
				loadingDialog = LoadingDialog.show(this, getString(R.string.is_logining), false, null);
				// The request code 5101 comes back as msg.what in LoginHandler.
				ApiClient.login(5101, username, encryptedPassword, getHandler());
			}
		}
	}

	public Handler getHandler() {
		if (handler == null) {
			// LoginHandler keeps only a weak reference to this activity.
			handler = new LoginHandler(this);
		}
		return handler;
	}

	/**
	 * 登录成功到设备切换界面
	 */
	private void gotoDeviceChange() {
		// Reached when the 5101 reply carries code 1164; it saves the plain trimmed credentials
		// and leaves this screen.
		AccountStore.saveAccount(context, userName, password);
		dismissLoading();
		startActivity(new Intent(this, DeviceChangeActivity.class));
		finish();
	}

	private void handleLoginResult(Message msg) {
		// Clears the PASSWORD_ERROR marker, closes the database and clears the cache before the
		// new user name and login data are stored.
		PrefsUtil.remove(context, "PASSWORD_ERROR");
		App.getInstance().closeDatabase();
		App.getInstance().clearCache();
		App.getInstance().setUserName(phoneEditText.getText().toString());
		// msg.obj must be a ResidentLoginVo; any other type throws ClassCastException here.
		ResidentLoginVo loginVo = (ResidentLoginVo) msg.obj;
		LogUtil.debug("LOGINACTIVITY", App.getGson().toJson(loginVo));
		AccountStore.saveAccount(context, userName, password);
		AccountHelper.saveLoginInfo(loginVo);
		dismissLoading();
		Intent i = new Intent();
		// When "kPS" is true or unset, the next screen is AccessPermissionActivity with LOGINFLAG
		// true; otherwise it is MainActivity. Both get the MAINACTIVITY extra.
		if (PrefsUtil.getBoolean(this, "kPS", true)) {
			i.setClass(context, AccessPermissionActivity.class);
			i.putExtra("LOGINFLAG", true);
		} else {
			i.setClass(context, MainActivity.class);
		}

		i.putExtra("MAINACTIVITY", "LOGINACTIVITY");
		startActivity(i);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		dismissLoading();
		com.b.a.b_2.a(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (videoView != null) {
			videoView.stopPlayback();
		}
	}

	@Override
	public void onBackPressed() {
		// Example: presses at 0 s and 1 s reach a count of 2 and exit the app; presses at 0 s and
		// 3 s find the first decrement already done at 2 s, so the count is 1 and the toast shows
		// again.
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
			ToastUtil.show(this, getString(R.string.again_click_back));
		}
	}

	/**
	 * 删除用户信息确认框
	 */
	protected void showDeleteDialog() {
		dialog = new CommonDialog(this, R.style.MyDialog, getString(R.string.delete_hint), getString(R.string.sure_delete_hint));
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		Button btnOK = (Button) dialog.findViewById(R.id.dialog_button_ok);
		btnOK.setText(R.string.str_confirm_btn);
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deletes the database file named after the stored phone number after closing and
				// resetting the app database, removes both stored keys, then re-runs initViews to
				// refresh the fields.
				String username = new String(Base64.decode(PrefsUtil.getString(LoginActivity.this, "kUa", ""), Base64.DEFAULT));
				App.getInstance().closeDatabase();
				File file = new File("data/data/com.drarivik.watchfield/databases/" + username + ".db");
				App.getInstance().resetDatabase();
				SQLiteDatabase.deleteDatabase(file);
				PrefsUtil.remove(LoginActivity.this, "kUa");
				PrefsUtil.remove(LoginActivity.this, "kUP");
				initViews();
				dialog.dismiss();
			}
		});

		Button btnCancel = (Button) dialog.findViewById(R.id.dialog_button_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 退出帐号确认框
	 */
	protected void showLogoutDialog() {
		dialog = new CommonDialog(this, R.style.MyDialog, getString(R.string.loging_hint), getString(R.string.login_out_hint));
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		Button btnOK = (Button) dialog.findViewById(R.id.dialog_button_ok);
		btnOK.setBackgroundResource(R.drawable.oval_red_normal);
		// The logout notice has one OK button; the cancel button is hidden.
		dialog.setOkButton(Button.VISIBLE, getString(R.string.i_know), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCancelButton(Button.GONE, null, null);
	}

	/**
	 * 身份过期提示框
	 */
	protected void showExpiredDialog() {
		dialog = new CommonDialog(this, R.style.MyDialog, getString(R.string.identity_expired), getString(R.string.identity_ecpired_hint));
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		Button btnOK = (Button) dialog.findViewById(R.id.dialog_button_ok);
		btnOK.setBackgroundResource(R.drawable.oval_red_normal);
		btnOK.setText(R.string.str_confirm_btn);
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// The expired dialog shows both buttons, and both only dismiss it.
		Button btnCancel = (Button) dialog.findViewById(R.id.dialog_button_cancel);
		btnCancel.setVisibility(Button.VISIBLE);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	@SuppressWarnings("unchecked")
	public <T extends View> T findView(int id) {
		return (T) findViewById(id);
	}

	/**
	 * 登录错误的消息处理
	 * 
	 * @param context
	 * @param code
	 * @param message
	 */
	public void handleError(Activity context, String code, String message) {
		dismissLoading();
		// An empty message falls back to the generic network failure text; the code argument is
		// not used.
		if (!StringUtil.isEmpty(message)) {
			ToastUtil.show(context, message);
		} else {
			ToastUtil.show(context, context.getString(R.string.this_internet_fail));
		}
		loginButton.setEnabled(true);
		loginButton.setText(R.string.str_login_btn);
	}

	/**
	 * 销毁dialog .
	 */
	protected void dismissLoading() {
		// Skipped once the activity is finishing.
		if (loadingDialog != null && !isFinishing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Handler
	 */
	static class LoginHandler extends Handler {

		/**
		 * With a weak reference the activity can be collected while a request is pending; replies
		 * that arrive after that, or while it is finishing, are dropped below.
		 */
		private WeakReference<LoginActivity> activityRef;

		public LoginHandler(LoginActivity activity) {
			activityRef = new WeakReference<LoginActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LoginActivity activity = activityRef.get();
			if (activity != null && !activity.isFinishing()) {
				switch (msg.what) {
				case -1:
					// A what of -1 carries code and message in the data bundle; toString on a
					// missing key would throw NullPointerException.
					activity.handleError(activity, msg.getData().get("code").toString(), msg.getData().get("message").toString());
					break;
				case 5101:
					String code = msg.getData().get("code").toString();
					String message = msg.getData().get("message").toString();
					switch (code) {
					case "200":
						// Code 200 on the first step sends request 5102 through this same handler,
						// so its reply comes back to case 5102.
						ApiClient.request(5102, this);
						break;
					case "1164":
						activity.gotoDeviceChange();
						break;
					default:
						activity.handleError(activity, code, message);
						break;
					}
					break;
				// 用户登录成功
				case 5102:
					String scode = msg.getData().get("code").toString();
					String smessage = msg.getData().get("message").toString();
					// The loading dialog is dismissed before the result is handled, whatever the
					// code.
					activity.dismissLoading();
					if (scode.equals("200")) {
						activity.handleLoginResult(msg);
					} else {
						activity.handleError(activity, scode, smessage);
					}
					break;
				default:
					// An unknown what passes a null message, so handleError shows the generic
					// failure text.
					activity.handleError(activity, null, null);
					break;
				}
			}
		}
	}

}
