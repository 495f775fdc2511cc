/*
 * Read-only body of a message on the long-lived connection: command and push type codes, send time
 * as a long, title, text and an optional intercom signalling payload. Without setters, every value
 * comes from deserialization.
 */
package com.norvizo.drarivik.netty.vo;

import com.norvizo.drarivik.client.vo.hjapp.im.CommandVo;

import java.io.Serializable;

/**
 * 长连接消息内容
 */
public class NettyBodyVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 消息类型
     */
    private int command;
    /**
     * 推送类型
     */
    private int pushType;
    /**
     * 发送时间
     */
    private long sendTime;
    /**
     * 标题
     */
    private String title;
    /**
     * 内容
     */
    private String body;
    /**
     * 可视对讲信令
     */
    private CommandVo data;

    public int getCommand() {
        return command;
    }

    public int getPushType() {
        return pushType;
    }

    public long getSendTime() {
        return sendTime;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    /**
     * Null when the message carried no signalling payload.
     */
    public CommandVo getData() {
        return data;
    }
}
