/*
 * Tuning constants for the client: reconnect delay in milliseconds, heartbeat text and its reply,
 * seconds without a write before each ping, allowed unanswered pings, and connect timeout in
 * milliseconds.
 */
package com.norvizo.drarivik.netty.client;

public class NettyClientSetting {
    //是否debug
    public static final boolean DEBUG = true;
    //服务器ip
    public static final String SERVER_HOST = "192.168.41.241";
    //服务器端口
    public static final int SERVER_PORT = 8088;
    //重复连接的时间
    public static final int RE_CONNECT_TIME = 100;
    //心跳消息标记
    public static final String HEART_PING = "ping";
    //心跳返回
    public static final String HEART_PING_BACK = "ok";
    //心跳超时间隔
    public static final int WRITE_WAIT_SECONDS = 20;
    //心跳超时最大次数
    public static final int MAX_PONG_TIMES = 3;
    //连接超时时间
    public static final int CONNECT_TIMEOUT_MILLIS = 15000;
}
