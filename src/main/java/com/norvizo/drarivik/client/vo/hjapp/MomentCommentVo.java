/*
 * Serializable record of one comment on a moment, naming the commenter, the person commented on,
 * the text and the block, with plain getters and setters. Every field is a String except
 * updateTime, and all start null, so ids are compared with equals rather than numerically.
 */
package com.norvizo.drarivik.client.vo.hjapp;

import java.io.Serializable;
import java.util.Date;

/**
 * @Description 消息评论回复实体
 */
public class MomentCommentVo implements Serializable {

    /**
     * The explicit version 1 keeps older serialized comments readable as long as field types stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String commentId;

    /**
     * 信息NUM
     */
    private String momentInfoId;

    /**
     * 评论者
     */
    private String commentPersonId;

    /**
     * 评论的人名字（评论者）
     */
    private String commentName;

    /**
     * The phone number is kept as text, so leading zeros and a leading plus sign stay unchanged.
     */
    private String commentPersonPhoneNum;

    /**
     * The head image reference is stored as given; no URL or path format is checked.
     */
    private String headImg;

    /**
     * 被评论者
     */
    private String commentObjectId;

    /**
     * 被评论的人名字（改信息发送者）
     */
    private String commentObjectName;

    /**
     * 评论内容
     */
    private String commentContent;

    /**
     * 小区编号
     */
    private String blockCode;

    /**
     * 修改时间
     */
    private Date updateTime;

    public String getBlockCode() {
        return blockCode;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getCommentName() {
        return commentName;
    }

    public String getCommentObjectId() {
        return commentObjectId;
    }

    public String getCommentObjectName() {
        return commentObjectName;
    }

    public String getCommentPersonId() {
        return commentPersonId;
    }

    public String getCommentPersonPhoneNum() {
        return commentPersonPhoneNum;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getMomentInfoId() {
        return momentInfoId;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setBlockCode(String blockCode) {
        this.blockCode = blockCode;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public void setCommentName(String commentName) {
        this.commentName = commentName;
    }

    public void setCommentObjectId(String commentObjectId) {
        this.commentObjectId = commentObjectId;
    }

    public void setCommentObjectName(String commentObjectName) {
        this.commentObjectName = commentObjectName;
    }

    /**
     * The commenter id and the commented-on id are independent fields; nothing here stops them
     * from holding the same value.
     */
    public void setCommentPersonId(String commentPersonId) {
        this.commentPersonId = commentPersonId;
    }

    public void setCommentPersonPhoneNum(String commentPersonPhoneNum) {
        this.commentPersonPhoneNum = commentPersonPhoneNum;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    /**
     * Same String type as MomentInfoVo's momentInfoId, so the two values can be compared with
     * equals.
     */
    public void setMomentInfoId(String momentInfoId) {
        this.momentInfoId = momentInfoId;
    }

    /**
     * Only a modification time is kept; this record has no separate creation time.
     */
    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
