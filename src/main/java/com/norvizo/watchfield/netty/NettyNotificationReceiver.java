/*
 * Handles clicks on and deletion of connection notifications, and holds two handlers that pass
 * notice requests back and forth. listHandler saves a fetched batch of system notices (what 107)
 * or public notices (what 108) and asks the server to delete the saved ids. actionHandler then
 * either fetches another batch of 20 into listHandler or, to end the cycle, broadcasts
 * ACTION_MESSAGE_STRING_MAIN. onReceive cancels the notification whose id is the "type" extra and
 * opens MainActivity when the notification is clicked.
 */
package com.norvizo.watchfield.netty;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import app.cache.NoticeDao;
import app.cache.PublicNoticeCache;

import com.norvizo.drarivik.netty.NettyObject;
import com.norvizo.watchfield.activity.MainActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.LookdoorApi;

import java.util.List;

public class NettyNotificationReceiver extends BroadcastReceiver {

    //推送消息列表获取
    private Handler listHandler = new Handler() {

        // Handles only what 107 and 108; replies with any other code, or with a non-200 status,
        // are ignored.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 107:
                    String codeSys = msg.getData().get("code").toString();
                    if (codeSys.equals("200")) {
                        if (msg.obj != null) {
                            NoticeDao dao = new NoticeDao(App.getInstance());
                            // Returns the ids of the saved notices. A null result means nothing is
                            // sent for deletion, and the cycle stops here.
                            List<String> messageIdList = dao.saveNotices((List) msg.obj, 0);
                            if (messageIdList != null) {
                                // Passes actionHandler, which answers under the same code 107 with
                                // its system-notice branch.
                                LookdoorApi.deleteNoticeMsg(107, 107, messageIdList, actionHandler);
                            }
                        }
                    }
                    break;
                case 108:
                    String codePush = msg.getData().get("code").toString();
                    if (codePush.equals("200")) {
                        if (msg.obj != null) {
                            PublicNoticeCache dao = new PublicNoticeCache(App.getInstance());
                            List<String> idList = dao.saveAll((List) msg.obj, true);
                            if (idList != null) {
                                LookdoorApi.deleteNoticeMsg(108, 108, idList, actionHandler);
                            }
                        }
                    }
                    break;
            }
        }
    };

    // 删除消息的回调处理器
    private Handler actionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 107:
                    String code = msg.getData().get("code").toString();
                    if (code.equals("200")) {
                        if (msg.obj != null) {
                            Object obj = msg.obj;
                            // If the deletion reply is the string "1", another 20 notices are
                            // requested into listHandler and the save-and-delete cycle repeats.
                            // Any other value ends the cycle.
                            if (obj.equals("1")) {
                                LookdoorApi.getSysNoticeList(107, -1, 20,
                                        listHandler);
                            } else {
                                Intent intent = new Intent();
                                // Tells other parts of the app that the stored messages have
                                // changed.
                                intent.setAction("ACTION_MESSAGE_STRING_MAIN");
                                App.getAppContext().sendBroadcast(intent);
                            }
                        }
                    }
                    break;
                case 108:
                    String codePublic = msg.getData().get("code").toString();
                    if (codePublic.equals("200")) {
                        if (msg.obj != null) {
                            Object obj = msg.obj;
                            if (obj.equals("1")) {
                                LookdoorApi.getNoticeList(108, -1, 20,
                                        listHandler);
                            } else {
                                Intent intent = new Intent();
                                intent.setAction("ACTION_MESSAGE_STRING_MAIN");
                                App.getAppContext().sendBroadcast(intent);
                            }
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The notification id travels in the "type" extra. The default -1 means there is nothing
        // to cancel.
        int type = intent.getIntExtra("type", -1);
        NettyObject nettyobj = (NettyObject) intent.getSerializableExtra("nettyobj");
        //收到消息
        if (type != -1) {
            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            //关闭通知
            mNotificationManager.cancel(type);
        }
        // 点击通知
        if ("netty_notification_click".equals(action) && nettyobj != null) {
            Intent mainIntent = new Intent(context.getApplicationContext(), MainActivity.class);
            // NEW_TASK is needed because a receiver's context is not an Activity.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mainIntent);
        }
        // 删除通知
        "netty_notification_delete".equals(action);
    }
}
