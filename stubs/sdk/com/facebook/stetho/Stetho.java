package com.facebook.stetho;

import android.content.Context;

/**
 * Stand-in for Stetho, the debug bridge. No debugger is served here, so init does nothing.
 */
public class Stetho {

    public static void initializeWithDefaults(Context context) {
    }
}
