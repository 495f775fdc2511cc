package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the old WeChat SDK's response base class (errCode 0 ok, -1 failed, -2 cancelled).
 * WeChat is not installed here, so none arrives.
 */
public abstract class BaseResp {
    public int errCode;
}
