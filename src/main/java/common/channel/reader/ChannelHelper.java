/*
 * Reads the app's channel name from a meta-data entry in its own manifest. Any non-string value is
 * turned into text. No meta-data, no entry, or a failed package lookup gives an empty string.
 */
package common.channel.reader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 读取渠道号：清单 meta-data "UMENG_CHANNEL"，没有时为 ""
 */
public class ChannelHelper {

    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
                // String.valueOf covers values the manifest stores as numbers or booleans, so 1001
                // becomes "1001".
                return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}
