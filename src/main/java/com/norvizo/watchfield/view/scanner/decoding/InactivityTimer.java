/*
 * Closes an activity after five minutes without a call to onActivity. The constructor starts the
 * countdown, each onActivity restarts it from zero, and shutdown cancels it. It runs on the main
 * looper, so finish is called on the UI thread.
 */
package com.norvizo.watchfield.view.scanner.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 扫码页面5分钟无操作（没有扫到内容）后自动关闭
 */
public final class InactivityTimer {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finishTask;

    public InactivityTimer(final Activity activity) {
        finishTask = new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        };
        onActivity();
    }

    public void onActivity() {
        // Removing first ensures at most one finish is pending.
        handler.removeCallbacks(finishTask);
        handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
    }

    public void shutdown() {
        handler.removeCallbacks(finishTask);
    }
}
