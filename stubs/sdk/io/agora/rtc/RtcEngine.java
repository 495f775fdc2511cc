package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;

import java.util.Random;

/**
 * Stand-in for Agora's RTC engine (2.x API). There is no media service: joining a channel reports
 * success to the handler (uid 0 gets a random one), leaving reports onLeaveChannel, both posted on
 * the main looper, and destroy drops callbacks not yet delivered; a renderer view is a plain
 * SurfaceView; the other calls succeed (0) and do nothing. No remote user ever joins.
 */
public class RtcEngine {
    private static RtcEngine instance;

    private final IRtcEngineEventHandler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    /**
     * Context and appId are ignored here, and a new engine replaces any earlier one; Agora's
     * create checks the app ID and is declared to throw Exception.
     */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        instance = new RtcEngine(handler);
        return instance;
    }

    public static synchronized void destroy() {
        if (instance != null) {
            instance.mainHandler.removeCallbacksAndMessages(null);
            instance = null;
        }
    }

    /**
     * Fixed text here; Agora's getSdkVersion returns the real SDK version.
     */
    public static String getSdkVersion() {
        return "2.0.0-stand-in";
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int joinChannel(String token, final String channelName, String optionalInfo, int optionalUid) {
        final int uid = optionalUid != 0 ? optionalUid : new Random().nextInt(Integer.MAX_VALUE - 1) + 1;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onJoinChannelSuccess(channelName, uid, 0);
            }
        });
        return 0;
    }

    public int leaveChannel() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats());
            }
        });
        return 0;
    }

    public int enableVideo() {
        return 0;
    }

    public int disableVideo() {
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        return 0;
    }

    public int setVideoQualityParameters(boolean preferFrameRateOverImageQuality) {
        return 0;
    }

    public int setParameters(String parameters) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        return 0;
    }
}
