package com.beizi.fusion;

import android.view.View;

/**
 * Stand-in for the BeiZi native ad listener. The stand-in NativeAd only ever calls onAdFailed.
 */
public interface NativeAdListener {

    void onAdShown();

    void onAdClosed(View view);

    void onAdFailed(int errorCode);

    void onAdLoaded(View adView);

    void onAdClick();

    void onAdClosed();
}
