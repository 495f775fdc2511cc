/*
 * Keeps one TCP connection to a server that exchanges newline-terminated UTF-8 lines, mostly
 * Gson-encoded NettyObject messages. Callers take getInstance() and call connect(ip, port, id,
 * dispatcher, logger). On connect the listener sends a REQUEST_REGISTER object, and the server's
 * register reply fires logger.connected(). Later messages go to the dispatcher on new threads. A
 * writer-idle timer sends pings and closes the channel after too many go unanswered. Each close or
 * failed connect runs reconnect(), which keeps retrying until autoCloseConnect clears identify.
 */
package com.norvizo.drarivik.netty.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.norvizo.drarivik.netty.INettyDispatcher;
import com.norvizo.drarivik.netty.NettyObject;
import com.norvizo.drarivik.netty.NettyTypes;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;
import io.netty.handler.codec.Delimiters;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.handler.logging.LogLevel;
import io.netty.handler.logging.LoggingHandler;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * netty Client
 */
public class NettyClient {


    /**
     * Set by each successful connect; write() sends on it, so write must only be called after a
     * connection has succeeded.
     */
    private Channel mChannel;

    //服务器ip
    private String serverIP = "192.168.41.241";
    //服务器端口
    private int serverPort = 8088;
    //唯一标识
    private String identify = null;
    //判断是否连接
    private boolean connected;
    //重连次数
    private int reConnectedCount = 0;
    //心跳超时次数
    private int pongTimes = 0;
    //心跳超时最大次数
    private int pongTimesMax = NettyClientSetting.MAX_PONG_TIMES;
    //线程池
    private EventLoopGroup workGroup = new NioEventLoopGroup();
    //Bootstrap
    private Bootstrap bootstrap = new Bootstrap();
    //gson
    private Gson gsonUtils;

    //分发器
    private INettyDispatcher dispatcher;
    //打印
    private INettyLog logger;

    /**
     * Created in the static initializer below, so getInstance returns it from the first call.
     */
    private static NettyClient instance;


