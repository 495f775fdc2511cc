/*
 * Global guard against repeated clicks: one static timestamp, shared by every caller, with
 * isFastClick synchronized on the class.
 */
package com.norvizo.watchfield.util;

public class ClickUtil {

    private static long lastClickTime;

    /**
     * 是否为快速重复点击（两次点击间隔小于1秒）
     */
    public static synchronized boolean isFastClick() {
        long time = System.currentTimeMillis();
        // A rejected click does not move lastClickTime, so the one-second window counts from the
        // last accepted click: clicks at 0, 600 and 1100 ms give false, true, false.
        if (time - lastClickTime < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
