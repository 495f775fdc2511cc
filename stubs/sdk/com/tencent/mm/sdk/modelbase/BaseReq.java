package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the old WeChat SDK's request base class. WeChat is not installed here, so none
 * arrives.
 */
public abstract class BaseReq {
}
