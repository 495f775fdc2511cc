/*
 * Splash screen that picks the first route at launch. onCreate reads the stored Base64 account and
 * password and the guide marker HIR. checkLoginState then waits on a background thread and posts a
 * code to messageHandler, which runs on the main thread: 0 goes to login, 1 to the guide and 3 to
 * an automatic login. The login sends request 5101 through ApiClient, and its replies reach
 * CallbackHandler, which chains request 5102 and finishes in onLoginSuccess.
 */
package com.norvizo.watchfield.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.Window;

import com.drarivik.watchfield.R;
import com.ir.core.util.EncodeStr;
import com.norvizo.drarivik.client.vo.hjapp.resident.ResidentLoginVo;
import com.norvizo.watchfield.activity.filing.BusinessLoginActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.AccountHelper;
import com.norvizo.watchfield.util.AccountStore;
import com.norvizo.watchfield.util.ApiClient;
import com.norvizo.watchfield.util.PrefsUtil;
import com.norvizo.watchfield.util.StringUtil;
import com.norvizo.watchfield.util.ToastUtil;
import com.session.agent.SessionAgent;

import java.lang.ref.WeakReference;

/**
 * 启动延时页
 *
 */

public class LoaddingActivity extends Activity {

	private Context context;
	private Handler callbackHandler;
	private String password = "";
	private String account = "";
	/**
	 * Non-empty once messageHandler case 1 has saved HIR, which marks the guide as already shown.
	 */
	private String guideShown = "";//是否展示过引导图

