/*
 * Drives the login screen: it checks the phone number and password, MD5-hashes the password, and
 * sends a login request whose replies come back as Messages to a WeakHandler, switched on the
 * request code. A successful login (5101) leads to an agreement fetch (115). handleProtocol either
 * reuses an accepted agreement version or shows a ConfirmDialog, and both paths then request login
 * values (5102), whose success saves credentials, reopens the per-account database and starts
 * MainActivity. After the first server reply, later login taps must pass a captcha in
 * VerifyCodeDialog, while a looping asset video plays behind the form and a partial wake lock is
 * held from onCreate to onDestroy.
 */
package com.norvizo.watchfield.activity.login;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import app.http.Md5Util;

import com.norvizo.watchfield.view.dialog.ConfirmDialog;

import com.norvizo.drarivik.client.vo.hjapp.resident.ResidentLoginVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.MainActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.common.ProtocolVO;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.MessageDialog;
import com.norvizo.watchfield.util.NavigationUtils;
import com.norvizo.watchfield.util.NetworkUtil;
import com.norvizo.watchfield.util.PreferenceUtil;
import com.norvizo.watchfield.util.ServerConfig;
import com.norvizo.watchfield.util.ClickUtil;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.FullScreenVideoView;
import com.norvizo.watchfield.view.LoadingDialog;
import com.norvizo.watchfield.view.VerifyCodeDialog;

import io.agora.rtc.RtcEngine;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own click listener for the clear, reset-password, register, login and
 * show-password views registered in initViews.
 */
