/*
 * Runs an incoming video-intercom call screen on top of the lock screen. onCreate reads the call's
 * CommandVo, shows a loading dialog and calls startCall to build the RTC engine and start a
 * 60-second countdown. It then joins the RTC channel named by the command's bizId, either when a
 * status reply arrives through CallStateHandler or after a 5-second fallback. Broadcast
 * LEAVE/ENTER commands, RTC engine callbacks and the door-open reply drive the UI, and exitHandler
 * finishes the activity through delayed messages. onDestroy cancels those messages and tears down
 * the engine and timer.
 */
package com.norvizo.watchfield.activity.signaling;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvizo.drarivik.client.enums.SignalCommandTypes;
import com.norvizo.drarivik.client.vo.hjapp.im.CommandVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.service.VideoCallService;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.MessageDialog;
import com.norvizo.watchfield.util.NetworkUtil;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.LoadingDialog;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.lang.ref.WeakReference;

public class VideoCallActivity extends BaseActivity {

    /**
     * Log tag shared by every log call in this class.
     */
    private static final String TAG = VideoCallActivity.class.getSimpleName();
    private TextView titleView;
    private TextView calleeNameView;
    private TextView countdownView;
    private RtcEngine rtcEngine;// Provide rtc engine for agora video
    /**
     * Loading dialog shown while waiting to join; the first path that finds it still showing
     * dismisses it and joins the channel, so a later path sees it dismissed and does not join
     * again.
     */
    private LoadingDialog loadingDialog3;
    private View localPreviewLayout;
    /**
     * Command received in the launching intent; its bizId is both the call record id and the RTC
     * channel name.
     */
    private CommandVo callCommand;
    /**
     * 60-second countdown created anew by each startCall; cancelled in onDestroy.
     */
    CountDownTimer callTimer;

    /**
     * Routes back presses through leaveCall so the service is told about the hang-up before the
     * screen closes.
     */
    @Override
    public void onBackPressed(){
       leaveCall();
    }

    public void onClickEndCall(View view) {
        leaveCall();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_call);
        // These flags let the call appear over the lock screen, wake the display and keep it on
        // for the whole call.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Must run before startCall, because initListeners looks up countdownView and
        // localPreviewLayout, which startCall uses.
        initViews();

        callCommand = (CommandVo) getIntent().getSerializableExtra("CommandVo");
        LogUtils.logInfo(TAG, App.getGson().toJson(callCommand));
        calleeNameView = findViewCompat(R.id.tv_calling_name);
        // String concatenation turns a null name into the text "null" rather than passing null to
        // setText.
        calleeNameView.setText("" + callCommand.getAcName());

        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_SIGNAL_STRING");
        // Receiver stays registered until onDestroy, so LEAVE/ENTER commands are handled for the
        // life of the screen.
        registerReceiver(signalReceiver, filter);

        loadingDialog3 = LoadingDialog.show(this, "", false, null);
        loadingDialog3.show();

