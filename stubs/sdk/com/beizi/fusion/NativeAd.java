package com.beizi.fusion;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the BeiZi native ad. There is no ad service, so loadAd always reports a failure to
 * the listener, posted on the main looper; destroy drops a failure not yet delivered.
 */
public class NativeAd {
    /** The code passed to onAdFailed: no ad to fill the slot. */
    private static final int ERROR_NO_AD = 3;

    private final NativeAdListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable failure = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onAdFailed(ERROR_NO_AD);
            }
        }
    };

    public NativeAd(Context context, String adSpaceId, NativeAdListener listener, long timeout, int adCount) {
        this.listener = listener;
    }

    public void loadAd(float width, float height) {
        handler.post(failure);
    }

    public void resume() {
    }

    public void destroy() {
        handler.removeCallbacks(failure);
    }
}
