/*
 * Refreshes the login data in the background. When the app is logged in, onStartCommand sends a
 * login request with code 5102, and LoginHandler receives the reply. A 200 reply is saved through
 * ListUtils and may trigger an auto-login broadcast; any other code or message stops the service.
 */
package com.norvizo.watchfield.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.norvizo.drarivik.client.vo.hjapp.resident.ResidentLoginVo;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.LookdoorApi;

import java.lang.ref.WeakReference;

/**
 * 做后台登录用的服务 不干涉ui
 */
public class LoginExpandService extends Service {

    private Handler handler;
    private String tag = "";

    @SuppressLint("DefaultLocale")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 如果APP 处于登录状态,请求此接口
        if (intent != null) {
            // getStringExtra returns null when no TAG extra is given, which is the case
            // onLoginSuccess treats as needing the broadcast.
            tag = intent.getStringExtra("TAG");
        }
        if (App.getInstance().loggedIn) {
            // 5102 is the message what value that LoginHandler matches for the reply.
            LookdoorApi.getLoginValues(5102, getHandler());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public Handler getHandler() {
        if (handler == null) {
            handler = new LoginHandler(this);
        }
        return handler;
    }

    static class LoginHandler extends Handler {

        /**
         * A weak reference lets a destroyed service be collected while a reply is still pending;
         * replies arriving after that are ignored.
         */
        private WeakReference<LoginExpandService> serviceRef;

        public LoginHandler(LoginExpandService service) {
            serviceRef = new WeakReference<LoginExpandService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoginExpandService service = serviceRef.get();
            if (null != service) {
                switch (msg.what) {
                    case -1:
                        service.stopSelf();
                        break;
                    case 5102: {
                        String code = msg.getData().get("code").toString();
                        if (code.equals("200")) {
                            ResidentLoginVo userMsg = (ResidentLoginVo) msg.obj;
                            LogUtils.logDebug("LoginExpandService userMsg", "" + App.getInstance().getGson().toJson(msg.obj));
                            service.onLoginSuccess(userMsg);
                        } else {
                            service.stopSelf();
                        }
                        break;
                    }
                    default:
                        service.stopSelf();
                        break;
                }
            }
        }
    }

    /**
     * 处理登录接口返回的用户信息
     */
    private void onLoginSuccess(ResidentLoginVo userMsg) {
        ListUtils.saveLoginInfo(userMsg);
        // 发送广播
        if (tag == null) {
            Intent mIntent = new Intent();
            mIntent.setAction("ACTION_AUTOLOGIN_STRING");
            App.getAppContext().sendBroadcast(mIntent);
        }
    }

}
