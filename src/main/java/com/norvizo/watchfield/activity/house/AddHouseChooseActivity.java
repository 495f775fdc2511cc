/*
 * Screen that offers two ways to add a house: scanning a QR code or choosing a community from a
 * list. onCreate inflates the layout and calls initViews, which first runs initListeners to set up
 * the title bar and then binds the two option views. The scan option opens the scanner only after
 * checkStoragePermission reports the permission as granted, or after a permission result with
 * request code 800 is granted. A successful scan result (request code 3) is passed back unchanged
 * to this screen's caller, and the screen then closes.
 */
package com.norvizo.watchfield.activity.house;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.activity.MipcaCaptureActivity;
import com.norvizo.watchfield.activity.checkin.ChooseCommunityActivity;
import com.norvizo.watchfield.util.StatusBarHelper;
import com.norvizo.watchfield.util.ToastUtils;

/**
 * 添加住宅 - 选择添加新住宅方式
 */
public class AddHouseChooseActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addhouse_choose);
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // initListeners is called from here, so the title bar is ready before the option clicks
        // are bound.
        initListeners();
        findViewCompat(R.id.ll_addhouse_scan).setOnClickListener(this);
        findViewCompat(R.id.tv_addhouse_community_choose).setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        TextView tvTitle = (TextView) findViewCompat(R.id.tv_base_title);
        tvTitle.setText(R.string.title_addhouse);
        findViewCompat(R.id.ib_base_back).setOnClickListener(this);
        // A transparent title bar lets the translucent status bar from initStatusBar show through
        // behind it.
        findViewCompat(R.id.ll_base_titlebar).setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
    }

    @Override
    @SuppressLint("InlinedApi")
    protected void initStatusBar() {
        // FLAG_TRANSLUCENT_STATUS exists from KitKat onward, so older versions skip the flag but
        // still get the tint, light mode and alpha settings below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.flags = lp.flags | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(lp);

        }
        StatusBarHelper statusBarHelper = new StatusBarHelper(this);
        statusBarHelper.setStatusBarTintColor(ContextCompat.getColor(this, R.color.transparent));
        statusBarHelper.setLightMode(true);
        statusBarHelper.setAlpha(0);
    }

    private void checkCameraPermission() {
        // The scanner is opened only from onGranted; onDenied leaves the user on this screen with
        // no message.
        checkStoragePermission(new PermissionCallback() {
            @Override
            public void onGranted() {
                openCaptureActivity();
            }

            @Override
            public void onDenied() {

            }
        });
    }

    /**
     * 打开二维码扫描页面
     */
    private void openCaptureActivity() {
        Intent intent = new Intent(this, MipcaCaptureActivity.class);
        intent.putExtra("FLAG", true);
        // With CLEAR_TOP, if a scanner activity is already in the task, the activities above it
        // are cleared instead of a second copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 3 is the value that onActivityResult checks.
        startActivityForResult(intent, 3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply to request code 3 closes this screen; a cancelled scan or any
        // other request code leaves it open.
        if (requestCode == 3 && resultCode == RESULT_OK) {
            // The scanner's data Intent is forwarded as-is, so the caller receives the scan result
            // directly.
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_base_back:
                finish();
                break;
            case R.id.ll_addhouse_scan:
                checkCameraPermission();
                break;
            case R.id.tv_addhouse_community_choose:
                openActivity(ChooseCommunityActivity.class, null, true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A cancelled request gives an empty grantResults array, which takes the denied branch and
        // shows the storage-refusal toast.
        if (requestCode == 800) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // permission was granted
                openCaptureActivity();
            } else {
                // permission denied
                ToastUtils.showShort(this, getString(R.string.refuse_storage));
            }
        }
    }
}
