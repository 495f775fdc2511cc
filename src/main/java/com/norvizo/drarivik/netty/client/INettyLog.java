/*
 * Callbacks through which the client reports connection changes and log text.
 */
package com.norvizo.drarivik.netty.client;

public interface INettyLog {

    void connected();

    void disconnected();

    void printLog(String msg);
}
