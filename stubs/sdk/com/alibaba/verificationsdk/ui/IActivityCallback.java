package com.alibaba.verificationsdk.ui;

import java.util.Map;

/**
 * Stand-in for the Alibaba captcha's result callback. onResult gets 1 on success, with the
 * session id under "sessionID".
 */
public interface IActivityCallback {

    void onNotifyBackPressed();

    void onResult(int code, Map<String, String> result);
}
