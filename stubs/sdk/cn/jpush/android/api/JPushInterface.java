package cn.jpush.android.api;

import android.content.Context;
import android.provider.Settings;

/**
 * Stand-in for the JPush client. There is no push service, so init does nothing; the
 * registration id is the device's ANDROID_ID ("" when the device has none).
 */
public class JPushInterface {

    public static void init(Context context) {
    }

    public static String getRegistrationID(Context context) {
        // JPush's real id comes from its server at registration.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
