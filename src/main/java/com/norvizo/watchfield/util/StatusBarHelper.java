/*
 * Colours the system bars of one activity's window. The status-bar colour, its alpha and an on/off
 * tint switch are held here, and every setter that changes them re-applies the result through
 * applyStatusBarColor. The navigation-bar colour and light status-bar icons are set straight on
 * the window, and setTopPadding shifts the content root down. Below API 21 the status-bar setters
 * only store state, and below 23 light mode does nothing.
 */
package com.norvizo.watchfield.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏、导航栏颜色设置（API 21 以上生效）
 */
public class StatusBarHelper {

    private Activity activity;
    /**
     * Starts transparent, so calling setAlpha before any colour is set keeps black channels:
     * setAlpha(128) gives ARGB 128, 0, 0, 0.
     */
    private int statusBarColor = Color.TRANSPARENT;
    /**
     * When false the window gets a transparent status bar, but statusBarColor is kept, so enabling
     * the tint again restores it.
     */
    private boolean tintEnabled = true;

    public StatusBarHelper(Activity activity) {
        this.activity = activity;
    }

    public void setStatusBarTintColor(int color) {
        statusBarColor = color;
        applyStatusBarColor();
    }

    public void setStatusBarTintResource(int res) {
        // A resource id of 0 is ignored, and the current colour stays.
        if (res != 0) {
            setStatusBarTintColor(ContextCompat.getColor(activity, res));
        }
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        tintEnabled = enabled;
        applyStatusBarColor();
    }

    /**
     * 状态栏颜色的透明度，0 为全透明，255 为不透明
     */
    public void setAlpha(int alpha) {
        // Only the alpha channel is replaced, and red, green and blue come from the current
        // colour, so call this after setting the colour.
        statusBarColor = Color.argb(alpha, Color.red(statusBarColor), Color.green(statusBarColor), Color.blue(statusBarColor));
        applyStatusBarColor();
    }

    public void setNavigationBarTintColor(int color) {
        if (Build.VERSION.SDK_INT >= 21) {
            activity.getWindow().setNavigationBarColor(color);
        }
    }

    /**
     * 亮色状态栏（深色图标文字）
     */
    public void setLightMode(boolean light) {
        if (Build.VERSION.SDK_INT >= 23) {
            View decorView = activity.getWindow().getDecorView();
            int flags = decorView.getSystemUiVisibility();
            if (light) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(flags);
        }
    }

    /**
     * 设置内容布局的上边距
     */
    public void setTopPadding(int padding) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Nothing happens before a layout is set, while the content frame has no child.
        if (content != null && content.getChildCount() > 0) {
            View root = content.getChildAt(0);
            root.setPadding(root.getPaddingLeft(), padding, root.getPaddingRight(), root.getPaddingBottom());
        }
    }

    private void applyStatusBarColor() {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            // The window draws a status-bar colour only when it draws the system bar backgrounds
            // itself, so the flag is added on every apply.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(tintEnabled ? statusBarColor : Color.TRANSPARENT);
        }
    }
}
