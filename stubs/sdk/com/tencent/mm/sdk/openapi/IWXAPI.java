package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/**
 * Stand-in for the old WeChat SDK's API handle. WeChat is not installed here.
 */
public interface IWXAPI {

    /**
     * Only handleIntent exists here, while the WeChat SDK's IWXAPI also declares registerApp,
     * sendReq and isWXAppInstalled.
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
