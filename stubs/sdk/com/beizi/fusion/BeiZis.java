package com.beizi.fusion;

import android.content.Context;

/**
 * Stand-in for the BeiZi ad SDK's entry point. There is no ad service here, so init does nothing.
 */
public class BeiZis {

    public static void init(Context context, String appId) {
    }
}
