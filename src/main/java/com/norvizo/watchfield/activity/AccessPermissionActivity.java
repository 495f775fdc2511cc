/*
 * Permission screen with four switches for notifications, location, contacts and camera. On every
 * resume, and after each runtime-permission reply, updatePermissionState reads each app-op code
 * through AccountHelper.checkOp and redraws the switches. Tapping a switch either shows a dialog
 * that leads to the app's system settings page or, for location, contacts and camera, asks for the
 * runtime permission. onRequestPermissionsResult routes each reply back into the same refresh.
 * cancelAction leaves to the main or login screen, depending on how this screen was opened.
 */
package com.norvizo.watchfield.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.watchfield.R;
import com.norvizo.watchfield.util.AccountHelper;
import com.norvizo.watchfield.util.LogUtil;
import com.norvizo.watchfield.util.PermissionChecker;
import com.norvizo.watchfield.util.PrefsUtil;

/**
 * 授权页面
 */
public class AccessPermissionActivity extends BaseActivity {

    private ImageView noticeView;
    private ImageView addressView;
    private ImageView contactView;
    private ImageView photoView;

    /**
     * Set from the LOGINFLAG extra, which LoaddingActivity.onLoginSuccess puts as true when it
     * opens this screen after an automatic login.
     */
    private boolean loginFlag = false;//是否登录进来
    private PermissionChecker permissionChecker;

