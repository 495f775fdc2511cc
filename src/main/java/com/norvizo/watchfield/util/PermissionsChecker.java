package com.norvizo.watchfield.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.support.v4.content.ContextCompat;

public class PermissionsChecker {
    private final Context context;

    public PermissionsChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    public static boolean isMeizu() {
        if (Build.BRAND.contains("Meizu")) {
            return true;
        } else {
            return false;
        }
    }

    public boolean lacksPermissions(String... permissions) {
        LogUtils.logDebug("PermissionsChecker", "lacksPermissions");
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                return true;
            }
        }
        return false;
    }

    // 判断是否缺少权限
    private boolean lacksPermission(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;
    }

    public boolean canUseCamera() {
        boolean canUse = false;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
            canUse = true;
        } catch (Exception e) {
            canUse = false;
        } finally {
            try {
                if (mCamera != null) {
                    mCamera.release();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            LogUtils.logDebug("PermissionsChecker", "getCameraPermission  " + canUse);
        }
        return canUse;
    }
}
