/*
 * Reacts to connection broadcasts for the long-lived client connection. A disconnect broadcast
 * starts ServiceNettyOffLine, and a connect broadcast stops it and turns off App.logEnabled. The
 * connectivity action only reads the active network info.
 */
package com.norvizo.watchfield.netty;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.LogUtils;

public class NetInfoStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception is printed and the broadcast is otherwise ignored.
        try {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            }

            if ("netty.disconnect".equals(action)) {
                LogUtils.logError("NetInfoStateReceiver", "netty掉线收到广播");
                App.getInstance().startService(new Intent(context, ServiceNettyOffLine.class));
            }
            if ("netty.connect".equals(action)) {
                Intent intentNetty = new Intent();
                intentNetty.setClass(App.getInstance(), ServiceNettyOffLine.class);
                App.getInstance().stopService(intentNetty);
                App.logEnabled = false;
                // debugMode works as a first-connect flag: the external system-setting service is
                // started only while the flag is set. Clearing the flag keeps later connects from
                // starting it again.
                if (App.debugMode) {
                    LogUtils.logError("NetInfoStateReceiver", "netty第一次连接启动系统设置服务");
                    Intent systemSettingIntent = new Intent();
                    systemSettingIntent.setAction("system.setup.synchronization");
                    systemSettingIntent.setComponent(new ComponentName("com.norvizo.systemsetting", "com.norvizo.systemsetting.sevice.ServiceSystemSetting"));
                    App.getInstance().startService(systemSettingIntent);
                    App.debugMode = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
