/*
 * Forwards push notifications to ServiceNetty. On a NOTIFICATION_RECEIVED broadcast it parses the
 * push extra as JSON, pulls out its data string and starts the same intent, now aimed at
 * ServiceNetty, with that string as push_data. Other actions are only logged.
 */
package com.norvizo.watchfield.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.netty.ServiceNetty;
import com.norvizo.watchfield.util.LogUtils;

import org.json.JSONObject;

public class JpushRegisterReceiver extends BroadcastReceiver {

    private String tag = JpushRegisterReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i("Jpush_cannan", "action " + action);
        String extra = intent.getExtras().getString("cn.jpush.android.EXTRA");
        try {
            if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(action)) {
                JSONObject jsonObject = new JSONObject(extra);
                String data = jsonObject.getString("data");
                Log.i(tag, data);
                // The incoming intent is reused, so ServiceNetty also receives the original action
                // and push extras alongside push_data.
                intent.setClass(context, ServiceNetty.class);
                intent.putExtra("push_data", data);
                if (App.getInstance().loggedIn) {
                    context.startService(intent);
                } else {
                    LogUtils.logDebug(tag, "未登录 丢弃推送消息");
                }
            }
        } catch (Exception e) {
            // A non-JSON extra, or one without a data key, lands here and the notification is
            // dropped.
            e.printStackTrace();
            Log.i(tag, extra + "json error!");
        }
    }
}
