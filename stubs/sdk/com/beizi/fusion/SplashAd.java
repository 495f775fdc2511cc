package com.beizi.fusion;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the BeiZi splash ad. There is no ad service, so loadAd always reports a failure to
 * the listener, posted on the main looper, and the splash screen goes on as it does when no ad
 * is available.
 */
public class SplashAd {
    /** The code passed to onAdFailedToLoad: no ad to fill the slot. */
    private static final int ERROR_NO_AD = 3;

    private final AdListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SplashAd(Context context, View skipView, String adSpaceId, AdListener listener, long timeout) {
        this.listener = listener;
    }

    public void loadAd(int width, int height) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(ERROR_NO_AD);
                }
            }
        });
    }

    public void show(ViewGroup container) {
    }

    public void reportNotShow() {
    }

    public void setSplashClickEyeListener(SplashClickEyeListener listener) {
    }

    public interface SplashClickEyeListener {

        void onSplashClickEyeAnimationFinish();

        void isSupportSplashClickEye(boolean support);
    }
}
