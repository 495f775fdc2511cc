package com.alibaba.wireless.security.open;

import android.content.Context;

import java.util.HashMap;
import java.util.UUID;

/**
 * Stand-in for Alibaba's SecurityGuard. There is no security service, so the security body data
 * (the anti-spam token) is a new random id on each call.
 */
public class SecurityGuardManager {
    private static SecurityGuardManager instance;

    private final SecurityBodyComp securityBodyComp = new SecurityBodyComp();

    public static synchronized SecurityGuardManager getInstance(Context context) {
        if (instance == null) {
            instance = new SecurityGuardManager();
        }
        return instance;
    }

    public SecurityBodyComp getSecurityBodyComp() {
        return securityBodyComp;
    }

    public static class SecurityBodyComp {

        /**
         * Every argument is ignored; the real component builds its token from them.
         */
        public String getSecurityBodyDataEx(String time, String appKey, String authCode,
                                            HashMap<String, String> extra, int flag, int env) {
            return UUID.randomUUID().toString();
        }
    }
}
