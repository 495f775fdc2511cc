/*
 * Requests door access entries from the server, starting from the latest insert date held in
 * DoorInfoCache, and stores the result in that cache. onStartCommand reads the date and sends the
 * request with code 5601. DoorInfoHandler saves a non-empty result or clears the cache on code
 * 1117, and in both cases broadcasts ACTION_DOOR_INFO_STRING.
 */
package com.norvizo.watchfield.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import app.cache.DoorInfoCache;

import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.LookdoorApi;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

public class UpdateDoorService extends Service {
    private Handler handler;


    public Handler getHandler() {
        if (handler == null) {
            handler = new DoorInfoHandler(this);
        }
        return handler;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DoorInfoCache doorInfoCache = new DoorInfoCache(App.getInstance());
        Date minDate = doorInfoCache.getLatestInsertDate();
        if (minDate == null) {
            // With an empty cache, the request uses the start of the epoch instead of null.
            minDate = new Date(0);
        }
        // 5601 is the what value DoorInfoHandler handles for the reply.
        LookdoorApi.getEquipAccessList(5601, -5601, minDate, getHandler());
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    static class DoorInfoHandler extends Handler {

        /**
         * A weak reference keeps a pending reply from holding a destroyed service alive; a reply
         * arriving after collection is ignored.
         */
        private WeakReference<UpdateDoorService> serviceRef;

        public DoorInfoHandler(UpdateDoorService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Service service = serviceRef.get();
            if (service != null) {
                switch (msg.what) {
                    case 5601:
                        String code = msg.getData().get("code").toString();
                        // A 200 reply stops the service whether or not the list was empty or null;
                        // an empty list leaves the cache unchanged and sends no broadcast.
                        if (code.equals("200")) {
                            if (msg.obj != null) {
                                List itemList = (List) msg.obj;
                                if (!ListUtils.isEmpty(itemList)) {
                                    DoorInfoCache doorInfoCache = new DoorInfoCache(App.getInstance());
                                    doorInfoCache.saveAll(itemList);
                                    // 发送广播 再更新一次门禁
                                    Intent intent = new Intent();
                                    intent.setAction("ACTION_DOOR_INFO_STRING");
                                    App.getAppContext().sendBroadcast(intent);
                                }
                            }
                            ((UpdateDoorService) service).stopSelf();
                        } else if (code.equals("1117")) { // 门禁信息被清空
                            DoorInfoCache doorInfoCache = new DoorInfoCache(App.getInstance());
                            doorInfoCache.clear();
                            // 发送广播 再更新一次门禁
                            Intent intent = new Intent();
                            intent.setAction("ACTION_DOOR_INFO_STRING");
                            App.getAppContext().sendBroadcast(intent);
                        }
                        break;
                    default:
                        ((UpdateDoorService) service).stopSelf();
                        break;
                }
            }
        }

    }
}
