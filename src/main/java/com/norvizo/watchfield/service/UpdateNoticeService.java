/*
 * Fetches the latest platform notices when the service starts, saves them locally and tells the
 * main screen, then stops itself. onStartCommand passes 5601, -5601 and a lazily created
 * NoticeHandler to LookdoorApi.getLastPlatformNotices. The reply arrives as a Message: its what
 * value, the "code" entry in its data bundle and its obj list decide what the handler does. A
 * non-empty list under code "200" is saved through PublicNoticeCache, and an
 * ACTION_PUBLIC_MESSAGE_STRING_MAIN broadcast follows. The handler holds the service only weakly,
 * so a reply that arrives after the service has been collected is ignored.
 */
package com.norvizo.watchfield.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import app.cache.PublicNoticeCache;

import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.LookdoorApi;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 拉取平台公告并保存到本地，完成后通知主界面
 */
public class UpdateNoticeService extends Service {

    /**
     * Holding the service through a WeakReference means a queued reply does not keep the service
     * reachable, and handleMessage does nothing once it is gone.
     */
    static class NoticeHandler extends Handler {

        private WeakReference<UpdateNoticeService> serviceRef;

        public NoticeHandler(UpdateNoticeService service) {
            this.serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UpdateNoticeService service = serviceRef.get();
            if (service != null) {
                switch (msg.what) {
                    case 5601:
                        // The reply bundle must carry a "code" entry. Its string form is compared,
                        // so either the Integer 200 or the String "200" passes.
                        if (msg.getData().get("code").toString().equals("200")) {
                            if (msg.obj != null) {
                                List list = (List) msg.obj;
                                if (!ListUtils.isEmpty(list)) {
                                    // 公共通知数据保存到本地
                                    PublicNoticeCache publicNoticeCache = new PublicNoticeCache(App.getInstance());
                                    // Runs on the handler's thread before the broadcast, so
                                    // receivers of the broadcast read the list that was just
                                    // saved.
                                    publicNoticeCache.saveAll(list, false);
                                    // 发送广播
                                    Intent intent = new Intent();
                                    intent.setAction("ACTION_PUBLIC_MESSAGE_STRING_MAIN");
                                    App.getAppContext().sendBroadcast(intent);
                                }
                            }
                            // In this branch only a "200" reply stops the service. A 5601 reply
                            // with any other code leaves it running.
                            service.stopSelf();
                        }
                        break;
                    // Any other what value, such as the -5601 passed at start, stops the service
                    // without saving anything or sending a broadcast.
                    default:
                        service.stopSelf();
                }
            }
        }
    }

    private Handler handler;

    /**
     * Creates the handler once and reuses it, so repeated start commands deliver their replies to
     * the same NoticeHandler.
     */
    public Handler getHandler() {
        if (handler == null) {
            handler = new NoticeHandler(this);
        }
        return handler;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command triggers a fresh fetch, even while an earlier fetch is still
        // pending.
        LookdoorApi.getLastPlatformNotices(5601, -5601, getHandler());
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
