/*
 * Shows the notification, contacts and storage permission state as selectable icons, and lets the
 * user go on to the guide screen once storage is granted. On API 23 and up, onCreate asks for the
 * listed runtime permissions, and onRequestPermissionsResult shows a toast when any of them is
 * refused. onResume reads every state again each time the screen comes back to the foreground, so
 * changes made in the system settings page appear on return. Tapping an icon opens a ConfirmDialog
 * whose buttons are routed back to this activity's onClick, where confirm opens the app's settings
 * page.
 */
package com.norvizo.watchfield.activity.login;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvizo.watchfield.view.dialog.ConfirmDialog;

import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.util.PreferenceUtil;
import com.norvizo.watchfield.util.ToastUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 权限设置页面，Notification,Contacts,Storage
 */
public class PermissionActivity extends BaseActivity implements View.OnClickListener{
	private String tag = PermissionActivity.class.getSimpleName();
	private ImageView notificationIcon,contactsIcon,storageIcon;
	/**
	 * Asked for in onCreate; INTERNET is a normal permission granted at install, so only storage
	 * and contacts can prompt the user.
	 */
	private String[] requiredPermissions = new String[]{
			Manifest.permission.INTERNET,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_CONTACTS
	};
	/**
	 * Ties onRequestPermissionsResult to the request made in onCreate; results that carry any
	 * other code are ignored.
	 */
	private int requestCode = 99;
	/**
	 * Holds the dialog most recently built by showPermissionDialog, and the tv_cancel and
	 * tv_confirm cases of onClick dismiss this instance.
	 */
	ConfirmDialog dialog;

	/**
	 * Routes the back button, the three icons, the complete and help buttons and the agreement
	 * link to this activity's onClick.
	 */
	private void setupViews() {
		TextView titleView = (TextView) findViewCompat(R.id.tv_title);
		titleView.setText("权限");
		
		findViewCompat(R.id.ll_layout_top_left_back).setOnClickListener(this);
		notificationIcon = (ImageView) findViewById(R.id.iv_notification);
		contactsIcon = (ImageView) findViewById(R.id.iv_contacts);
		storageIcon = (ImageView) findViewById(R.id.iv_storage);
		findViewById(R.id.btn_complete).setOnClickListener(this);
		findViewById(R.id.img_help).setOnClickListener(this);
		notificationIcon.setOnClickListener(this);
		contactsIcon.setOnClickListener(this);
		storageIcon.setOnClickListener(this);

		//项目私有协议
		findViewById(R.id.project_private).setOnClickListener(this);
	}

	/**
	 * Opens the system details page for this package, and falls back to a toast pointing to app
	 * management if starting it throws. Result code 999 is never read here; onResume refreshes the
	 * icons when the user comes back.
	 */
	private void openAppSettings() {
		try {
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

			// The package: scheme picks which app's details page opens.
			Uri uri = Uri.parse("package:" + getPackageName());

			intent.setData(uri);

			startActivityForResult(intent, 999);
			Log.e("cannan", " startAppSettings ");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("cannan", "class not find ");
			ToastUtils.showShort(this, "请打开设置页进入应用管理");
		}

	}
	/**
	 * Reads the notification app-op through reflection. It looks up
	 * AppOpsManager.checkOpNoThrow(int, int, String) and the OP_POST_NOTIFICATION constant, then
	 * compares the mode for this app's uid and package with MODE_ALLOWED. Any lookup or invocation
	 * failure is caught and returns false, so the icon then shows notifications as off.
	 */
	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	public boolean isNotificationEnabled(Context context) {

		String CHECK_OP_NO_THROW = "checkOpNoThrow";
		String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

      AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
      ApplicationInfo appInfo = context.getApplicationInfo();
      String pkg = context.getApplicationContext().getPackageName();
      int uid = appInfo.uid;

      Class appOpsClass = null;
      try {
          appOpsClass = Class.forName(AppOpsManager.class.getName());
         Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
         Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);

          // For a static field Field.get ignores its argument and returns the constant's value;
          // any other outcome throws and is caught below.
          int value = (int)opPostNotificationValue.get(Integer.class);
          return ((int)checkOpNoThrowMethod.invoke(mAppOps,value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

      } catch (Exception e) {
          e.printStackTrace();
      }
      return false;
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_layout_top_left_back: // 返回键点击
			finish();
			break;
		case R.id.btn_complete: // 完成按钮点击
			// Only the storage icon gates the guide screen, and onResume sets it from the
			// WRITE_EXTERNAL_STORAGE check; the contacts and notification states are not
			// consulted.
			if (storageIcon.isSelected()) {
				Intent intent = new Intent();
				intent.setClass(this, GuideActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_open_enter,
						R.anim.activity_open_exit);

				// Stores "1" under the "HIR" key after the guide screen starts; this activity is
				// not finished, so back returns to it.
				PreferenceUtil.putString(this, "HIR", "1");
			} else {
				ToastUtils.showShort(this, "请允许存储访问");
			}
			break;
		case R.id.iv_notification: // 提醒权限
			// Icon taps only explain and offer the settings page. The notification and storage
			// dialogs get an empty body, and the contacts dialog uses the
			// has_no_permission_content text.
			showPermissionDialog(getString(R.string.notification),"");
			break;
		case R.id.iv_contacts: // 通讯录权限
			showPermissionDialog(getString(R.string.contacts),getString(R.string.has_no_permission_content));
			break;
		case R.id.iv_storage: // 存储权限
			showPermissionDialog(getString(R.string.storage),"");
			break;
		// These ids reach this listener because showPermissionDialog passes this activity to the
		// dialog as its click listener.
		case R.id.tv_cancel:
			dialog.dismiss();
			break;
		case R.id.tv_confirm:
			dialog.dismiss();
			//调用打开应用设置页面
			openAppSettings();
			break;
		case R.id.project_private: // 项目私有协议
			// Opens the agreement page with whatever value is stored under KEY_PRO_PRIVATE.
			String content = PreferenceUtil.getStringOrEmpty(this, "KEY_PRO_PRIVATE");
			AgreementActivity.start(this, getString(R.string.agreement_text3), content);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_permission);
		setupViews();
		// Runtime permission prompts exist only from API 23; on older versions the permissions are
		// granted at install.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ){
			ActivityCompat.requestPermissions(this,requiredPermissions,requestCode);
		}
	}

	/**
	 * The loop flags any denied permission. The rationale check only decides whether the loop
	 * stops early, so either way one long toast is shown.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		Log.i(tag,"requestCode"+requestCode);
		if(requestCode != this.requestCode){
			return;
		}
		boolean isShowAlert = false;
		for(int i=0; i<grantResults.length; i++){
			if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
				if(ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])){
					isShowAlert = true;
					break;
				}
				isShowAlert = true;
			}
		}
		if(isShowAlert){
			ToastUtils.showLong(this,getString(R.string.permission_denied));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The whole refresh is skipped below API 19 because isNotificationEnabled requires KitKat.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			notificationIcon.setSelected(isNotificationEnabled(this));
			//仅在4.4及以上版本做密切判断
			// Contacts
			boolean isContacts = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED;
			contactsIcon.setSelected(isContacts);
			// Storage
			boolean isStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
			storageIcon.setSelected(isStorage);
		}
	}
	
	/**
	 * Builds a new ConfirmDialog on each call and keeps it in dialog so onClick can dismiss it;
	 * the cancel and go-to-settings labels are fixed.
	 */
	private void showPermissionDialog(String title, String content){
		dialog = new ConfirmDialog(this, this);
		dialog.setTexts(title, content,"取消", "前往设置");
		dialog.show();
	}
}
