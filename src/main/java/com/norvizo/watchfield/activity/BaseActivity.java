/*
 * Base class for the app's screens: each instance registers itself with App in onCreate, keeps a
 * login-error broadcast receiver registered between onResume and onStop, and saves the App helper
 * object across state loss. It also provides shared dialogs, a one-second click throttle,
 * status-bar tinting, and a runtime permission flow. In that flow a check method stores a
 * callback, and onRequestPermissionsResult later invokes it for request code 1008. A static
 * foreground flag in AppConstants, cleared in onStop once the app leaves the foreground, lets
 * onResume attempt the version check at most once per return to the foreground.
 */
package com.norvizo.watchfield.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.auth.CheckIdentityActivity;
import com.norvizo.watchfield.activity.login.LoginActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.AppConstants;
import com.norvizo.watchfield.util.CustomDialog;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.MessageDialog;
import com.norvizo.watchfield.util.NetworkUtil;
import com.norvizo.watchfield.util.StatusBarHelper;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.LoadingDialog;

import java.util.List;

/**
 * activity基础类
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * 操作权限获取
     *
     */
    public interface PermissionCallback {
        /**
         * Called when both requested permissions are granted, or called directly when no runtime
         * request is needed.
         */
        void onGranted();

        /**
         * Called after the "enable permission" toast when either of the two results is not
         * granted.
         */
        void onDenied();
    }

    /**
     * 是否隐藏状态栏，默认为false，显示
     */
    protected boolean statusBarHidden = false;
    /**
     * 当前android版本
     */
    public final static int sdkVersion = Build.VERSION.SDK_INT;
    /**
     * Loading框
     */
    protected LoadingDialog progressDialog;

    /**
     * 进度条
     */
    protected MessageDialog loadingDialog;

    /**
     * 提示弹窗
     */
    protected CustomDialog noticeDialog;

    /**
     * Time in milliseconds of the last click that isNotFastClick accepted; starting at 0 lets the
     * first click through.
     */
    private long lastClickTime = 0;
    /**
     * Callback from the latest checkStoragePermission or checkCameraPermission call; a second call
     * made before the result arrives replaces the first.
     */
    private PermissionCallback permissionCallback;

    /**
     * Does nothing when no progress dialog was created or the activity is already finishing.
     */
    protected void dismissProgress() {
        if (progressDialog != null && !isFinishing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Each call resets the resources' configuration to Configuration defaults (font scale 1.0)
     * before returning them, so a user-chosen system font scale does not resize this app's text.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();// 设置默认
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    /**
     * 判断程序是否在前台运行
     *
     * @return true:在前台 false:不在前台
     */
    public boolean isAppForeground() {
        // Scans the running processes for one named after this package with foreground importance;
        // a null process list counts as not foreground.
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * 跳转到Activity方法
     */
    protected void openActivity(Class<? extends Activity> target) {
        openActivity(target, null, false);
    }

    /**
     * Starts target with the extras, if any are given; when isFinish is true this activity
     * finishes right after the start, so Back does not return to it.
     */
    protected void openActivity(Class<? extends Activity> target, Bundle mBundle, boolean isFinish) {
        Intent mIntent = new Intent();
        mIntent.setClass(this, target);
        if (mBundle != null) {
            mIntent.putExtras(mBundle);
        }
        startActivity(mIntent);
        if (isFinish) {
            finish();
        }
    }

    /**
     * Empty hooks for subclasses to override and call themselves; the base class never invokes
     * them.
     */
    protected void initViews() {
    }

    protected void initListeners() {
    }


    //保持登录状态
    @Override
    protected void onSaveInstanceState(Bundle paramBundle) {
        super.onSaveInstanceState(paramBundle);
        // Stores the App helper under "USERLOGIN" so that onRestoreInstanceState can hand it back
        // to App after the activity is recreated.
        paramBundle.putSerializable("USERLOGIN", App.getInstance().getHelper());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Puts the saved helper back into App, then starts the package's launch intent with
        // NEW_TASK and CLEAR_TOP, sending the user through the entry screen rather than resuming
        // here.
        AppConstants helper = (AppConstants) savedInstanceState.get("USERLOGIN");
        App.getInstance().setHelper(helper);
        Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }


    //注册登录广播关闭
    public void registerLoginReceiver() {
        // Unregisters any earlier receiver first, so repeated onResume calls never leave two
        // receivers registered.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        receiver = new LoginErrorReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_LOGIN_PASSWORD_ERROR_STRING");

        // Only senders that hold the package-scoped LOGIN_STATE permission can reach this
        // receiver; onStop unregisters it again.
        registerReceiver(receiver, intentFilter, getPackageName() + ".permission.LOGIN_STATE", null);
    }

    private LoginErrorReceiver receiver;

    /**
     * Any broadcast received here, which only this app may send, resets the session and opens the
     * login screen with LogOut set to "PASSWORD_ERROR".
     */
    class LoginErrorReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            App.getInstance().resetSession();
            Intent intent1 = new Intent();
            intent1.putExtra("LogOut", "PASSWORD_ERROR");
            intent1.setClass(BaseActivity.this.getApplication(), LoginActivity.class);
            BaseActivity.this.startActivity(intent1);
        }

    }

    /**
     * 是否为快速点击
     *
     * @return true:非快速点击
     */
    public boolean isNotFastClick() {
        long currentTime = System.currentTimeMillis();
        long timeD = currentTime - lastClickTime;
        // Clicks within 1000 ms of the last accepted one are rejected without updating
        // lastClickTime. For example, with an accepted click at t=0, a click at 600 is rejected
        // and a click at 1000 is accepted.
        if (timeD < 1000) {// 进入后1秒内禁止连续点击
            return false;
        }

        lastClickTime = currentTime;
        return true;
    }


    @SuppressLint("InlinedApi")
    protected void initStatusBar() {
        // On API 19 and later the translucent-status flag is OR-ed into the existing window flags,
        // keeping the others; the tint color is applied on every version.
        if((Build.VERSION.SDK_INT >= 19)){
            Window window = getWindow();
            WindowManager.LayoutParams localLayoutParams = window.getAttributes();
            int bits =WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            localLayoutParams.flags = (bits | localLayoutParams.flags);
            window.setAttributes(localLayoutParams);
        }
        StatusBarHelper helper = new StatusBarHelper(this) ;//解决状态栏问题
        helper.setStatusBarTintColor(ContextCompat.getColor(this, R.color.title_background));
        helper.setStatusBarTintEnabled(true) ;
    }

    protected void showNoticeDialog() {
        // A dialog that is still showing is dismissed and replaced, so only one notice dialog is
        // visible. Touching outside the dialog does not close it; commit opens
        // CheckIdentityActivity and close only dismisses.
        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.dismiss();
            noticeDialog = null;
        }
        noticeDialog = new CustomDialog(this, R.style.dialog, R.layout.id_exceptional_dialog);
        noticeDialog.show();
        noticeDialog.setCanceledOnTouchOutside(false);
        Button commit = (Button) noticeDialog.findViewById(R.id.commit);
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BaseActivity.this, CheckIdentityActivity.class));
                noticeDialog.dismiss();
            }
        });
        ImageView close = (ImageView) noticeDialog.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeDialog.dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds every screen to App's activity list, so subclasses must call super.onCreate.
        App.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Only loadingDialog and noticeDialog are dismissed here; progressDialog is dismissed
        // through dismissProgress.
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (noticeDialog != null) {
            noticeDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both check methods share request code 1008, and both require two results, each granted,
        // before onGranted runs.
        if (requestCode == 1008) {
            if (grantResults.length >= 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                if (permissionCallback != null) {
                    permissionCallback.onGranted();
                }
            } else {
                Toast.makeText(BaseActivity.this, "请开启权限后重试", Toast.LENGTH_SHORT).show();
                if (permissionCallback != null) permissionCallback.onDenied();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerLoginReceiver();
        // The placeholder status view is hidden on every version, but the translucent tinted
        // status bar is set up only from API 19.
        if (!statusBarHidden) {
            TextView status = (TextView) findViewById(R.id.id_statusbar_view);
            if (status != null) {
                if (!(sdkVersion < 19)) {
                    status.setVisibility(View.GONE);
                    //初始化状态栏
                    initStatusBar();
                } else {
                    status.setVisibility(View.GONE);
                }
            }
        }
        // The flag is set before the conditions are tested, so a failed test still uses up the
        // check. The version check then runs only if App reports not foreground, a network is
        // available and MainActivity is the top task activity.
        if (!AppConstants.foregroundHandled) {
            AppConstants.foregroundHandled = true;
            if (!App.getInstance().isForeground() && NetworkUtil.isNetworkAvailable(this) && isActivityTop(this, "com.norvizo.watchfield.activity.MainActivity")) {
                LogUtils.logDebug("BaseActivity", "MainActivity  is Fore");
                ListUtils.checkVersion(this, true);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onResume. Clearing foregroundHandled once the app is no
        // longer foreground re-arms the version check for the next onResume.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        if (!isAppForeground())
            if (AppConstants.foregroundHandled)
                AppConstants.foregroundHandled = false;
    }


    /**
     * 检查访问存储卡权限
     */
    protected void checkStoragePermission(PermissionCallback permissionCallback) {
        // Asks for CAMERA and WRITE_EXTERNAL_STORAGE. Below API 23, or when both are already held,
        // the callback runs at once, so it must not be null; otherwise the result arrives later in
        // onRequestPermissionsResult.
        this.permissionCallback = permissionCallback;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            int hasWriteContactsPermission = ContextCompat.checkSelfPermission(BaseActivity.this,
                    Manifest.permission.CAMERA);
            int hasWriteContactsPermission2 = ContextCompat.checkSelfPermission(BaseActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED || hasWriteContactsPermission2 != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(BaseActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1008);
            } else {
                this.permissionCallback.onGranted();
            }
        } else {
            this.permissionCallback.onGranted();
        }
    }

    /**
     * 检查访问摄像头权限
     */
    protected void checkCameraPermission(PermissionCallback permissionCallback) {
        // Same flow as checkStoragePermission but for CAMERA and RECORD_AUDIO, with the same
        // request code 1008 and the same stored callback.
        this.permissionCallback = permissionCallback;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            int hasWriteContactsPermission = ContextCompat.checkSelfPermission(BaseActivity.this,
                    Manifest.permission.CAMERA);
            int hasWriteContactsPermission2 = ContextCompat.checkSelfPermission(BaseActivity.this,
                    Manifest.permission.RECORD_AUDIO);
            if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED || hasWriteContactsPermission2 != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(BaseActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 1008);
            } else {
                this.permissionCallback.onGranted();
            }
        } else {
            this.permissionCallback.onGranted();
        }
    }

    /**
     * Unchecked cast: if the view has a different type, a ClassCastException is thrown where the
     * result is assigned.
     */
    public <T extends View> T findViewCompat(int resId) {
        return (T) findViewById(resId);
    }


    /**
     * Dismisses the progress dialog, then toasts the message, or the default error string when the
     * message is blank.
     */
    public void showErrorToast(final BaseActivity baseActivity, String code, String message, boolean networkError) {
        dismissProgress();
        if (!FormatUtil.isBlank(message)) {
            ToastUtils.showShort(baseActivity, message);
        } else {
            ToastUtils.showShort(baseActivity, baseActivity.getString(R.string.default_error_msg));
        }
    }


    /**
     * 判断某一个类是否位于任务栈顶部
     *
     * @param className com.norvizo.watchfield.activity.MainActivity
     */
    private boolean isActivityTop(Context context, String className) {
        // Compares the top activity of the first running task with className; a null context, an
        // empty name, an empty task list or a null top activity all return false.
        if (context == null || TextUtils.isEmpty(className))
            return false;

        ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = manager.getRunningTasks(1);

        if (!ListUtils.isEmpty(list)) {

            ComponentName cpn = list.get(0).topActivity;
            if (cpn == null)
                return false;

            if (className.equals(cpn.getClassName()))
                return true;
        }

        return false;
    }

    protected void hideKeyboard(View v) {
        // Hides the soft keyboard for the window that holds v, so v must already be attached.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
