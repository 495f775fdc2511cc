/*
 * Runs the shared NettyClient against a loopback ServerSocket that acts as the push server, and
 * checks one whole session in order. It covers registration, line splitting, heartbeat replies,
 * disconnection after unanswered pings, and reconnection. Client events, both received messages
 * and connected or disconnected notices, go into one queue that the test polls with a timeout.
 * Idle events are fired by hand on the channel's own event loop, and private fields are read by
 * reflection, so renaming mChannel or pongTimes breaks the test.
 */
package com.norvizo.drarivik.netty.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norvizo.drarivik.netty.NettyObject;

import org.junit.After;
import org.junit.Test;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import io.netty.channel.Channel;
import io.netty.handler.timeout.IdleStateEvent;

/**
 * The netty client against a local socket server that plays the push server: its line framing,
 * registration, heartbeat and reconnection. Nothing in the app connects it, so the test does.
 */
public class NettyClientTest {

    private final ServerSocket server;
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
    /**
     * A process-wide singleton, so tearDown must close its connection before another test uses it.
     */
    private final NettyClient client = NettyClient.getInstance();

    public NettyClientTest() throws Exception {
        // Port 0 picks a free port; the socket takes a backlog of 1 and listens on loopback only.
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // accept fails after 5 s instead of hanging.
        server.setSoTimeout(5000);
    }

    @After
    public void tearDown() throws Exception {
        client.autoCloseConnect();
        server.close();
    }

    private Object next() throws InterruptedException {
        // Gives null after 5 s without an event, which makes the assertion that follows fail.
        return events.poll(5, TimeUnit.SECONDS);
    }

    /** What the idle timer does after 20 s without a write, on the channel's own thread. */
    private void writerIdle() throws Exception {
        Channel channel = channel();
        // Submitted to the event loop and awaited, so the idle event has been handled before the
        // test reads from the socket.
        channel.eventLoop().submit(() -> channel.pipeline().fireUserEventTriggered(IdleStateEvent.WRITER_IDLE_STATE_EVENT)).get();
    }

    private Channel channel() throws Exception {
        Field channel = NettyClient.class.getDeclaredField("mChannel");
        channel.setAccessible(true);
        return (Channel) channel.get(client);
    }

    /** Waits until the client has read what the server sent, which answers every ping. */
    private void awaitPingsAnswered() throws Exception {
        Field pongTimes = NettyClient.class.getDeclaredField("pongTimes");
        pongTimes.setAccessible(true);
        long end = System.currentTimeMillis() + 5000;
        // pongTimes is read on the event loop so the latest value is seen, and zero means every
        // ping was answered. After 5 s the loop gives up and carries on, leaving the assertions
        // that follow to fail.
        while (channel().eventLoop().submit(() -> pongTimes.getInt(client)).get() != 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    @Test
    public void registersSplitsLinesKeepsTheHeartbeatAndReconnects() throws Exception {
        // The method reference adds every received message object to events.
        client.connect("127.0.0.1", server.getLocalPort(), "13800000001", events::add, new INettyLog() {
            public void connected() {
                events.add("connected");
            }

            public void disconnected() {
                events.add("disconnected");
            }

            public void printLog(String msg) {
            }
        });
        Socket link = server.accept();
        BufferedReader in = new BufferedReader(new InputStreamReader(link.getInputStream(), StandardCharsets.UTF_8));
        OutputStream out = link.getOutputStream();
        String register = in.readLine();
        // The first line must be a type 1 message carrying the identity; the server then confirms
        // it with its own type 1 line.
        assertTrue(register, register.contains("\"type\":1") && register.contains("\"identify\":\"13800000001\""));
        out.write("{\"type\":1}\r\n".getBytes(StandardCharsets.UTF_8));
        // The connected notice must come before any message event.
        assertEquals("connected", next());

        // Two messages in one packet reach the dispatcher one by one.
        out.write("{\"type\":3,\"uuid\":\"a\"}\r\n{\"type\":3,\"uuid\":\"b\"}\r\n".getBytes(StandardCharsets.UTF_8));
        // Both lines arrived in one write yet come out as separate objects in order, so the client
        // frames input by line.
        assertEquals("a", ((NettyObject) next()).getUuid());
        assertEquals("b", ((NettyObject) next()).getUuid());

        // A heartbeat answered with "ok" keeps the link; three unanswered ones close it.
        writerIdle();
        assertEquals("ping1", in.readLine());
        // The answer is sent in upper case, so the client must match it regardless of case.
        out.write("OK\r\n".getBytes(StandardCharsets.UTF_8));
        awaitPingsAnswered();
        // Three pings in a row go unanswered and are still sent.
        for (int i = 0; i < 3; i++) {
            writerIdle();
            assertEquals("ping1", in.readLine());
        }
        // The fourth idle event closes the socket instead of pinging, so readLine sees end of
        // stream.
        writerIdle();
        assertNull(in.readLine());
        assertEquals("disconnected", next());

        // It connects again at once and registers anew.
        Socket again = server.accept();
        // The new accept succeeds within 5 s only if the client reconnected on its own, and its
        // first line must be a fresh registration.
        String reRegister = new BufferedReader(new InputStreamReader(again.getInputStream(), StandardCharsets.UTF_8)).readLine();
        assertTrue(reRegister, reRegister.contains("\"type\":1"));
        again.close();
        link.close();
    }
}
