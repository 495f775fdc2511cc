package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat open SDK's API handle. WeChat is not installed here.
 */
public interface IWXAPI {

    /**
     * Only these two methods exist here, while the WeChat open SDK's IWXAPI also declares
     * registerApp and handleIntent, among others.
     */
    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);
}
