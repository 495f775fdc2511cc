package com.norvizo.watchfield.util;

import android.util.Log;

public class LogUtils {
    private static boolean logEnabled = true;

    public static void logInfo(String tag, String message){
        if(logEnabled){
            Log.i(tag, message+"");
        }
    }

    public static void logError(String tag, String message){
        if(logEnabled){
            Log.e(tag, message+"");
        }
    }

    public static void logDebug(String tag, String message){
        if(logEnabled){
            Log.i(tag, message+"");
        }
    }
}