    /**
     * The bootstrap is configured once and reused by every connect(), and each new channel gets a
     * fresh pipeline from MyClientInitializer; TCP_NODELAY sends short lines such as pings without
     * delay.
     */
    protected NettyClient() {

        bootstrap.group(workGroup)//
                .channel(NioSocketChannel.class) //
                .option(ChannelOption.TCP_NODELAY, true) //
                // 连接超时时间 单位 ms
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, NettyClientSetting.CONNECT_TIMEOUT_MILLIS) //
                .handler(new MyClientInitializer()); //
        // Date fields in sent and received messages use this millisecond pattern.
        gsonUtils = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
                .create();
    }

    /**
     * 重连方法
     */
    private synchronized void reconnect() {

        // Reached from channelInactive and from a failed connect future; it stops early if a
        // message has arrived since (connected is true) or if autoCloseConnect has set identify to
        // null.
        printMsg("reconnect" + reConnectedCount);


        //判断连接状态
        if (isConnected()) {

            printMsg("已经连接服务器");
            return;
        }
        //判断是否主动关闭
        if (identify == null) {
            //如果关闭注销//不在重连
            printMsg("客户端自动离线");
            return;
        }
        try {
            // Waits RE_CONNECT_TIME (100 ms) on the calling thread between attempts.
            Thread.sleep(NettyClientSetting.RE_CONNECT_TIME);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 防止计数越界
        if (reConnectedCount < 10000) {
            // The cap keeps the counter from overflowing during a very long outage.
            reConnectedCount++;
        }
        // The count returns to 0 only when a message arrives, so this fires once per outage: the
        // first failed attempt makes it 1 and stays silent, the second makes it 2 and signals,
        // later ones pass 2.
        if (reConnectedCount == 2) {
            //重连中通知
            logger.disconnected();
        }
        // connect() returns once the attempt is started; a failure comes back through its
        // listener, which calls reconnect again and so forms the retry loop.
        connect();
    }



    /**
     * 初始化channel处理信息主入口
     */
    class MyClientInitializer extends ChannelInitializer<SocketChannel> {

        /**
         * Runs for every new channel; inbound lines pass framer, decoder, logging, idle timer and
         * handler in this order, and the encoder acts only on outgoing strings.
         */
        @Override
        protected void initChannel(SocketChannel socketChannel) throws Exception {

            // The framer splits on \r\n or \n and allows frames up to 80 * 1024 = 81920 bytes,
            // which is why every outgoing message here ends in "\r\n"; the idle handler raises
            // WRITER_IDLE after WRITE_WAIT_SECONDS (20) seconds without a write.
            ChannelPipeline pipeline = socketChannel.pipeline();

            //处理粘包的方式 分隔符处理
            pipeline.addLast("framer", new DelimiterBasedFrameDecoder(80 * 1024, Delimiters.lineDelimiter()));
            //字符解码器  客户端server一致
            pipeline.addLast("decoder", new StringDecoder(Charset.forName("utf-8")));
            //字符编码器  客户端server一致
            pipeline.addLast("encoder", new StringEncoder(Charset.forName("utf-8")));
            //日志
            pipeline.addLast("Logging", new LoggingHandler(LogLevel.TRACE));
            //超时 二十秒进行心跳保持 超时三次关闭连接
            pipeline.addLast("timeout", new IdleStateHandler(0, NettyClientSetting.WRITE_WAIT_SECONDS, 0));
            //客户端消息处理
            pipeline.addLast("handler", new MyClientHandler());
        }
    }


    /**
     * 消息处理
     */
    class MyClientHandler extends SimpleChannelInboundHandler<String> {

        @Override
        public void channelActive(ChannelHandlerContext ctx) throws Exception {
            super.channelActive(ctx);
            printMsg("Server connection active ");
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            super.channelInactive(ctx);
            printMsg("Server connection close ");
            // connected is cleared before reconnect, because reconnect returns at once while
            // isConnected() is still true.
            logger.disconnected();
            connected = false;
            // Also reached after autoCloseConnect; reconnect then stops because identify is null.
            reconnect();//再重连
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, final Throwable cause) {

            printMsg(" 发生连接异常,断开连接" + cause.toString());
            // Closing fires channelInactive, so an exception leads into the reconnect path.
            ctx.channel().close();// 关闭连接
        }

        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
            if (evt instanceof IdleStateEvent) {
                IdleStateEvent e = (IdleStateEvent) evt;
                // The idle handler is built with 0 for reader and all-idle time, so only the
                // writer branch does work.
                if (e.state() == IdleState.READER_IDLE) {
                    printMsg("READER_IDLE 读取");
                } else if (e.state() == IdleState.WRITER_IDLE) {
                    //发送心跳
                    if (pongTimes < getPongTimesMax()) {
                        // Sends "ping" + "1" and counts it. With a limit of 3 and a silent server,
                        // pings go out at 20, 40 and 60 seconds, since each write restarts the
                        // timer, and the WRITER_IDLE at 80 seconds closes the channel.
                        String data = NettyClientSetting.HEART_PING + "1";
                        ctx.channel().writeAndFlush(data + "\r\n");
                        pongTimes++;
                    } else {
                        //关闭连接
                        //3次连接发送心跳包未返回
                        printMsg("心跳超时断开连接");
                        ctx.channel().close();
                    }

                } else if (e.state() == IdleState.ALL_IDLE) {
                    printMsg("ALL_IDLE 总超时");
                }
            }
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, String s) throws Exception {

            //收到消息重置没有返回的心跳
            pongTimes = 0;
            // Any received line, heartbeat reply or not, clears the unanswered pings, marks the
            // client connected and resets the retry count.
            connected = true;
            reConnectedCount = 0;
            // The heartbeat reply is matched ignoring case and never reaches the JSON parser.
            if (NettyClientSetting.HEART_PING_BACK.equalsIgnoreCase(s)) {

                return;//收到心跳返回无需做操作
            }

            // Other lines must each hold one JSON NettyObject; a Gson parse exception reaches
            // exceptionCaught and closes the channel.
            final NettyObject obj = gsonUtils.fromJson(s, NettyObject.class);
            //注册返回
            if (obj.getType() == NettyTypes.REQUEST_REGISTER.getType()) {
                printMsg("clent 注册返回成功");
                // The register reply, not the TCP connect, is what reports the client as
                // connected.
                logger.connected();
                return;
            }
            //业务消息
            new Thread() {
                @Override
                public void run() {
                    // Each business message gets its own thread, so handleMessage runs off the
                    // network thread and several messages may be handled at once and out of
                    // arrival order.
                    if (dispatcher == null) {
                        printMsg("分发器未设置！");
                        return;
                    }
                    dispatcher.handleMessage(obj);
                }
            }.start();


        }

    }

    //发起连接, 成功后注册, 失败则重连
    private synchronized void connect() {
        printMsg("开始连接");
        try {
            // Returns at once; the result, at the latest after CONNECT_TIMEOUT_MILLIS (15000 ms),
            // arrives in the listener below.
            ChannelFuture f = bootstrap.connect(getServerIP(), getServerPort());
            f.addListener(new ChannelFutureListener() {

                @Override
                public void operationComplete(ChannelFuture future) {

                    if (!future.isSuccess()) {
                        printMsg("无法连接服务器");
                        future.channel().close();
                        reconnect();
                    } else {
                        printMsg("连接成功");
                        // Stored before the register write, because write() sends on mChannel.
                        mChannel = future.channel();
                        //注册
                        NettyObject object = new NettyObject(NettyTypes.REQUEST_REGISTER.getType());
                        write(object);

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //////////////////////////////////////外部使用////////////////////////////////////////
    static {
        if (instance == null) {
            instance = new NettyClient();
        }
    }

    /**
     * 获取实例
     */
    public static NettyClient getInstance() {
        return instance;
    }

    /**
     * 释放
     */
    public void close() {
        workGroup.shutdownGracefully();

    }

    /**
     * 连接方法
     */
    public synchronized void connect(String ip, int port, String id, final INettyDispatcher dispatcher, INettyLog logger) {

        // identify doubles as the started flag: further calls are ignored until autoCloseConnect
        // sets it back to null, and a null id leaves reconnect giving up at the first drop.
        if (identify != null) {
            printMsg("已经发起连接");
            return;
        }
        this.serverIP = ip;
        this.serverPort = port;
        this.identify = id;
        this.dispatcher = dispatcher;
        this.logger = logger;

        connect();
    }

    /**
     * 发送数据
     */
    public void write(NettyObject nettyObject) {

        // Every outgoing object is stamped with the current identify and sent as one JSON line
        // ending in "\r\n".
        nettyObject.setIdentify(getIdentify());
        String string = gsonUtils.toJson(nettyObject);
        string = string + "\r\n";
        printMsg("注册 客户端" + string);
        mChannel.writeAndFlush(gsonUtils.toJson(nettyObject) + "\r\n");

    }

    /**
     * 关闭连接 不重连
     */
    public synchronized void autoCloseConnect() {
        // identify is cleared before closing, so the channelInactive that the close triggers finds
        // it null and does not reconnect.
        connected = false;
        identify = null;
        if (mChannel != null) {
            mChannel.close();
        }
    }

    public String getServerIP() {
        return serverIP;
    }

    public int getServerPort() {
        return serverPort;
    }

    public String getIdentify() {
        return identify;
    }

    public int getPongTimesMax() {
        return pongTimesMax;
    }

    public boolean isConnected() {
        return connected;
    }

    public void printMsg(String msg) {

        // Until connect(ip, ...) supplies a logger, messages go to standard output with a
        // millisecond timestamp; a new formatter is made per call, so threads do not share one.
        if (logger != null) {
            logger.printLog(msg);
        } else {

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            Date date = new Date();
            System.out.println(format.format(date) + "：" + msg);
        }
    }


}
