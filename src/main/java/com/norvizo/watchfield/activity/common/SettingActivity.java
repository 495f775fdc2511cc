/*
 * Builds the settings screen: rows for feedback, cache clearing, about and logout, a hidden server
 * switch, and a checkbox whose state is kept under the "vdo" preference. Every click goes through
 * one onClick switch, which either opens another screen or shows a confirmation dialog whose OK
 * button calls clearCache or logout. Switching servers chains these steps. It stores the new
 * server address, clears caches, deletes the per-user database, logs out and restarts the app, so
 * the next session starts against the chosen server. Cache cleanup runs partly on the calling
 * thread and partly on a background thread.
 */
package com.norvizo.watchfield.activity.common;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.watchfield.R;
import com.norvizo.core.cache.DataCleaner;
import com.norvizo.core.cache.FileCacheCleaner;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.activity.LoginActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.AccountHelper;
import com.norvizo.watchfield.util.ApiClient;
import com.norvizo.watchfield.util.CacheDirectoryHelper;
import com.norvizo.watchfield.util.CommonDialog;
import com.norvizo.watchfield.util.CustomDialog;
import com.norvizo.watchfield.util.LogoutCallback;
import com.norvizo.watchfield.util.PrefsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * 配置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleView;

	private CheckBox controlPushCheckBox; // 可视对讲来访开关

	/**
	 * Held so that opening the server dialog again first dismisses the previous one; the item
	 * listeners also dismiss it through this field.
	 */
	private CustomDialog contextSwitchDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		this.init();
	}

	@Override
	protected void init() {
		super.init();
		initTitleLayout();
		getView(R.id.set_feedback_ll).setOnClickListener(this);// 意见反馈
		getView(R.id.set_cleandata_ll).setOnClickListener(this);// 清除缓存
		getView(R.id.set_about_ll).setOnClickListener(this); // 关于我们
		getView(R.id.set_logout_btn).setOnClickListener(this);// 注销

		// 可视对讲来访开关
		controlPushCheckBox = (CheckBox) getView(R.id.set_controlpush_cb);

		// A missing "vdo" value (empty string) counts as on. Only the exact value "0" leaves the
		// box unchecked, so "1" or any other stored text shows it checked.
		if (!PrefsUtil.getValue(SettingActivity.this, "vdo").equals("")) {
			if (PrefsUtil.getValue(SettingActivity.this, "vdo").equals("0")) {
				controlPushCheckBox.setChecked(false);
			} else {
				controlPushCheckBox.setChecked(true);
			}
		} else {
			controlPushCheckBox.setChecked(true);
		}

		// The listener is attached after the initial setChecked calls, so showing the saved state
		// does not write the preference back.
		controlPushCheckBox.setOnCheckedChangeListener(videoToggleListener);

		// The server-switch row is hidden here, yet its click handler is still registered on the
		// next line.
		getView(R.id.set_contextswitch_ll).setVisibility(View.GONE);
		getView(R.id.set_contextswitch_ll).setOnClickListener(this);// 切换服务器
	}

	@Override
	protected void initTitleLayout() {
		super.initTitleLayout();
		titleView = (TextView) getView(R.id.tv_top_title);
		titleView.setText(R.string.setting);
		getView(R.id.btn_top_info).setOnClickListener(this);// 返回
	}
	
	@Override
	public void onClick(View v) {
		// Feedback and logout clicks log a tracking event before acting; the title's back button
		// only finishes the screen.
		switch (v.getId()) {
			case R.id.set_feedback_ll:// 意见反馈
				AccountHelper.trackEvent(SettingActivity.this, "set_feedback");
				Intent feedbackIntent = new Intent(SettingActivity.this, FeedBackActivity.class);
				startActivity(feedbackIntent);
				break;
	
			case R.id.set_cleandata_ll:// 清除缓存
				showClearCacheDialog();
				break;
	
			case R.id.set_about_ll:// 关于我们
				Intent intent = new Intent(this, AboutActivity.class);
				startActivity(intent);
				break;
	
			case R.id.set_contextswitch_ll:// 服务器切换
				showContextSwitchDialog();
				break;
	
			case R.id.set_logout_btn:// 退出登录
				AccountHelper.trackEvent(SettingActivity.this, "set_logout");
				showLogoutDialog();
				break;
	
			case R.id.btn_top_info:
				finish();
				break;
		}
	}

	// 清理缓存dialog
	private void showClearCacheDialog() {
		myDialog = new CommonDialog(this, R.style.MyDialog, "清理缓存", "确定要清理本地缓存吗？");
		myDialog.show();
		// Tapping outside closes the dialog without clearing anything; only the OK button reaches
		// clearCache.
		myDialog.setCanceledOnTouchOutside(true);
		// 确认
		Button okBtn = (Button) myDialog.findViewById(R.id.dialog_button_ok);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearCache();
				myDialog.dismiss();
			}
		});
		// 取消
		Button cancelBtn = (Button) myDialog.findViewById(R.id.dialog_button_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
	}
	
	// 清理缓存
	private void clearCache() {
		// The image disk cache and the two cleaner objects run on the calling thread, which is the
		// UI thread when reached from a dialog. Only the directory sweeps below move to a
		// background thread, so clearCache returns before they finish.
		imageLoader.getInstance().clearDiscCache(); // 清理图片缓存
		DataCleaner ddkCleaner = new DataCleaner(App.getInstance());
		FileCacheCleaner fileCacheCleaner = new FileCacheCleaner(App.getInstance());
		fileCacheCleaner.clean();
		ddkCleaner.clean();
		new Thread() {
			@Override
			public void run() {
				deleteFilesIn(CacheDirectoryHelper.getInstance().getFileCachePath(SettingActivity.this));
				deleteFilesIn(CacheDirectoryHelper.getInstance().getCachePath(SettingActivity.this));
			}
		}.start();
	}

	// 退出登录dialog
	private void showLogoutDialog() {
		myDialog = new CommonDialog(this, R.style.MyDialog, "退出登录", "确定要退出当前账号吗？");
		myDialog.show();
		myDialog.setCanceledOnTouchOutside(true);

		Button okButton = (Button) myDialog.findViewById(R.id.dialog_button_ok);
		// The OK button gets a red oval background, and cancel is wired through setNegativeButton
		// instead of a findViewById lookup.
		okButton.setBackgroundResource(R.drawable.oval_red_normal);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logout(); // 退出登录
				myDialog.dismiss();
			}
		});

		myDialog.setNegativeButton(0, "取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
	}

	// 切换服务器
	private void showContextSwitchDialog() {
		if (contextSwitchDialog != null) {
			contextSwitchDialog.dismiss();
			contextSwitchDialog = null;
		}
		// The dialog preselects the normal entry only when the stored "kServerIP", or
		// ApiClient.DEFAULT_SERVER_URL if none is stored, equals exactly the address switchServer
		// writes for the normal context. Any other value preselects the test entry.
		boolean isNormalContext = PrefsUtil
				.getValueOrDefault(SettingActivity.this, "kServerIP", ApiClient.DEFAULT_SERVER_URL)
				.equals("https://api.service.example");
		contextSwitchDialog = new CustomDialog(this, R.style.MyDialog, R.layout.dialog_contextswitch);
		contextSwitchDialog.show();
		contextSwitchDialog.setCanceledOnTouchOutside(true);
		final ImageView test_iv = (ImageView) contextSwitchDialog.findViewById(R.id.dialog_context_test_iv);
		final ImageView normal_iv = (ImageView) contextSwitchDialog.findViewById(R.id.dialog_context_normal_iv);
		test_iv.setSelected(isNormalContext ? false : true);
		normal_iv.setSelected(isNormalContext ? true : false);
		test_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				normal_iv.setSelected(v.isSelected());
				test_iv.setSelected(!v.isSelected());
				// This reads v.isSelected() after the line above flipped test_iv, so the order of
				// these calls decides the target. Example: from the normal context test_iv starts
				// unselected and becomes selected, so switchServer(!true) = switchServer(false)
				// stores the test address.
				switchServer(!v.isSelected());
				contextSwitchDialog.dismiss();
			}
		});
		normal_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				test_iv.setSelected(v.isSelected());
				normal_iv.setSelected(!v.isSelected());
				// Here v is normal_iv, read after it was flipped. From the test context it becomes
				// selected, so switchServer(true) stores the normal address.
				switchServer(v.isSelected());
				contextSwitchDialog.dismiss();
			}
		});
	}
	
	// 切换服务器
	private void switchServer(boolean isNormalContext) {
		// 保存服务器地址
		PrefsUtil.putValue(SettingActivity.this, "kServerIP",
				isNormalContext ? "https://api.service.example" : "http://test.service.example:8888");
		// 清除数据
		clearCache();
		// The address is saved before the wipe and restart, so the restarted app reads the new
		// value. The user database is removed before logout opens LoginActivity, and restartApp
		// comes last.
		deleteUserDatabase();
		logout(); // 退出登录态
		AccountHelper.restartApp(SettingActivity.this);
	}

	// 删除个人数据库
	private void deleteUserDatabase() {
		// The database file is named after the stored "kUa" value decoded from Base64, with a .db
		// suffix under the app's databases directory.
		String ua = new String(Base64.decode(PrefsUtil.getValueOrDefault(SettingActivity.this, "kUa", ""), Base64.DEFAULT));
		// The open connection is closed before the file is deleted, so the deletion does not act
		// on a database App still holds.
		App.getInstance().closeDatabase();
		File databaseFile = new File("data/data/com.drarivik.watchfield/databases/" + ua + ".db");
		App.getInstance().resetDatabase();
		SQLiteDatabase.deleteDatabase(databaseFile);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	public void logout() {
		// The callback is registered before clearSession runs. The "PASSWORD_ERROR" marker is then
		// written and "kUP" removed before LoginActivity is opened.
		App.getInstance().setLogoutCallback(new LogoutCallback());
		App.getInstance().clearSession();
		PrefsUtil.putValue(this, "PASSWORD_ERROR", "PASSWORD_ERROR");
		PrefsUtil.removeValue(this, "kUP");
		startActivity(new Intent(App.getAppContext(), LoginActivity.class));
	}

	/**
	 * Stores every toggle as "1" or "0", the same values init reads back.
	 */
	CompoundButton.OnCheckedChangeListener videoToggleListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				PrefsUtil.putValue(SettingActivity.this, "vdo", "1");
			} else {
				PrefsUtil.putValue(SettingActivity.this, "vdo", "0");
			}
		}
	};

	/**
	 * 删除缓存文件
	 * @param path 目录
	 */
	private void deleteFilesIn(String path) {
		File dir = new File(path);
		// listFiles returns null when the path is not a readable directory, and the null check
		// turns that into a no-op. Only direct entries are deleted; the directory itself stays and
		// nested contents are not walked.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File subFile : files) {
				File file = new File(subFile.getAbsolutePath());
				if (file.exists()) {
					file.delete();
				}
			}
		}
	}

}
