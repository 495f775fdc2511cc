/*
 * Mutable system notification holding a message ID, an int type, a title, body text, a reason, the
 * send time, a background image path and a detail-page URL. Each field has a plain getter and
 * setter that store values without checks.
 */
package com.norvizo.drarivik.client.vo.hjapp.message;

import java.io.Serializable;
import java.util.Date;

/**
 * 系统通知
 */
public class SysNoticeMsgVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 消息ID
     */
    private String uuid;
    /**
     * 通知类型
     */
    private int type;
    /**
     * 标题
     */
    private String title;
    /**
     * 内容
     */
    private String msg;
    /**
     * 原因
     */
    private String reason;
    /**
     * 发送时间
     */
    private Date sendDate;
    /**
     * 背景图片
     */
    private String backgroundPicPath;
    /**
     * 详情页地址
     */
    private String contentUrl;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Primitive int, so a notice whose type was never set reads as 0.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Reason is a text field separate from msg, and either one may be null on its own.
     */
    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public Date getSendDate() {
        return sendDate;
    }

    public void setSendDate(Date sendDate) {
        this.sendDate = sendDate;
    }

    public String getBackgroundPicPath() {
        return backgroundPicPath;
    }

    public void setBackgroundPicPath(String backgroundPicPath) {
        this.backgroundPicPath = backgroundPicPath;
    }

    /**
     * The detail URL is kept as a plain string, and nothing here checks its format.
     */
    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }
}