@SuppressLint({"HandlerLeak", "DefaultLocale"})
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class LoginActivity extends Activity implements View.OnClickListener {

	private Context context;
	private Intent intent;
	private EditText accountInput; // 用户账号
	private EditText passwordInput; // 用户密码
	private Button loginButton;
	private ImageView clearButton;
	private LoadingDialog loadingDialog;
	private VerifyCodeDialog captchaDialog;
	// Every message the handler processes sets this to true; only a 200 reply to 5102 clears it
	// again.
	private boolean waitingResponse = false; // 收到过服务端响应后，再次登录先弹出验证码
	// Last submitted phone and, after a login tap, the MD5 hash of the password; login,
	// saveCredentials and requestProtocol use these rather than the live field text.
	private String phone;
	private String password;
	private PowerManager.WakeLock wakeLock;
	// Extra read once in onResume and then set to null, so its dialog does not come back on later
	// resumes.
	private String logoutState = "";
	private MessageDialog dialog;
	private FullScreenVideoView videoView;
	private MediaPlayer mediaPlayer;
	// Number of back presses in the last two seconds; each press schedules its own decrement.
	private int backPressCount = 0;
	EditText ipInput;
	private ConfirmDialog agreementDialog;

	private Handler handler;

	// Holds the activity only weakly, so network replies that arrive after it is gone or finishing
	// are dropped and do not keep it in memory.
	static class WeakHandler extends Handler {

		private WeakReference<LoginActivity> activityRef;

		public WeakHandler(LoginActivity activity) {
			activityRef = new WeakReference<LoginActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LoginActivity activity = activityRef.get();
			if (activity != null && !activity.isFinishing()) {
				// Every message must carry both "code" and "message" in its data bundle, since
				// both are read before the switch.
				String code = msg.getData().get("code").toString();
				String message = msg.getData().get("message").toString();
				// Marks that a server reply has arrived, so the next login tap goes through the
				// captcha dialog first.
				activity.waitingResponse = true;
				switch (msg.what) {
					case 5101:
						switch (code) {
							case "200":// 请求成功
								ResidentLoginVo data = (ResidentLoginVo) msg.obj;
								Log.i("LOGINACTIVITY", "getWeakPassword:" + data.getIsWeakPassword());
								// Only the string "1" stores true under "change_psw"; any other
								// value stores false.
								PreferenceUtil.putBoolean(activity, "change_psw", "1".equals(data.getIsWeakPassword()));
								// Login alone does not finish here: the agreement request answers
								// this same handler with 115 on success or -115 on failure, and
								// 115 continues in handleProtocol.
								LookdoorApi.getAgreement(115, -115, this);
								break;
							case "302":
								// Code 302 saves the credentials and opens the password change
								// screen instead of continuing; onPause then closes the loading
								// dialog.
								NavigationUtils.saveCredentials(activity, activity.phone, activity.password);
								Intent i = new Intent(activity, ChangePasswordNewActivity.class);
								activity.startActivity(i);
								break;
							case "1006":
								activity.showError(activity, code, message);
								break;
							case "1164":// 需要更换设备
								activity.goToDeviceChange();
								break;
							default:
								activity.showError(activity, code, message);
								break;
						}
						break;

					// Second stage: only a 200 reply to the login-values request clears the
					// captcha requirement and completes the login.
					case 5102:
						activity.dismissLoading();
						if (code.equals("200")) {
							activity.waitingResponse = false;
							activity.onLoginResult(msg);
						} else {
							activity.showError(activity, code, message);
						}
						break;
					case 5801:
					case -5801:
						// 协议版本上报的结果不做处理
						break;
					case 115:
						activity.handleProtocol((ProtocolVO) msg.obj);
						break;
					case -115:
						activity.showError(activity, code, message);
						break;
					default:
						activity.showError(activity, code, message);
						break;
				}
			}
		}
	}

	// Created lazily, once per activity, so every request shares the same reply target.
	public Handler getHandler() {
		if (handler == null) {
			handler = new WeakHandler(this);
		}
		return handler;
	}

	@Override
	public void onBackPressed() {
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
			ToastUtils.showShort(this, getString(2131558449));
		}
	}

	// Overwrites the static ServerConfig.serverIp with the ip_input text, for requests that read
	// it afterwards.
	public void onChangeIp(View v) {
		ServerConfig.serverIp = ((EditText) findViewById(R.id.ip_input)).getText().toString();
	}

	@Override
	@SuppressLint("DefaultLocale")
	public void onClick(View v) {
		// Taps that come too close together are ignored for every view handled here.
		if (ClickUtil.isFastClick()) {
			Log.i("Alden", "这是重复点击");
			return;
		}
		switch (v.getId()) {
			case R.id.delete_user_name:
				// When an account is remembered (Base64 under "kUa"), clearing means wiping that
				// account's data after confirmation; otherwise only the two fields are emptied.
				String name = new String(Base64.decode(PreferenceUtil.getString2(context, "kUa", ""), Base64.DEFAULT));
				if (name.length() > 0) {
					showClearDataDialog();
				} else {
					accountInput.setText("");
					passwordInput.setText("");
				}
				break;

			case R.id.center_AR_image_layout: // 修改密码
				intent = new Intent();
				intent.setClass(this, CheckPhoneRestPassWordActivity.class);
				startActivity(intent);
				break;
			case R.id.center_pull_up_rive_layout: // 注册
				intent = new Intent();
				intent.setClass(this, RegistrationActivity.class);
				startActivity(intent);
				break;
			case R.id.login_btn:

				if (!NetworkUtil.isNetworkAvailable(context)) {
					ToastUtils.showShort(context, getString(2131558877));
					return;
				}
				phone = accountInput.getText().toString().trim();
				password = passwordInput.getText().toString().trim();
				if (TextUtils.isEmpty(phone)) {
					ToastUtils.showShort(context, getString(2131559009));
					return;
				}
				if (TextUtils.isEmpty(password)) {
					ToastUtils.showShort(context, getString(2131558747));
					return;
				}

				if (!FormatUtil.isMobile(phone)) {
					ToastUtils.showShort(context, getString(2131558595));
					return;
				}
				// The hash replaces the plain password, so both the direct login and the captcha
				// path send the MD5 value.
				password = Md5Util.md5(password);
				// The login is put off until the captcha succeeds; the dialog's listener then
				// calls login with the stored phone and hash.
				if (waitingResponse) {// 验证码
					captchaDialog.show();
					return;
				}
				login(this.phone, this.password);
				break;
			case R.id.hide_password_input: // 显示密码设置
				// The view's selected state follows visibility: selected means the password is
				// shown, so a tap masks it again.
				boolean select = v.isSelected();
				passwordInput.setTransformationMethod(select ? PasswordTransformationMethod.getInstance() : HideReturnsTransformationMethod.getInstance());
				v.setSelected(!select);
				break;
			default:
				break;
		}

	}

	@SuppressLint("InvalidWakeLockTag")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(2131361887);
		super.onCreate(savedInstanceState);
		context = App.getAppContext();
		logoutState = getIntent().getStringExtra("LogOut");
		// Lets the login screen show over the lock screen, wake the display and keep it on.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "LOGINACTIVITY");
		// Acquired with no timeout and released only in onDestroy.
		wakeLock.acquire();
		// Clears any stored login type before a new login starts.
		PreferenceUtil.remove2(this, "LOGIN_TYPE");
		Log.e("LOGINACTIVITY", "agraoVersion" + RtcEngine.getSdkVersion());
		initViews();
		ipInput = (EditText) findViewById(R.id.ip_input);
		ipInput.setText(ServerConfig.serverIp);
		findViewById(R.id.change_ip_button).setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (wakeLock != null) {
			wakeLock.release();
		}
		// Stops the background video and releases the player; setting mediaPlayer to null keeps a
		// released player from being reused.
		if (videoView != null) {
			videoView.stopPlayback();
		}
		if (mediaPlayer != null) {
			mediaPlayer.pause();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the loading dialog when another screen covers this one, such as after 302 or a
		// device change.
		dismissLoading();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!FormatUtil.isBlank(logoutState)) {
			if (logoutState.equals("LogOut")) {
				showLogoutDialog();
			} else if (logoutState.equals("PASSWORD_ERROR")) {
				// Besides the notice, this clears the remembered password under "kUP" and the
				// field, and sets the "PASSWORD_ERROR" flag that onLoginResult removes after the
				// next successful login.
				showPasswordErrorDialog();
				PreferenceUtil.remove2(this, "kUP");
				passwordInput.setText("");
				PreferenceUtil.putString(this, "PASSWORD_ERROR", "PASSWORD_ERROR");
			}
			logoutState = null;
		}
		// Re-enables the button that login disabled, for when the user comes back from another
		// screen mid-request.
		loginButton.setEnabled(true);
		loginButton.setText(2131558880);
	}

	private void goToDeviceChange() {
		// Saves the phone and hashed password before leaving and finishes this activity, unlike
		// the 302 path, which keeps it open.
		NavigationUtils.saveCredentials(context, phone, password);
		dismissLoading();
		startActivity(new Intent(LoginActivity.this, DeviceChangeActivity.class));
		finish();
	}

	// Also runs again after clearing data in showClearDataDialog, which reloads the remembered
	// account and builds a new captcha dialog.
	private void initViews() {
		initVideoBackground();
		clearButton = findView(R.id.delete_user_name);
		clearButton.setOnClickListener(this);
		accountInput = findView(R.id.login_user_input);
		accountInput.requestFocus();
		passwordInput = findView(R.id.login_psw_input);
		loginButton = findView(R.id.login_btn);
		findView(R.id.center_AR_image_layout).setOnClickListener(this);
		findView(R.id.center_pull_up_rive_layout).setOnClickListener(this);
		findView(R.id.hide_password_input).setOnClickListener(this);
		loginButton.setOnClickListener(this);
		// Prefills the account from the remembered Base64 value under "kUa"; the clear button
		// shows only while the field has text.
		this.phone = new String(Base64.decode(PreferenceUtil.getString2(context, "kUa", ""), Base64.DEFAULT));
		accountInput.setText(phone);
		if (accountInput.getText().length() > 0) {
			clearButton.setVisibility(View.VISIBLE);
		} else {
			clearButton.setVisibility(View.GONE);
		}
		accountInput.addTextChangedListener(new TextWatcher() {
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
		// Checks for an update only when the app is not in the foreground and a network is
		// available.
		if (!App.getInstance().isForeground()) {
			if (NetworkUtil.isNetworkAvailable(this))
				ListUtils.checkVersion(this, true);
		}
		captchaDialog = new VerifyCodeDialog(this, new VerifyCodeDialog.OnVerifyResultListener() {
			@Override
			public void onResult(boolean result) {
				Log.i("LOGINACTIVITY", " result ====" + result);
				// A correct captcha resends the login with the phone and hash saved at the last
				// tap; a wrong one only shows a toast.
				if (result) {
					login(LoginActivity.this.phone, LoginActivity.this.password);
				} else {
					ToastUtils.showShort(LoginActivity.this, "请输入正确的验证码");
				}
			}
		});
	}

	// Plays loginbgmovie.mp4 from assets in a loop: the data source is set and prepared once the
	// surface reports its size, and playback starts in onPrepared.
	private void initVideoBackground() {

		// Keeps a second player from being made when initViews runs again.
		if (mediaPlayer != null) {
			return;
		}
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surface_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		mediaPlayer = new MediaPlayer();
		surfaceHolder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder surfaceHolder) {
				mediaPlayer.setDisplay(surfaceHolder);
			}

			@Override
			public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
				try {
					// A failure to open or prepare the asset is only logged, and the screen then
					// shows no video.
					AssetFileDescriptor fileDescriptor = getAssets().openFd("loginbgmovie.mp4");
					mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
					mediaPlayer.setLooping(true);
					mediaPlayer.prepare();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
			}
		});
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				Log.e("LOGINACTIVITY", "onPrepared");
				LoginActivity.this.mediaPlayer.start();
			}
		});
	}

	/**
	 * 关闭加载窗
	 */
	protected void dismissLoading() {
		// Does nothing before the first login, since loadingDialog starts as null, or while the
		// activity is finishing.
		if (loadingDialog != null && !isFinishing()) {
			loadingDialog.dismiss();
		}
	}

	protected void showLogoutDialog() {

		dialog = new MessageDialog(this, 2131624138, getString(2131558659), getString(2131558657));
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		Button btnOK = (Button) dialog.findViewById(R.id.cancel);
		btnOK.setBackgroundResource(2131165975);
		dialog.setRightButton(View.VISIBLE, getString(2131558584), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// One-button notice: the left button is hidden and the right one only closes the dialog.
		dialog.setLeftButton(View.GONE, null, null);

	}

	protected void showPasswordErrorDialog() {

		dialog = new MessageDialog(this, 2131624138, getString(2131558588), getString(2131558587));
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		Button btnOK = (Button) dialog.findViewById(R.id.cancel);
		btnOK.setBackgroundResource(2131165975);
		btnOK.setText(2131558869);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Both buttons of this dialog only close it.
		Button btnCancel = (Button) dialog.findViewById(R.id.enter);
		btnCancel.setVisibility(View.VISIBLE);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	private void login(String phone, String password) {
		// Stage one: shows a loading dialog that cannot be cancelled, sends the request tagged
		// 5101, and disables the button until showError or onResume enables it again.
		loadingDialog = LoadingDialog.show(LoginActivity.this, getString(2131558603), false, null);
		LookdoorApi.loginUser(5101, phone, password, getHandler());
		loginButton.setEnabled(false);
		loginButton.setText(2131558603);
	}

	private void handleProtocol(final ProtocolVO protocol) {
		// A stored agreement version means the user accepted before, so the new texts and version
		// are saved, the version is reported through requestProtocol, "HIR" is set and login
		// values are requested without asking.
		if (!PreferenceUtil.getString2(this, "KEY_PRO_USER_VERSION", "").equals("")) {
			Log.i("alden", "不需要显示协议");
			PreferenceUtil.putString(this, "KEY_PRO_USER", protocol.getUserAgreement());
			PreferenceUtil.putString(this, "KEY_PRO_PRIVATE", protocol.getPrivacyAgreement());
			PreferenceUtil.putString(this, "KEY_PRO_DEL", protocol.getCancelledAgreement());
			PreferenceUtil.putString(this, "KEY_PRO_USER_PHONE", phone);
			PreferenceUtil.putString(this, "KEY_PRO_USER_VERSION", protocol.getVersions());
			requestProtocol(protocol.getVersions());
			PreferenceUtil.putString(this, "HIR", "1");
			LookdoorApi.getLoginValues(5102, getHandler());
			return;
		}
		PreferenceUtil.putString(this, "KEY_PRO_USER", protocol.getUserAgreement());
		PreferenceUtil.putString(this, "KEY_PRO_PRIVATE", protocol.getPrivacyAgreement());
		PreferenceUtil.putString(this, "KEY_PRO_DEL", protocol.getCancelledAgreement());
		PreferenceUtil.putString(this, "KEY_PRO_USER_PHONE", phone);
		// Otherwise the texts are saved and the dialog asks. Only accepting stores the version and
		// continues with 5102; the exit choice finishes the activity, and rejecting shows a tip.
		agreementDialog = new ConfirmDialog(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ClickUtil.isFastClick()) {
					Log.i("Alden", "这是重复点击");
					return;
				}
				// The clicked view's String tag picks the action; an unknown tag only closes the
				// dialog.
				String tag = (String) v.getTag();
				switch (tag) {
					case "TAG_PRO_ACCEPT":
						agreementDialog.dismiss();
						PreferenceUtil.putString(LoginActivity.this, "KEY_PRO_USER_VERSION", protocol.getVersions());
						PreferenceUtil.putString(LoginActivity.this, "KEY_PRO_USER_PHONE", phone);
						requestProtocol(protocol.getVersions());
						PreferenceUtil.putString(LoginActivity.this, "HIR", "1");
						LookdoorApi.getLoginValues(5102, getHandler());
						break;
					case "TAG_PRO_REJECT":
						agreementDialog.dismiss();
						agreementDialog.showRejectTip();
						break;
					case "TAG_PRO_USER":
						AgreementActivity.start(LoginActivity.this, getResources().getString(2131558650), protocol.getUserAgreement());
						break;
					case "TAG_PRO_PRI":
						AgreementActivity.start(LoginActivity.this, getResources().getString(2131558649), protocol.getPrivacyAgreement());
						break;
					case "TAG_PRO_ACCEPT_EXIT":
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
			public void onClick(View view) {
				AgreementActivity.start(LoginActivity.this, getResources().getString(2131558650), protocol.getUserAgreement());
			}
		});
		agreementDialog.show();
	}

	private void requestProtocol(String versions) {
		// Reports the accepted version for the current phone; the handler ignores the 5801 and
		// -5801 replies.
		LookdoorApi.savePrivacyVersion(5801, -5801, versions, phone, getHandler());
	}

	private void onLoginResult(Message msg) {
		LogUtils.logDebug("LOGINACTIVITY", "登录成功存储数据");
		PreferenceUtil.remove2(context, "PASSWORD_ERROR");
		// Switches local storage to the new account: the current database is closed and the cache
		// cleared before initDatabase opens the one named by the account field.
		App.getInstance().closeDatabase();
		App.getInstance().clearCache();
		App.getInstance().initDatabase(accountInput.getText().toString());
		ResidentLoginVo data = (ResidentLoginVo) msg.obj;
		LogUtils.logDebug("LOGINACTIVITY", App.getGson().toJson(data));
		NavigationUtils.saveCredentials(context, phone, password);
		ListUtils.saveLoginInfo(data);
		dismissLoading();
		Intent intent = new Intent();
		intent.setClass(context, MainActivity.class);
		// The extra tells MainActivity that it was opened from this screen.
		intent.putExtra("MAINACTIVITY", "LOGINACTIVITY");
		startActivity(intent);
		finish();
	}

	protected void showClearDataDialog() {
		dialog = new MessageDialog(this, 2131624138, getString(2131558511), getString(2131558909));
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		Button btnOK = (Button) dialog.findViewById(R.id.cancel);
		btnOK.setText(2131558869);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Deletes the database file named after the remembered account plus ".db", then
				// removes the account and password keys and reruns initViews so the fields show
				// empty.
				String alias = new String(Base64.decode(PreferenceUtil.getString2(LoginActivity.this, "kUa", ""), Base64.DEFAULT));
				App.getInstance().closeDatabase();

				File file = getDatabasePath(alias + ".db");
				App.getInstance().getDatabase();
				SQLiteDatabase.deleteDatabase(file);

				PreferenceUtil.remove2(LoginActivity.this, "kUa");
				PreferenceUtil.remove2(LoginActivity.this, "kUP");
				initViews();
				dialog.dismiss();
			}
		});
		Button btnCancel = (Button) dialog.findViewById(R.id.enter);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	// Unchecked cast: the caller's target type must match the view, or a ClassCastException is
	// thrown at the assignment.
	public <T extends View> T findView(int id) {
		return (T) findViewById(id);
	}

	// Shared failure path: closes the loading dialog, shows the server message or a fallback
	// string when it is blank, and re-enables the login button.
	public void showError(Activity activity, String code, String msg) {
		dismissLoading();
		if (!FormatUtil.isBlank(msg)) {// 登陆返回错误处理
			ToastUtils.showShort(activity, msg);
		} else {
			ToastUtils.showShort(activity, activity.getString(2131558912));
		}
		loginButton.setEnabled(true);
		loginButton.setText(2131558880);
	}

}
