package com.norvizo.watchfield.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.beizi.fusion.R;
import com.norvizo.drarivik.netty.NettyObject;
import com.norvizo.drarivik.netty.vo.NettyBodyVo;
import com.norvizo.watchfield.activity.MainActivity;

public class NotificationUtils {
    public static void showNotification(Context context, NettyObject nettyObject) {

        NettyBodyVo nettyBodyVo = nettyObject.getGsonValue();
        NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String accountType = PreferenceUtil.getString2(context, "LOGIN_TYPE", null);
        Intent intent = null;
        if (!FormatUtil.isBlank(accountType)) {
            intent = new Intent(context.getApplicationContext(), MainActivity.class);
        } else {
            intent = new Intent(context.getApplicationContext(), MainActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // Activity启动模式
        // Android 12起PendingIntent须声明可变性，8.0起通知须有渠道，否则不显示
        int flags = Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0;
        PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, flags);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            mNM.createNotificationChannel(new NotificationChannel("push", "推送通知", NotificationManager.IMPORTANCE_HIGH));
            builder = new Notification.Builder(context.getApplicationContext(), "push");
        } else {
            builder = new Notification.Builder(context.getApplicationContext());
        }
        //设置标题
        builder.setContentTitle(nettyBodyVo.getTitle());
        //设置内容
        builder.setContentText(nettyBodyVo.getBody());
        //设置icon
        builder.setSmallIcon(R.drawable.ic_launcher);
        //设置 PendingIntent
        builder.setContentIntent(pendingIntent);
        if (Build.VERSION.SDK_INT > 21) {
            builder.setVisibility(Notification.VISIBILITY_PRIVATE);
        }

        Notification notification = builder.getNotification();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        //添加铃声
        notification.defaults |= Notification.DEFAULT_SOUND;
        //添加震动
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        //设置通知级别
        notification.priority |= Notification.PRIORITY_HIGH;
        mNM.notify((int) (System.currentTimeMillis() / 1000), notification);
    }
}
