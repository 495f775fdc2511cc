package com.tencent.mm.opensdk.modelbiz;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat open SDK's "launch mini program" request. WeChat is not installed here,
 * so the request is never sent.
 */
public class WXLaunchMiniProgram {

    public static class Req extends BaseReq {
        public String userName;
        /**
         * There is no path field, unlike the WeChat open SDK's Req, which also takes the mini
         * program page to open.
         */
        public int miniprogramType;
    }
}
