package com.tencent.mm.opensdk.modelbase;

/**
 * Stand-in for the WeChat open SDK's request base class. WeChat is not installed here, so no
 * request is ever sent.
 */
public abstract class BaseReq {
}
