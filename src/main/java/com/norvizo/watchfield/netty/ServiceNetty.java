/*
 * Bound and started service that turns push deliveries into app actions. onStartCommand either
 * broadcasts the current connection status or parses a pushed "push_data" JSON into a NettyObject.
 * handlePush sends notices and messages to handleNettyObject, which branches on the command type.
 * Notice types start a fetch, save and delete loop between responseHandler and pushHandler. Logout
 * and neighbour-circle types become broadcasts, and video-call signals go to handleSignal. Any
 * other command is answered with a feedback object on NettyClient.
 */
package com.norvizo.watchfield.netty;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import app.cache.NoticeDao;
import app.cache.PublicNoticeCache;

import com.norvizo.drarivik.client.enums.EnumStatus;
import com.norvizo.drarivik.client.enums.SignalCommandTypes;
import com.norvizo.drarivik.client.vo.hjapp.im.CommandVo;
import com.norvizo.drarivik.netty.NettyObject;
import com.norvizo.drarivik.netty.NettyTypes;
import com.norvizo.drarivik.netty.client.NettyClient;
import com.norvizo.drarivik.netty.vo.NettyBodyVo;
import com.norvizo.watchfield.activity.signaling.CallActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.NotificationUtils;

import java.util.List;

public class ServiceNetty extends Service {
    /**
     * Every bind returns this single LocalBinder, which adds no methods of its own.
     */
    private Binder binder = new LocalBinder();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("ServiceNetty", "ServiceNetty onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service may be restarted with a null intent, and that case is passed straight to the
        // default handling.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        try {
            String aciton = intent.getAction();
            if (TextUtils.isEmpty(aciton)) {
                return super.onStartCommand(intent, flags, startId);
            }
            // Answers with a broadcast under the same action name, carrying the live connection
            // state as a boolean extra.
            if (aciton.equals("netty.connect.status")) {
                // 广播当前连接状态
                boolean status = NettyClient.getInstance().isConnected();
                App.getInstance().sendBroadcast(new Intent("netty.connect.status")
                        .putExtra("netty.connect.status", status));
            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(aciton)) {
                // 收到推送
                Bundle bundle = intent.getExtras();
                String extra = bundle.getString("push_data");
                Log.i("ServiceNetty", extra);
                // Any parse or missing-extra failure is caught below, and the push is dropped.
                NettyObject object = App.getGson().fromJson(extra, NettyObject.class);
                handlePush(object);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void handleNettyObject(NettyObject body) {
        // The command code chooses the branch. The final else acknowledges any type it does not
        // handle.
        int gsontype = body.getGsonValue().getCommand();
        if (gsontype == NettyTypes.APP_SYS_NOTIFY_TYPE.getType()) {//系统通知
            // 处理  APP_SYS_NOTIFY_TYPE
            LogUtils.logDebug("ServiceNetty", "getSysNoticeMsgList");
            LookdoorApi.getSysNoticeList(107, -1,
                    20,
                    responseHandler);
        } else if (gsontype == NettyTypes.APP_NOTIFY_TYPE.getType()) {//公共通知
            // 处理  APP_NOTIFY_TYPE
            LogUtils.logDebug("ServiceNetty", "getPublicNoticeMsgList");
            LookdoorApi.getNoticeList(108, -1,
                    20,
                    responseHandler);
        } else if (gsontype == NettyTypes.APP_SINGLE_LOGIN_TYPE.getType()) {//用户被顶号
            Intent intent = new Intent();
            intent.setAction("ACTION_LOGIN_OUT_STRING");
            App.getAppContext().sendBroadcast(intent);
        } else if (gsontype == NettyTypes.APP_MOMENT_REMIND_TYPE.getType()) {
            Intent intent = new Intent();
            intent.setAction("ACTION_NEIGHBOR_CIRCLE_STRING");
            App.getAppContext().sendBroadcast(intent);
            //处理邻里圈有新跟帖信息
        } else if (gsontype == NettyTypes.APP_VIDEO_PHONE_TYPE.getType()) {
            long timer = System.currentTimeMillis() - body.getGsonValue().getSendTime();
            Log.i("ServiceNetty", timer + " 时间差");
            // Only calls sent less than 12 seconds ago, measured against the device clock, are
            // handled. For example, one sent 5,000 ms ago rings, and one sent 15,000 ms ago is
            // dropped.
            if (timer < 12 * 1000) {
                handleSignal(body.getGsonValue().getData());
            } else {
                Log.i("ServiceNetty", "超过60S不处理");
            }
        } else {
            // 数据反馈
            NettyObject feedback = new NettyObject(body.getIdentify(),
                    NettyTypes.CLIENT_PUSH_TO_SERVER.getType(), body.getUuid(),
                    new NettyBodyVo());
            // The acknowledgement reuses the incoming identify and uuid with an empty body.
            NettyClient.getInstance().write(feedback);
        }
    }

    private void handlePush(NettyObject body) {
        // A push with no body is ignored.
        if (body.getGsonValue() == null) {
            return;
        }
        int pushType = body.getGsonValue().getPushType();
        // A notice push is shown in the notification bar and then processed. A message push is
        // only processed, and any other push type is ignored.
        if (pushType == EnumStatus.push_type_notice.getIntValue()) {// 推送通知
            // 通知栏显示
            NotificationUtils.showNotification(App.getInstance().getApplicationContext(), body);
            handleNettyObject(body);
        }
        if (pushType == EnumStatus.push_type_msg.getIntValue()) {// 推送消息
            handleNettyObject(body);
        }
        // 其他消息推送不处理
    }

    // 推送反馈的回调处理器
    private Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 107:
                    String codeSys = msg.getData().get("code").toString();
                    if (codeSys.equals("200")) {
                        if (msg.obj != null) {
                            NoticeDao dao = new NoticeDao(App.getInstance());
                            LogUtils.logDebug("ServiceNetty", App.getGson().toJson(msg.obj));
                            // Returns the ids of the saved notices; a null result ends the loop
                            // without a delete request.
                            List<String> messageIdList = dao.saveNotices((List) msg.obj, 0);
                            LogUtils.logDebug("ServiceNetty", App.getGson().toJson(messageIdList));
                            if (messageIdList != null) {
                                // pushHandler receives the deletion reply under the same code 107.
                                LookdoorApi.deleteNoticeMsg(107, 107, messageIdList, pushHandler);
                            }
                        }
                    }
                    break;
                case 5901:
                    Log.d("ServiceNetty", "PUSHFEEDBACK_HANDLER" + msg.getData().get("code").toString() + " " + msg.getData().get("message").toString()
                            + "\n" + App.getGson().toJson(msg.obj));
                    break;
                case 108:
                    String codePush = msg.getData().get("code").toString();
                    if (codePush.equals("200")) {
                        if (msg.obj != null) {
                            PublicNoticeCache dao = new PublicNoticeCache(App.getInstance());
                            LogUtils.logDebug("ServiceNetty", App.getGson().toJson(msg.obj));
                            List<String> idList = dao.saveAll((List) msg.obj, true);
                            LogUtils.logDebug("ServiceNetty", App.getGson().toJson(idList));
                            if (idList != null) {
                                LookdoorApi.deleteNoticeMsg(108, 108, idList, pushHandler);
                            }
                        }
                    }
                    break;
                // Code 11 is the one handleSignal uses when it sends a busy reply, and its reply
                // is only logged.
                case 11:
                    Log.d("ServiceNetty", msg.getData().get("code").toString() + " " + msg.getData().get("message").toString()
                            + "\n" + App.getGson().toJson(msg.obj));
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Second half of the notice loop. If the deletion reply is the string "1", it fetches another
     * 20 notices into responseHandler; any other value broadcasts ACTION_MESSAGE_STRING_MAIN and
     * stops.
     */
    private Handler pushHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 107:
                    String code = msg.getData().get("code").toString();
                    if (code.equals("200")) {
                        if (msg.obj != null) {
                            Object obj = msg.obj;
                            if (obj.equals("1")) {
                                LookdoorApi.getSysNoticeList(107, -1, 20, responseHandler);
                            } else {
                                Intent intent = new Intent();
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
                                LookdoorApi.getNoticeList(108, -1, 20, responseHandler);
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

    private void handleSignal(CommandVo mcommandVo) {
        //判断是否手机是否正忙
        boolean isBusyCall = isCallBusy(this);
        Log.i("ServiceNetty", "isBusyCall " + isBusyCall);
        //如果tcp收到请求
        if (mcommandVo.getBizCode() == SignalCommandTypes.INVITE.getIntValue()) {
            if (isBusyCall) { // isBusyCall 就发忙的cmd
                // The received command is changed in place to BUSY and sent back, so no call
                // screen appears while the phone or the app is already on a call.
                mcommandVo.setBizCode(SignalCommandTypes.BUSY.getIntValue());
                LookdoorApi.sendSignalAction(11, -11, mcommandVo, responseHandler);
            } else {//不忙再弹出callingActivity
                Intent intent = new Intent(App.getInstance(), CallActivity.class);
                Bundle mbundle = new Bundle();
                // The command is marked as RING before it is handed to CallActivity.
                mcommandVo.setBizCode(SignalCommandTypes.RING.getIntValue());
                mbundle.putSerializable("CommandVo", mcommandVo);
                intent.putExtras(mbundle);
                // NEW_TASK is needed because a Service cannot start an Activity into an existing
                // task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

        } else {//其他信令，走广播
            // Non-INVITE signals are broadcast as ACTION_SIGNAL_STRING with the command attached.
            Intent intent = new Intent();
            Bundle mbundle = new Bundle();
            mbundle.putSerializable("CommandVo", mcommandVo);
            intent.putExtras(mbundle);
            intent.setAction("ACTION_SIGNAL_STRING");
            sendBroadcast(intent);
        }
    }

    /**
     * 判断当前是否有电话在通话中，或应用内通话正在进行
     */
    public static boolean isCallBusy(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        LogUtils.logInfo("phoneIsInUse", tm.getCallState() + "");
        // Busy means the phone is ringing or off-hook, or the app reports its own call as running.
        return tm.getCallState() != TelephonyManager.CALL_STATE_IDLE || App.getInstance().isCallRunning();
    }

    public class LocalBinder extends Binder {

    }


}