        // Creates the engine before the delayed join below, which needs rtcEngine to be set.
        startCall();//启动计时
        //五秒钟后加入Channel
        calleeNameView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Joins only if nothing else has dismissed the dialog in the meantime; the null
                // check covers initRtcEngine failing and leaving rtcEngine null.
                if (loadingDialog3.isShowing()) {
                    loadingDialog3.dismiss();
                    if (rtcEngine != null) {
                        joinChannel();
                    }
                }
            }
        }, 5000);


        // Reply arrives in CallStateHandler with what 1, or -1 on failure; it may join the channel
        // sooner than the 5-second fallback or finish the activity.
        LookdoorApi.getRecordStatus(1, -1, callCommand.getBizId(), new CallStateHandler(this));
    }

    @Override
    protected void onDestroy() {
        LogUtils.logInfo(TAG, "onDestroy");
        App.getInstance().removeActivity(this);
        if (signalReceiver != null) {
            unregisterReceiver(signalReceiver);
        }
        // Drops pending delayed finish messages so none of them fires after the activity is
        // destroyed.
        exitHandler.removeMessages(1);
        exitHandler.removeMessages(2);
        exitHandler.removeMessages(3);

        // Closes any end, door-open or mobile-data dialog still on screen.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        leaveRtcChannel();
        // The engine is destroyed even if leaveChannel was skipped because rtcEngine was null;
        // rtcEngine is then cleared so later callbacks see no engine.
        RtcEngine.destroy();
        rtcEngine = null;
        if (callTimer != null) {
            callTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Toggles the button's selected state and uses it as the mute flag: selected means the local
     * microphone stream is muted.
     */
    public void onLocalAudioMuteClicked(View view) {
        Button button = (Button) view;
        if (button.isSelected()) {
            button.setSelected(false);
        } else {
            button.setSelected(true);
        }
        if (rtcEngine != null)
            rtcEngine.muteLocalAudioStream(button.isSelected());
    }

    public void onOpenDoorClicked(View view) {
        Button button = (Button) view;
        // The selected state works as a one-shot guard; nothing in this class clears it, so later
        // taps send no further door request.
        if (button.isSelected()) {
            return; //防止多次点击
        } else {
            button.setSelected(true);
        }
        callCommand.setBizCode(SignalCommandTypes.OPEN_DOOR.getIntValue());
        // The reply comes to responseHandler as what 12 on a server response or -12 on failure.
        LookdoorApi.sendSignalAction(12, -12, callCommand, responseHandler);
    }

    /**
     * Selected means speakerphone on; the engine returns 0 on success, and only that result is
     * logged.
     */
    public void onSpeakerClicked(View view) {
        Button button = (Button) view;
        if (button.isSelected()) {
            button.setSelected(false);
        } else {
            button.setSelected(true);
        }
        if (rtcEngine != null) {
            int ret = rtcEngine.setEnableSpeakerphone(button.isSelected());
            LogUtils.logInfo(TAG, (ret == 0 ? "方法调用成功" : "方法调用失败"));
        }
    }

    /**
     * Selected means video is on. Turning it off disables engine video and shows the status text
     * again; turning it on goes through enableVideoView, after a confirmation dialog when on
     * mobile data.
     */
    public void onVideoClicked(View view) {
        if (rtcEngine == null) {
            ToastUtils.showShort(this, "请连接成功后重试");
            return;
        }

        Button button = (Button) view;
        Drawable drawable = null;
        if (button.isSelected()) {
            button.setSelected(false);
            rtcEngine.disableVideo();
            FrameLayout remote_video_view_container = (FrameLayout) findViewById(R.id.remote_video_view_container);
            remote_video_view_container.setVisibility(View.GONE);

            findViewById(R.id.tv_call_status).setVisibility(View.VISIBLE);

            button.setText("切换到视频通话");
            drawable = this.getResources().getDrawable(R.drawable.video_call_to_video);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            button.setCompoundDrawables(null, drawable, null, null);
        } else {
            if (NetworkUtil.isMobileNetwork(App.getInstance())) {//当前处于移动网络
                showMobileDataDialog();
            } else {
                enableVideoView();
            }
        }
    }

    /**
     * Removes the remote video, shows a one-button dialog and schedules exitHandler what 1, so the
     * activity finishes after 4 seconds even if the user never taps the button.
     */
    private void showEndDialog(String message) {
        try {
            clearRemoteView();
            loadingDialog = new MessageDialog(this, R.style.dialog, "", message);
            loadingDialog.show();
            loadingDialog.findViewById(R.id.cancel).setVisibility(View.GONE);
            loadingDialog.findViewById(R.id.enter).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadingDialog.dismiss();
                    finish();
                }
            });
            Message msg = exitHandler.obtainMessage();
            msg.what = 1;
            exitHandler.sendMessageDelayed(msg, 4 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each message type ends the activity: what 1 after the end dialog or a door opening, what 2
     * when no remote user joins within 15 seconds of joining, what 3 when the 60-second call limit
     * from startCall runs out.
     */
    @SuppressLint("HandlerLeak")
    Handler exitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    finish();
                }
                break;
                case 2:
                    finish();
                    break;
                case 3:
                    showToast("");
                    finish();
                    break;
            }
        }
    };

    /**
     * Handles replies to LookdoorApi requests: 12/-12 answer the open-door request, and any code
     * without a case shows the connection-error toast.
     */
    Handler responseHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 12: {
                    String resultCode = msg.getData().get("code").toString();
                    String resultMsg = msg.getData().get("message").toString();
                    Log.d(TAG, resultCode + " " + resultMsg + "\n" + App.getGson().toJson(msg.obj));
                    // A 200 reply schedules exitHandler what 1 for 10 seconds, matching the
                    // 10-second hang-up the dialog announces.
                    if (resultCode.equals("200")) {
                        Message message = exitHandler.obtainMessage();
                        message.what = 1;
                        exitHandler.sendMessageDelayed(message, 10 * 1000);
                        showDoorOpenedDialog();
                    } else {
                        ToastUtils.showShort(VideoCallActivity.this, getString(R.string.error_connect_server));
                    }
                }
                break;
                case -12: {
                    ToastUtils.showShort(VideoCallActivity.this, getString(R.string.error_connect_server));
                }
                break;

                case 11: {
                    String resultCode = msg.getData().get("code").toString();
                    String resultMsg = msg.getData().get("message").toString();
                    Log.d(TAG, resultCode + " " + resultMsg + "\n" + App.getGson().toJson(msg.obj));
                    if (resultCode.equals("200")) {
                        finish();
                    } else {
                        ToastUtils.showShort(VideoCallActivity.this, getString(R.string.error_connect_server));
                    }
                }
                break;
                case -11: {
                    ToastUtils.showShort(VideoCallActivity.this, getString(R.string.error_connect_server));
                }
                break;

                default:
                    ToastUtils.showShort(VideoCallActivity.this, getString(R.string.error_connect_server));
                    break;
            }
        }

        ;
    };


    /**
     * Replaces any dialog on screen with a notice that the door is open; its single button only
     * closes the dialog, while the hang-up stays scheduled.
     */
    protected void showDoorOpenedDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = new MessageDialog(this, R.style.dialog, "", "门禁已打开，视频呼叫会在10秒后自动挂断");
        loadingDialog.show();
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.setLeftButton(0, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();
            }
        });
        loadingDialog.setRightButton(View.GONE, null, null);
    }

    /**
     * Asks before using mobile data for video: the left button enables video, the right button
     * just closes the dialog and leaves video off.
     */
    private void showMobileDataDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = new MessageDialog(this, R.style.dialog, "是否切换到视频通话", "您当前处于移动网络，接听会消耗部分流量\n是否切换？");
        loadingDialog.show();
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.setLeftButton(0, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableVideoView(); //开启视频
                loadingDialog.dismiss();
            }
        });
        loadingDialog.setRightButton(0, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Turns engine video on but mutes the local video stream, so the remote picture is received
     * while this device's camera is not sent, then sets the video button to its on state.
     */
    private void enableVideoView() {
        if (rtcEngine == null) {
            ToastUtils.showShort(this, "请连接成功后重试");
            return;
        }

        Button button = (Button) findViewCompat(R.id.btn_video);
        button.setSelected(true);

        Drawable drawable = null;
        rtcEngine.enableVideo();
        LogUtils.logInfo(TAG, "click enableVideo");
        rtcEngine.muteLocalVideoStream(true);
        rtcEngine.setVideoQualityParameters(true);

        FrameLayout remote_video_view_container = (FrameLayout) findViewById(R.id.remote_video_view_container);
        remote_video_view_container.setVisibility(View.VISIBLE);

        findViewById(R.id.tv_call_status).setVisibility(View.GONE);

        button.setText("切换到语音通话");
        drawable = this.getResources().getDrawable(R.drawable.video_call_to_sound);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        button.setCompoundDrawables(null, drawable, null, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        initListeners();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        findViewCompat(R.id.tv_header_left).setVisibility(View.GONE);
        titleView = findViewCompat(R.id.tv_header_title);
        titleView.setText("");
        // Local preview starts hidden; startCall makes it visible.
        localPreviewLayout = findViewCompat(R.id.local_video_view_container);
        localPreviewLayout.setVisibility(View.GONE);
        countdownView = findViewCompat(R.id.btn_time);
    }

    /**
     * Engine callbacks arrive off the UI thread, so every callback that touches views or dialogs
     * posts its work with runOnUiThread.
     */
    private final IRtcEngineEventHandler rtcEventHandler = new IRtcEngineEventHandler() {

        @Override
        public void onJoinChannelSuccess(String channel, final int uid, int elapsed) {
            LogUtils.logInfo(TAG, "onJoinChannelSuccess uid=" + uid + "  elapsed=" + elapsed);
            // Once joined, the call switches to speakerphone and arms a 15-second finish (what 2)
            // that onUserJoined cancels when the other side arrives.
            rtcEngine.setEnableSpeakerphone(true);

            Message message = exitHandler.obtainMessage();
            message.what = 2;
            exitHandler.sendMessageDelayed(message, 15 * 1000);
        }

        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // setupRemoteView ignores later decodes once a view exists, so only the first
                    // remote stream is rendered.
                    setupRemoteView(uid);
                }
            });
        }

        @Override
        public void onUserMuteVideo(final int uid, final boolean muted) {
            LogUtils.logInfo(TAG, "onUserMuteVideo " + uid + " " + muted);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setRemoteVideoMuted(uid, muted);
                }
            });
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            LogUtils.logInfo(TAG, "onUserJoined uid=" + uid + "  elapsed=" + elapsed);
            // Cancels the no-answer timeout armed in onJoinChannelSuccess.
            exitHandler.removeMessages(2);
            super.onUserJoined(uid, elapsed);
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            LogUtils.logInfo(TAG, "onLeaveChannel ");
            super.onLeaveChannel(stats);
        }

        @Override
        public void onRtcStats(RtcStats stats) {
        }

        @Override
        public void onError(int err) {
            LogUtils.logInfo(TAG, "onError  " + err);
            super.onError(err);
        }

        @Override
        public void onUserEnableVideo(int uid, boolean enable) {
            LogUtils.logInfo(TAG, "onUserEnableVideo " + uid + " " + enable);
        }

        @Override
        public void onConnectionStateChanged(int state, final int reason) {
            super.onConnectionStateChanged(state, reason);
            LogUtils.logInfo(TAG, "onConnectionStateChanged  reason" + reason + "   state:" + state);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reason 1 dismisses the loading dialog, which also stops the fallback join
                    // and the status reply from joining again; reason 4 ends the call; reason 2
                    // shows the loading dialog again; any other reason leaves the UI unchanged.
                    if (reason == 1) {
                        loadingDialog3.dismiss();
                    } else if (reason == 4) {
                        showEndDialog("通话连接失败，3秒后离开！");
                    } else if (reason == 2) {
                        loadingDialog3.show();
                    }
                }
            });
        }

        @Override
        public void onVideoStopped() {
            LogUtils.logInfo(TAG, "onVideoStopped  ");
            super.onVideoStopped();
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            LogUtils.logInfo(TAG, "onUserOffline uid=" + uid + "  reason=" + reason);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The other party leaving ends the call the same way a LEAVE broadcast does.
                    showEndDialog("当前通话已结束，3秒后离开！");
                }
            });
        }
    };

    /**
     * Posts to the UI thread so the toast can be shown from handler or engine threads.
     */
    public final void showToast(final String message) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    BroadcastReceiver signalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Casting and reading the command can throw; the catch keeps a malformed broadcast
                // from crashing the receiver.
                if ("ACTION_SIGNAL_STRING".equals(intent.getAction())) {
                    CommandVo callback = (CommandVo) intent.getSerializableExtra("CommandVo");
                    if (SignalCommandTypes.LEAVE.getIntValue() == callback.getBizCode()) {
                        showEndDialog("当前通话已结束，3秒后离开！");
                    } else if (SignalCommandTypes.ENTER.getIntValue() == callback.getBizCode()) {
                        Log.d(TAG, "ENTER");
                        checkCameraPermission(new PermissionCallback() {
                            @Override
                            public void onGranted() {
                                // joinChannel runs on the current engine before startCall, which
                                // then rebuilds the engine and restarts the countdown and the
                                // 60-second exit message.
                                joinChannel();
                                startCall();
                            }

                            @Override
                            public void onDenied() {

                            }
                        });

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Guarded because initRtcEngine may have failed and left rtcEngine null.
     */
    private void leaveRtcChannel() {
        if (rtcEngine != null)
            rtcEngine.leaveChannel();
    }

    /**
     * Empties the container so a later setupRemoteView can add a fresh renderer, and shows the
     * status text in place of the video.
     */
    private void clearRemoteView() {
        FrameLayout remoteViewContainer = (FrameLayout) findViewById(R.id.remote_video_view_container);
        remoteViewContainer.removeAllViews();
        remoteViewContainer.setVisibility(View.GONE);

        findViewById(R.id.tv_call_status).setVisibility(View.VISIBLE);
    }

    /**
     * Hands a LEAVE command with the call's bizId to VideoCallService, then closes the screen;
     * onDestroy handles leaving the RTC channel.
     */
    private void leaveCall() {
        Intent intent = new Intent();
        intent.setClass(this, VideoCallService.class);
        intent.putExtra("", String.valueOf(SignalCommandTypes.LEAVE.getIntValue()));
        intent.putExtra("", callCommand.getBizId());
        startService(intent);
        finish();
    }

    private void joinChannel() {
        // Uses the bizId as the channel name with no token; uid 0 lets the engine assign this
        // client's uid, reported in onJoinChannelSuccess.
        rtcEngine.joinChannel(null, callCommand.getBizId(), "Extra Optional Data", 0);
    }

    private void setupRemoteView(int uid) {
        FrameLayout remoteViewContainer = (FrameLayout) findViewById(R.id.remote_video_view_container);
        // At most one remote renderer is kept; a second decode callback returns here without
        // changes.
        if (remoteViewContainer.getChildCount() >= 1) {
            return;
        }

        SurfaceView remoteView = RtcEngine.CreateRendererView(getBaseContext());
        remoteViewContainer.addView(remoteView);
        rtcEngine.setupRemoteVideo(new VideoCanvas(remoteView, 3, uid));
        remoteViewContainer.setVisibility(View.VISIBLE);
        // The uid tag is what setRemoteVideoMuted compares against to decide whether a mute event
        // applies to this view.
        remoteView.setTag(uid); // for mark purpose
        findViewById(R.id.tv_call_status).setVisibility(View.GONE);
    }

    private void setRemoteVideoMuted(int uid, boolean muted) {
        FrameLayout remoteViewContainer = (FrameLayout) findViewById(R.id.remote_video_view_container);

        // getChildAt returns null when the container is empty, which the check below handles.
        SurfaceView remoteView = (SurfaceView) remoteViewContainer.getChildAt(0);
        // no remote view has been set up yet
        if (remoteView == null) {
            return;
        }

        Object tag = remoteView.getTag();
        // Unboxes the stored tag and hides the view only when the mute event is for the uid being
        // rendered; events for other uids are ignored.
        if (tag != null && (Integer) tag == uid) {
            remoteView.setVisibility(muted ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Builds the engine, shows video with the local stream muted, and starts both the visible
     * 60-second countdown and the matching exitHandler what-3 message that ends the call.
     */
    private void startCall() {
        // create engine
        initRtcEngine();

        enableVideoView();
        localPreviewLayout.setVisibility(View.VISIBLE);

        exitHandler.sendEmptyMessageDelayed(3, 60 * 1000);
        //启动计时
        callTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, truncated; for example 42,700 ms remaining shows 42.
                int minute = (int) (millisUntilFinished / 1000);
                countdownView.setText(String.format("%s秒后将结束通话", minute + ""));
            }

            @Override
            public void onFinish() {
            }
        };

        callTimer.start();
        countdownView.setVisibility(View.VISIBLE);
    }

    private void initRtcEngine() {
        try {
            // Engine events go to rtcEventHandler; creation errors are caught and leave rtcEngine
            // null, which the delayed join and the button handlers check for.
            rtcEngine = RtcEngine.create(getBaseContext(), getString(R.string.agora_app_id), rtcEventHandler);
            // The engine starts audio-only; startCall re-enables video right after through
            // enableVideoView.
            rtcEngine.disableVideo();//默认开启声音
            rtcEngine.setParameters("{\"rtc.channel_mode\":3}");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the call-status reply from getRecordStatus; the weak reference plus the isFinishing
     * check skip replies that arrive after the screen is gone.
     */
    class CallStateHandler extends Handler {

        WeakReference<VideoCallActivity> activityRef;

        public CallStateHandler(VideoCallActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VideoCallActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                String msgStr = (String) msg.obj;
                String msgStrFau = msg.getData().getString("message");

                Log.e("jdoe", "msgStr = " + msgStr);
                Log.e("jdoe", "msgStrFau = " + msgStrFau);
                Log.e("jdoe", "what = " + msg.what);
                if (msg.what == 1) {
                    // Only these four status codes let the call continue; any other code shows a
                    // toast and finishes the activity.
                    if (!"200".equals(msgStr) && !"180".equals(msgStr) && !"861".equals(msgStr)
                            && !"862".equals(msgStr)) {
                        ToastUtils.showShort(activity, "");
                        finish();
                    } else {
                        // Joins only if the 5-second fallback has not already dismissed the dialog
                        // and joined.
                        if (loadingDialog3 != null && loadingDialog3.isShowing()) {
                            loadingDialog3.dismiss();
                            joinChannel();
                        }
                    }
                } else {
                    ToastUtils.showShort(activity, "");
                }
                // Dismissing here in every case also keeps the 5-second fallback from joining
                // after a rejected or failed status reply.
                if (loadingDialog3 != null && loadingDialog3.isShowing()) {
                    loadingDialog3.dismiss();
                }
            }
        }
    }
}
