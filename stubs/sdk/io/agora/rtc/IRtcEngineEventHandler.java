package io.agora.rtc;

/**
 * Stand-in for Agora's engine callbacks (2.x API). The stand-in RtcEngine calls
 * onJoinChannelSuccess and onLeaveChannel; the others are there to be overridden.
 */
public abstract class IRtcEngineEventHandler {

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    public void onUserMuteVideo(int uid, boolean muted) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onRtcStats(RtcStats stats) {
    }

    public void onError(int err) {
    }

    public void onUserEnableVideo(int uid, boolean enabled) {
    }

    public void onConnectionStateChanged(int state, int reason) {
    }

    public void onVideoStopped() {
    }

    public void onUserOffline(int uid, int reason) {
    }

    /**
     * This class has no fields, unlike Agora's RtcStats, which carries call statistics such as
     * totalDuration, txBytes, rxBytes and users.
     */
    public static class RtcStats {
    }
}
