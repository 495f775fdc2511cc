/*
 * Receives the push library's callback for alias operations and, after the superclass's default
 * handling, only logs the returned message.
 */
package com.norvizo.watchfield.receiver;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

public class JpushAliasReceiver extends JPushMessageReceiver {
    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
        Log.i("别名设置结果", jPushMessage.toString());
    }
}
