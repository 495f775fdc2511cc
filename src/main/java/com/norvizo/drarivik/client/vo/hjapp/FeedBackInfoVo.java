/*
 * Serializable record of one resident's feedback entry and the staff reply to it, exposed only
 * through getters and setters that store values unchanged. All fields are boxed or reference types
 * and start null, so code reading status, grade or needPhoneCallback must check for null before
 * unboxing.
 */
package com.norvizo.drarivik.client.vo.hjapp;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * No serialVersionUID is declared, so the runtime computes one from the class structure, and any
 * member change can break reading older serialized copies.
 */
public class FeedBackInfoVo implements Serializable {

    /**
     * 主键
     */
    private Integer feedbackInfoId;
    /**
     * 留言者id
     */
    private Integer residentId;
    /**
     * 小区编号
     */
    private String blockCode;
    /**
     * 信息分类 1投诉2求助3建议4表扬
     */
    private Integer inforCategory;
    /**
     * 信息类型 1评价2留言
     */
    private Integer inforType;
    /**
     * 信息内容
     */
    private String content;
    /**
     * 业主评分1-5
     */
    private Integer grade;
    /**
     * 处理状态 0 未处理 1 处理中 2 关闭本次留言
     */
    private Integer status;
    /**
     * 回复时间
     */
    private Date replyTime;
    /**
     * 回复内容
     */
    private String replyContent;
    /**
     * 回复图片路径,多个图片以,作分割
     */
    private String replyImagePath;
    /**
     * 回复人
     */
    private String replyPerson;
    /**
     * 创建时间
     */
    private Date createTime;
    /**
     * 图片路径 ，多个图片以,作为分割
     */
    private List<String> imagePaths;

    /**
     * 是否需要电话回访 0 否 1 是
     */
    private Integer needPhoneCallback;

    public String getBlockCode() {
        return blockCode;
    }

    public String getContent() {
        return content;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public Integer getFeedbackInfoId() {
        return feedbackInfoId;
    }

    public Integer getGrade() {
        return grade;
    }

    public List<String> getImagePaths() {
        return imagePaths;
    }

    public Integer getInforCategory() {
        return inforCategory;
    }

    public Integer getInforType() {
        return inforType;
    }

    public Integer getNeedPhoneCallback() {
        return needPhoneCallback;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public String getReplyImagePath() {
        return replyImagePath;
    }

    public String getReplyPerson() {
        return replyPerson;
    }

    public Date getReplyTime() {
        return replyTime;
    }

    public Integer getResidentId() {
        return residentId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setBlockCode(String blockCode) {
        this.blockCode = blockCode;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setFeedbackInfoId(Integer feedbackInfoId) {
        this.feedbackInfoId = feedbackInfoId;
    }

    /**
     * Accepts any Integer, including null or values outside the documented 1-5 range; nothing here
     * enforces it.
     */
    public void setGrade(Integer grade) {
        this.grade = grade;
    }

    /**
     * Keeps the caller's list object itself, so later edits to that list show through
     * getImagePaths; the list implementation must be serializable for the whole object to
     * serialize.
     */
    public void setImagePaths(List<String> imagePaths) {
        this.imagePaths = imagePaths;
    }

    public void setInforCategory(Integer inforCategory) {
        this.inforCategory = inforCategory;
    }

    public void setInforType(Integer inforType) {
        this.inforType = inforType;
    }

    public void setNeedPhoneCallback(Integer needPhoneCallback) {
        this.needPhoneCallback = needPhoneCallback;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    /**
     * Reply images are held as a single String, unlike the List used for the resident's images, so
     * any splitting into separate paths happens outside this class.
     */
    public void setReplyImagePath(String replyImagePath) {
        this.replyImagePath = replyImagePath;
    }

    public void setReplyPerson(String replyPerson) {
        this.replyPerson = replyPerson;
    }

    public void setReplyTime(Date replyTime) {
        this.replyTime = replyTime;
    }

    public void setResidentId(Integer residentId) {
        this.residentId = residentId;
    }

    /**
     * Stores any Integer; moves between the documented status codes are not enforced here, so
     * jumping straight from 0 to 2 is accepted.
     */
    public void setStatus(Integer status) {
        this.status = status;
    }

}
