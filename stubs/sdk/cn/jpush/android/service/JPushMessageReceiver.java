package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushMessage;

/**
 * Stand-in for JPush's message receiver. There is no push service; an alias operation's result
 * arrives as the broadcast JPush would send (action cn.jpush.android.intent.RECEIVE_MESSAGE with
 * extras "alias", "sequence" and "errorCode"; a run sends it itself) and is handed to
 * onAliasOperatorResult.
 */
public class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only alias results are dispatched; JPush's receiver also reports messages,
        // notifications, registration and tag results.
        if ("cn.jpush.android.intent.RECEIVE_MESSAGE".equals(intent.getAction()) && intent.hasExtra("alias")) {
            onAliasOperatorResult(context, new JPushMessage(intent.getStringExtra("alias"),
                    intent.getIntExtra("sequence", 0), intent.getIntExtra("errorCode", 0)));
        }
    }

    public void onAliasOperatorResult(Context context, JPushMessage message) {
    }
}
