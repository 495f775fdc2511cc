/*
 * Subclasses the push library's common service only to log bindService, startService and
 * unbindService calls, each of which delegates to the superclass; the unbind log is written after
 * delegation, the other two before.
 */
package com.norvizo.watchfield.service;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

import cn.jpush.android.service.JCommonService;

public class JpushService extends JCommonService {
    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        Log.i("Jpush_cannan", "bindService");
        return super.bindService(service, conn, flags);
    }

    @Override
    public ComponentName startService(Intent service) {
        Log.i("Jpush_cannan", "start service");
        return super.startService(service);
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        super.unbindService(conn);
        Log.i("Jpush_cannan", "unbindService");
    }
}
