/*
 * Page-visit hooks whose bodies are empty, so calling them changes nothing.
 */
package analytics.page.tracking;

import android.content.Context;

/**
 * 页面统计（未接入统计 SDK，不做任何事）
 */
public class PageTracker {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
