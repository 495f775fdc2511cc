/*
 * Write-only request parameters listing the message IDs to acknowledge and their message type; a
 * type that is never set stays 0.
 */
package com.norvizo.drarivik.client.vo.hjapp.message;

import java.io.Serializable;
import java.util.List;

/**
 * 确认已收消息参数
 */
public class DelMessagesInputVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 消息ID列表
     */
    private List<String> msgIds;
    /**
     * 消息类型
     */
    private int type;

    public void setMsgIds(List<String> msgIds) {
        this.msgIds = msgIds;
    }

    public void setType(int type) {
        this.type = type;
    }
}
