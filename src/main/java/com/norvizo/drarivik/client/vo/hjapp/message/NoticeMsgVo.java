/*
 * Mutable property-notice message. It holds a message ID separate from the notice ID, the title,
 * summary, thumbnail and body for display, the publishing platform's ID, name and type, and the
 * issue time. Every field except the notice ID has a setter. The notice ID is read-only, so it
 * stays null on any object built through this class's setters.
 */
package com.norvizo.drarivik.client.vo.hjapp.message;

import java.io.Serializable;
import java.util.Date;

/**
 * 物业公告
 */
public class NoticeMsgVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 消息ID
     */
    private String uuid;
    /**
     * 公告ID
     */
    private String noticeId;
    /**
     * 标题
     */
    private String title;
    /**
     * 摘要
     */
    private String synopsis;
    /**
     * 缩略图
     */
    private String thumbnails;
    /**
     * 内容
     */
    private String content;
    /**
     * 发布平台ID（小区编号）
     */
    private String platfromId;
    /**
     * 发布平台名称
     */
    private String platfromName;
    /**
     * 发布平台类型
     */
    private int platformType;
    /**
     * 发布时间
     */
    private Date issueDate;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * uuid identifies this message, while noticeId identifies the notice it carries.
     */
    public String getNoticeId() {
        return noticeId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    public String getThumbnails() {
        return thumbnails;
    }

    public void setThumbnails(String thumbnails) {
        this.thumbnails = thumbnails;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPlatfromId() {
        return platfromId;
    }

    public void setPlatfromId(String platfromId) {
        this.platfromId = platfromId;
    }

    public String getPlatfromName() {
        return platfromName;
    }

    public void setPlatfromName(String platfromName) {
        this.platfromName = platfromName;
    }

    /**
     * Platform type is a primitive int, so an unset value reads as 0.
     */
    public int getPlatformType() {
        return platformType;
    }

    public void setPlatformType(int platformType) {
        this.platformType = platformType;
    }

    /**
     * Returns the stored Date object itself, so changing it changes this notice.
     */
    public Date getIssueDate() {
        return issueDate;
    }

    public void setIssueDate(Date issueDate) {
        this.issueDate = issueDate;
    }
}
