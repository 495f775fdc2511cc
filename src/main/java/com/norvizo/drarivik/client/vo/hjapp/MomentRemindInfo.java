/*
 * Read-only reminder about activity on a neighbourhood moment. It links the reminder ID to the
 * moment ID and carries the other user's nickname and avatar, the comment text and the time.
 */
package com.norvizo.drarivik.client.vo.hjapp;

import java.io.Serializable;
import java.util.Date;

/**
 * 邻里圈提醒（点赞、评论）
 */
public class MomentRemindInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 提醒ID
     */
    private String id;
    /**
     * 动态ID
     */
    private String momentInfoId;
    /**
     * 昵称
     */
    private String nickname;
    /**
     * 头像
     */
    private String headImg;
    /**
     * 提醒类型 1评论
     */
    private int type;
    /**
     * 评论内容
     */
    private String commentContent;
    /**
     * 时间
     */
    private Date updateTime;

    public String getId() {
        return id;
    }

    public String getMomentInfoId() {
        return momentInfoId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadImg() {
        return headImg;
    }

    /**
     * Type is a primitive int, so an unset value reads as 0 rather than null.
     */
    public int getType() {
        return type;
    }

    public String getCommentContent() {
        return commentContent;
    }

    /**
     * Returns the stored Date itself, not a copy.
     */
    public Date getUpdateTime() {
        return updateTime;
    }
}
