/*
 * Declares one callback through which a NettyObject is handed to an implementation.
 */
package com.norvizo.drarivik.netty;

public interface INettyDispatcher {
	public void handleMessage(NettyObject message);
}