    /**
     * Op codes returned by checkOp, where 0 is drawn as granted. They start at 1 so that a tap
     * before the first refresh takes the settings-dialog branch.
     */
    private int noticePermission = 1;
    private int addressPermission = 1;
    private int contactPermission = 1;
    private int photoPermission =1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_access_permission);
        loginFlag = getIntent().getBooleanExtra("LOGINFLAG",false);
        // Stores kPS as false. GuideActivity and LoaddingActivity read kPS with a default of true
        // to decide whether to route here, so after the first visit they skip this screen.
        PrefsUtil.savePref(AccessPermissionActivity.this, "kPS", false);
        permissionChecker = new PermissionChecker(AccessPermissionActivity.this);

        // Must run after setContentView, because init looks up the switch views in that layout.
        init();
    }

    @Override
    protected void init() {
        super.init();
        initTitleLayout();

        noticeView = (ImageView) getView(R.id.permission_notice_iv);
        addressView = (ImageView) getView(R.id.permission_address_iv);
        contactView = (ImageView) getView(R.id.permission_contact_iv);
        photoView = (ImageView) getView(R.id.permission_photo_iv);

    }

    @Override
    protected void initTitleLayout() {
        super.initTitleLayout();

        ((TextView)getView(R.id.tv_top_title)).setText("权限");
        // Hides the top-right info button in the shared title bar.
        getView(R.id.btn_top_info).setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume picks up changes the user made in system settings after
        // returning from openAppSettings.
        updatePermissionState();
    }

    private void updatePermissionState(){
        try {
            // Each call can throw; any fields assigned before a failure keep their new values, and
            // the rest keep their old ones.
            noticePermission = AccountHelper.checkOp(
                    AccessPermissionActivity.this, "OP_POST_NOTIFICATION");
            addressPermission = AccountHelper.checkOp(
                    AccessPermissionActivity.this, "OP_COARSE_LOCATION");
            contactPermission = AccountHelper.checkOp(
                    AccessPermissionActivity.this, "OP_READ_CONTACTS");
            photoPermission = AccountHelper.checkOp(
                    AccessPermissionActivity.this, "OP_CAMERA");

            // A code of 0 shows the switch as selected and disables it, so a granted switch no
            // longer reacts to taps. Any other code leaves it unselected and tappable.
            noticeView.setSelected((noticePermission == 0));
            noticeView.setEnabled(!(noticePermission == 0));

            addressView.setSelected((addressPermission == 0));
            addressView.setEnabled(!(addressPermission == 0));

            contactView.setSelected((contactPermission == 0));
            contactView.setEnabled(!(contactPermission == 0));

            photoView.setSelected((photoPermission == 0));
            photoView.setEnabled(!(photoPermission == 0));

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error err){
            err.printStackTrace();
        }
    }

    /**
     * The notification switch always goes to the settings dialog. The other three go to the dialog
     * when their code is 1 and ask for the runtime permission for any other non-zero code.
     */
    public void permissionSwitchAction(View view){
        switch (view.getId()){
            case R.id.permission_notice_iv:
                showPermissionDialog(getResources().getString(R.string.permission_notice_alert));
                break;
            case R.id.permission_address_iv:
                if (addressPermission == 1){
                    showPermissionDialog(getResources().getString(R.string.permission_address_alert));
                }else {
                    requestLocationPermission();
                }

                break;
            case R.id.permission_contact_iv:
                if (contactPermission == 1){
                    showPermissionDialog(getResources().getString(R.string.permission_contact_alert));
                }else {
                    requestContactsPermission();
                }
                break;
            case R.id.permission_photo_iv:
                if (photoPermission == 1){
                    showPermissionDialog(getResources().getString(R.string.permission_photo_alert));
                }else {
                    requestCameraPermission();
                }
                break;
        }
    }


    /**
     * Shows a "Notice" dialog with the given message. "Go to settings" opens the app settings, and
     * "Cancel" only closes the dialog.
     */
    private void showPermissionDialog(String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(message);
        //添加选择按钮并注册监听
        builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        //创建并显示
        builder.show();
    }

    //管理去设置
    private void openAppSettings() {
        // Opens the system details page for this package, where the user can change the
        // permissions by hand.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }
    /**
     检测定位权限状态
     */

    private void requestLocationPermission() {

        // Below API 23 there are no runtime permissions, and when the permission is already held a
        // request would change nothing, so both cases fall back to the settings dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            System.out.println("Build.VERSION.SDK_INT "+Build.VERSION.SDK_INT);
            if (permissionChecker.lacksPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                System.out.println("lacksPermissions");
                // Request code 801 is handled in onRequestPermissionsResult by refreshing the
                // switches.
                ActivityCompat.requestPermissions(AccessPermissionActivity.this,new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},801);
            }else {
                showPermissionDialog(getResources().getString(R.string.permission_address_alert));
            }
        } else {
            showPermissionDialog(getResources().getString(R.string.permission_address_alert));
        }
    }
    /**
     检测联系人权限状态
     */

    private void requestContactsPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissionChecker.lacksPermission(Manifest.permission.READ_CONTACTS)) {
                // Uses the same code, 801, as the location request, so both replies go through the
                // same branch.
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_CONTACTS},801);
            }else {
                showPermissionDialog(getResources().getString(R.string.permission_contact_alert));
            }
        } else {
            showPermissionDialog(getResources().getString(R.string.permission_contact_alert));
        }
    }

    /**
     检测照相机权限状态
     */
    private void requestCameraPermission() {
        // Asks only when the API level is at least 23 and the camera is missing, using code 800.
        // Both other branches just redraw the switches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && permissionChecker.lacksPermission(Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA},800);

        } else if(!permissionChecker.isGranted()){
            updatePermissionState();
        } else {
            updatePermissionState();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every branch ends in updatePermissionState. For 800 the granted and denied paths differ
        // only in the log text.
        switch (requestCode) {
            case 800:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LogUtil.log("onRequestPermissionsResult","PERMISSION_GRANTED");
                    updatePermissionState();
                }else {
                    LogUtil.log("onRequestPermissionsResult","PERMISSION");
                    updatePermissionState();
                }
                break;
            case 801:
            case 802:
                LogUtil.log("onRequestPermissionsResult","PERMISSION");
                updatePermissionState();
                break;
        }
    }

    public void cancelAction(View v){
        // After a login it opens MainActivity with MAINACTIVITY set to LOGINACTIVITY; otherwise it
        // opens LoginActivity with no extras.
        if (loginFlag){
            Bundle bundle = new Bundle();
            bundle.putString("MAINACTIVITY","LOGINACTIVITY");
            gotoActivity(MainActivity.class,bundle,true);
        } else {
            gotoActivity(LoginActivity.class,null,true);
        }
    }

}
