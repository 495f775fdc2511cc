package com.alibaba.verificationsdk.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Alibaba slider captcha. There is no captcha service, so the slider passes at
 * once: no screen opens, and the callback gets result 1 with a new session id under "sessionID",
 * posted on the main looper.
 */
public class VerifyActivity {

    /**
     * activity, type, authCode and extra are ignored; the real call uses them to open the captcha.
     */
    public static void startSimpleVerifyUI(Activity activity, VerifyType type, String authCode, String extra,
                                           final IActivityCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new HashMap<String, String>();
                result.put("sessionID", UUID.randomUUID().toString());
                callback.onResult(1, result);
            }
        });
    }
}
