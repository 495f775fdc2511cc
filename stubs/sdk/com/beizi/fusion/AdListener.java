package com.beizi.fusion;

/**
 * Stand-in for the BeiZi splash ad listener. The stand-in SplashAd only ever calls
 * onAdFailedToLoad.
 */
public interface AdListener {

    void onAdFailedToLoad(int errorCode);

    void onAdClosed();

    void onAdClicked();

    void onAdTick(long millisUntilFinished);

    void onAdShown();

    void onAdLoaded();
}
