package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the old WeChat SDK's response base class (errCode 0 ok, -1 failed, -2 cancelled),
 * as handleIntent reads it from WeChat's intent.
 */
public abstract class BaseResp {
    /**
     * Only errCode is kept, while the WeChat SDK's BaseResp also has errStr, transaction and
     * openId.
     */
    public int errCode;
}