	@SuppressLint("HandlerLeak")
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages arrive on the main thread, because this no-argument Handler is bound to the
			// looper of the thread that builds the activity.
			switch (msg.what) {
			case 0:
				gotoLogin();
				break;
			case 1:
				// Saves HIR before opening the guide so that the next launch skips it.
				PrefsUtil.savePref(context, "HIR", "1");
				Intent intent = new Intent();
				intent.setClass(LoaddingActivity.this, GuideActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.enter_from_right,
						R.anim.exit_to_left);
				finish();
				break;
			case 2:
				String pwdErrorStr = PrefsUtil.getPref(LoaddingActivity.this,
						"PASSWORD_ERROR");
				// The PASSWORD_ERROR marker forces a manual login instead of the automatic one.
				// onLoginSuccess removes it.
				if (pwdErrorStr != null && pwdErrorStr.equals("PASSWORD_ERROR")) {
					gotoLogin();
				} else {
					Intent intent1 = new Intent();
					intent1.setClass(LoaddingActivity.this, MainActivity.class);
					startActivity(intent1);
					finish();
				}
				break;
			case 3:
				String pwdErrorStr1 = PrefsUtil.getPref(LoaddingActivity.this,
						"PASSWORD_ERROR");
				if (pwdErrorStr1 != null && pwdErrorStr1 .equals("PASSWORD_ERROR")) {
					gotoLogin();
				} else {
					login();
				}
			}
		}
	};

	@SuppressLint({ "HandlerLeak", "DefaultLocale" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loadding);
		context = this;
		
		// The field copies of the credentials are used only by checkLoginState and onLoginSuccess.
		// login re-reads both values from the preferences.
		password = new String(Base64.decode(PrefsUtil.getPref(context, "kUP", ""),Base64.DEFAULT));
		password = EncodeStr.getEncodePassword(password).toLowerCase();
		account = new String(Base64.decode(PrefsUtil.getPref(context, "kUa", ""),Base64.DEFAULT));
		guideShown = PrefsUtil.getPref(context, "HIR", "");
		checkLoginState();
		
		
	}

	private void checkLoginState() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// When the guide has been seen, missing credentials go to login at once, and
				// stored ones wait 1 second and then post 3. On a first launch it waits 3 seconds
				// and then posts 1.
				if (guideShown.length() > 0) {
					if (StringUtil.isEmpty(account)
							|| StringUtil.isEmpty(password)) {
						Message msg = messageHandler.obtainMessage();
						msg.what = 0;
						messageHandler.sendMessage(msg);
					} else {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message msg = messageHandler.obtainMessage();
						msg.what = 3;
						messageHandler.sendMessage(msg);
					}
				} else {
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Message msg = messageHandler.obtainMessage();
					msg.what = 1;
					messageHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	private void login() {
			String account = new String(Base64.decode(PrefsUtil.getPref(context, "kUa", ""),Base64.DEFAULT));
			String password = new String(Base64.decode(PrefsUtil.getPref(context, "kUP", ""),Base64.DEFAULT));
			
			// Unlike onCreate, this path runs toUtf8String before getEncodePassword and lowercases
			// the result.
			password = EncodeStr.toUtf8String(password);
			password = EncodeStr.getEncodePassword(password).toLowerCase();
			// Request 5101 carries the account and the encoded password. Its replies, including
			// the follow-up requests, go to the single CallbackHandler.
			ApiClient.request(5101, account, password, getCallbackHandler());
	}

	/**
	 * Created lazily and reused, so every request and follow-up shares one handler.
	 */
	public Handler getCallbackHandler() {
		if (callbackHandler == null)
			callbackHandler = new CallbackHandler(this);
		return callbackHandler;
	}

	/**
	 * Holds the activity only weakly, so a pending network reply does not keep a closed splash
	 * screen alive. Replies that arrive after it is gone or finishing are dropped.
	 */
	static class CallbackHandler extends Handler {
		private WeakReference<LoaddingActivity> activityRef;
		public CallbackHandler(LoaddingActivity activity) {
			activityRef = new WeakReference<LoaddingActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LoaddingActivity activity = activityRef.get();
			if (activity == null||activity.isFinishing()) {// 登录页被回收
				return;
			}
			// Every message must carry both code and message entries, or toString throws on the
			// missing value.
			String code = msg.getData().get("code").toString();
			String message = msg.getData().get("message").toString();
			switch (msg.what) {
			// Shows the server message, or the network-failure string when the message is empty,
			// and then returns to login.
			case -5601:
			case -1:
				if (!StringUtil.isEmpty(message)) {
					ToastUtil.showToast(activity, message);
				} else {
					ToastUtil.showToast(activity, activity.getString(R.string.this_internet_fail));
				}
				activity.gotoLogin();
				break;
			case 22:
				activity.gotoLogin();
				break;
			// On code 200 with no stored LOGIN_TYPE it continues with request 5102. With a
			// LOGIN_TYPE it calls requestError with 5601 and -5601.
			case 5101:
				if (code.equals("200")) {
					if(StringUtil.isEmpty(PrefsUtil.getPref(activity, "LOGIN_TYPE", null))){
						ApiClient.request(5102, this);
					}else {
						ApiClient.requestError(5601, -5601, this);
					}
				}else {
					ToastUtil.showToast(activity, message);
					activity.gotoLogin();
				}
				break;
			case 5102:
				String code1 = msg.getData().get("code").toString();
				String message1 = msg.getData().get("message").toString();
				if (code1.equals("200")) {
					// Only a 200 reply to 5102 completes the login, and it passes the whole
					// message on so that msg.obj can be read.
					activity.onLoginSuccess(msg);
				} else {
					ToastUtil.showToast(activity, message1);
					activity.gotoLogin();
				}
				break;
			case 5601:
				String code2 = msg.getData().get("code").toString();
				String message2 = msg.getData().get("message").toString();
				if (code2.equals("200")) {
					// On success it saves the account and opens no other screen. On failure it
					// opens BusinessLoginActivity and closes the splash.
					AccountStore.saveAccount(activity, msg);
				} else {
					if(!StringUtil.isEmpty(message2)){
						ToastUtil.showToast(activity, message2);
					}
					activity.startActivity(new Intent(activity, BusinessLoginActivity.class));
					activity.finish();
				}
				break;
			default:
				activity.gotoLogin();
				break;

			}
		}
	}

	/**
	 * Clears the password-error marker, resets the App login state and stores the account read in
	 * onCreate. It then saves msg.obj, which must be a ResidentLoginVo. The next screen depends on
	 * kPS, as in GuideActivity, with LOGINFLAG set to true for the permission screen.
	 */
	private void onLoginSuccess(Message msg) {
		Intent intent;
		PrefsUtil.removePref(context, "PASSWORD_ERROR");
		App.getInstance().clearLoginState();
		App.getInstance().initData();
		App.getInstance().setAccount(account);
		ResidentLoginVo residentLoginVO = (ResidentLoginVo) msg.obj;
		AccountHelper.saveLoginInfo(residentLoginVO);
		if (PrefsUtil.getBooleanPref(context, "kPS", true)) {
			intent = new Intent(context, AccessPermissionActivity.class);
			intent.putExtra("LOGINFLAG",true);
		} else {
			intent = new Intent(context, MainActivity.class);
		}
		startActivity(intent);
		finish();
	}

	private void gotoLogin() {
		// Clears any stored login state before showing the login screen, so that screen starts
		// from scratch.
		App.getInstance().clearLoginState();
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	@SuppressLint("HandlerLeak")
	protected void onResume() {
		super.onResume();
		// Paired with SessionAgent.onPause below, so each visible period of this screen is
		// reported to the session agent.
		SessionAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		SessionAgent.onPause(this);
		
	}

}
