/*
 * Privacy settings screen that shows which runtime permissions are granted and sends the user to
 * the system app-details page to change them. initViews, called from onCreate after the layout is
 * set, wires the rows and caches five state icons. onResume refreshes each icon from
 * ContextCompat.checkSelfPermission, so the view is current after the user returns from system
 * settings. Tapping a permission row opens a ConfirmDialog whose buttons report back to this same
 * onClick, where confirm dismisses it and launches the settings page; the account row opens
 * UnRegistActivity.
 */
package com.norvizo.watchfield.activity.setting;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvizo.watchfield.view.dialog.ConfirmDialog;

import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.util.ToastUtils;

/**
 * 访问权限设置
 *
 */
public class AccessPermissionActivity extends BaseActivity implements OnClickListener {
    /**
     * A new dialog is created on each showPermissionDialog call, and the tv_cancel and tv_confirm
     * branches dismiss the one shown last.
     */
    private ConfirmDialog permissionDialog;
    private ImageView readSmsIcon;
    private ImageView cameraIcon;
    private ImageView storageIcon;
    private ImageView micIcon;
    private ImageView fileIcon;


    /**
     * Returns true only when the permission is granted right now, so a denied permission and one
     * never requested both give false.
     */
    private boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void showPermissionDialog() {
        // The activity is passed as the click listener, so the dialog's buttons arrive in onClick
        // as R.id.tv_cancel and R.id.tv_confirm.
        permissionDialog = new ConfirmDialog(this, this);
        permissionDialog.setTexts("请在设置系统中打开/关闭权限", "", "取消", "前往设置");
        permissionDialog.show();
    }

    private void startAppSettings() {
        try {
            // ACTION_APPLICATION_DETAILS_SETTINGS with a "package:" URI opens this app's own
            // details page in system settings.
            Intent localIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            localIntent.setData(Uri.parse("package:" + getPackageName()));
            this.startActivity(localIntent);
            Log.e("cannan", " startAppSettings ");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("cannan", "class not find ");
            ToastUtils.showShort(this, "请打开设置页进入应用管理");
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        initListeners();
        findViewCompat(R.id.rl_per_item_contacts).setOnClickListener(this);
        findViewCompat(R.id.rl_per_item_sms).setOnClickListener(this);
        findViewCompat(R.id.rl_per_item_phone).setOnClickListener(this);
        findViewCompat(R.id.rl_per_camera).setOnClickListener(this);
        findViewCompat(R.id.rl_per_item_storage).setOnClickListener(this);
        findViewCompat(R.id.rlCancellationOfAccount).setOnClickListener(this);

        // The icons are cached here for onResume, which relies on initViews having already run in
        // onCreate.
        readSmsIcon = (ImageView) findViewCompat(R.id.permission_read_sms_state);
        cameraIcon = (ImageView) findViewCompat(R.id.permission_camera_sms_state);
        storageIcon = (ImageView) findViewCompat(R.id.permission_storage_sms_state);
        micIcon = (ImageView) findViewCompat(R.id.permission_record_sms_state);
        fileIcon = (ImageView) findViewCompat(R.id.permission_file_sms_state);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        TextView title_text = (TextView) findViewCompat(R.id.title_text);
        title_text.setText("隐私设置");
        findViewCompat(R.id.iv_back).setOnClickListener(this);
    }


    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Each permission row leads to the same dialog, and no permission is requested from
            // this screen; the user is only redirected to system settings.
            case R.id.rl_per_item_sms:
                showPermissionDialog();
                break;
            case R.id.rl_per_camera:
                showPermissionDialog();
                break;
            case R.id.rl_per_item_contacts:
                showPermissionDialog();
                break;
            case R.id.rl_per_item_storage:
                showPermissionDialog();
                break;
            case R.id.rl_per_item_phone:
                showPermissionDialog();
                break;

            case R.id.tv_cancel://取消按钮
                permissionDialog.dismiss();
                break;
            case R.id.tv_confirm://去设置
                permissionDialog.dismiss();
                startAppSettings();
                break;
            case R.id.rlCancellationOfAccount:
                Intent intent = new Intent(this, UnRegistActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_access_permission);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setSelected switches the icon's state drawable, so a granted permission shows as
        // selected. This runs in every onResume so the icons change as soon as the user comes back
        // from settings.
        readSmsIcon.setSelected(hasPermission(Manifest.permission.READ_SMS));
        cameraIcon.setSelected(hasPermission(Manifest.permission.CAMERA));
        //Storage icon
        storageIcon.setSelected(hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        micIcon.setSelected(hasPermission(Manifest.permission.RECORD_AUDIO));
        // This icon reads the same permission as storageIcon above, so the two icons change
        // together.
        fileIcon.setSelected(hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }


}
