/*
 * Serializable record of one moment post, carrying its content, media paths, author details, like
 * and comment counts, and status flags such as isLike and validFlag. Values are set and read
 * through plain accessors, listed alphabetically, that neither copy nor check anything. Every
 * field is a boxed number, String, Date or List that starts at null, so numeric fields must be
 * null-checked before unboxing.
 */
package com.norvizo.drarivik.client.vo.hjapp;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * @Description 消息提醒实体
 */
public class MomentInfoVo implements Serializable {

    /**
     * The explicit version 1 lets objects written by earlier builds still deserialize while field
     * types stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 主键
     */
    private String momentInfoId;

    /**
     * 小区分类
     */
    private Integer category;

    /**
     * 视频路径
     */
    private String videoPath;

    /**
     * 图片路径
     */
    private List<String> imagePaths;

    /**
     * 小图路径
     */
    private List<String> thumbnailImagePaths;

    /**
     * 单图的大图路径
     */
    private String imagePathoSingle;

    /**
     * 是否点赞
     */
    private Integer isLike;

    /**
     * 来自某个第三方app
     */
    private String contentUrl;

    /**
     * 点赞数
     */
    private Integer countlike;

    /**
     * 评论数
     */
    private Integer countcomment;

    /**
     * 来源
     */
    private Integer source;

    /**
     * 发送者手机号码
     */
    private String sendPersonPhoneNum;

    /**
     * 回复信息发布时间
     */
    private Date createTime;

    /**
     * 修改时间
     */
    private Date updateTime;

    /**
     * 内容
     */
    private String content;

    /**
     * 小区编号
     */
    private String blockCode;

    /**
     * 楼栋名称
     */
    private String blockname;

    /**
     * 发送者姓名
     */
    private String nickname;

    /**
     * 发送者登陆名
     */
    private String residentLoginId;

    /**
     * 头像
     */
    private String headImg;

    /**
     * 有效标示 1有效数据 0删除数据
     */
    private Integer validFlag;

    /**
     * 对应residentid
     */
    private Integer residentid;

    /**
     * 管家消息统计量
     */
    private String imagecount;

    /**
     * 默认是原来的纵向
     */
    private Integer fileType;

    /**
     * 管家视频路径
     */
    private String fileVideoPath;
    /**
     * 实名认证标志 1 未认证 2 已认证
     */
    private Integer identityCheckFlag;
    /**
     * 查询到的最新的信息数量
     */
    private Integer countNewMoment;
    /**
     * 信息类型描述
     */
    private String categoryName;

    /**
     * The claim marker is a boxed Integer, so it is null until set and must be checked before
     * unboxing.
     */
    private Integer lostStatus; //认领标识

    public String getBlockCode() {
        return blockCode;
    }

    public String getBlockname() {
        return blockname;
    }

    public Integer getCategory() {
        return category;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getContent() {
        return content;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public Integer getCountNewMoment() {
        return countNewMoment;
    }

    /**
     * Counts are boxed, so an unset count is null rather than 0; adding to getCountcomment()
     * without a check throws NullPointerException.
     */
    public Integer getCountcomment() {
        return countcomment;
    }

    /**
     * The same null rule as the comment count applies; for example, getCountlike() + 1 fails when
     * no count was set.
     */
    public Integer getCountlike() {
        return countlike;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public Integer getFileType() {
        return fileType;
    }

    public String getFileVideoPath() {
        return fileVideoPath;
    }

    public String getHeadImg() {
        return headImg;
    }

    public Integer getIdentityCheckFlag() {
        return identityCheckFlag;
    }

    /**
     * The single large-image path is kept apart from both lists and set independently of them.
     */
    public String getImagePathoSingle() {
        return imagePathoSingle;
    }

    /**
     * Returns the stored list itself, not a copy, so callers who modify it change this object's
     * state.
     */
    public List<String> getImagePaths() {
        return imagePaths;
    }

    /**
     * Although it holds a count, this value is a String, so numeric use needs parsing, and a
     * non-numeric value fails at that point.
     */
    public String getImagecount() {
        return imagecount;
    }

    public Integer getIsLike() {
        return isLike;
    }

    public Integer getLostStatus() {
        return lostStatus;
    }

    public String getMomentInfoId() {
        return momentInfoId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getResidentLoginId() {
        return residentLoginId;
    }

    /**
     * The numeric resident id is held alongside the String residentLoginId; the two are not
     * cross-checked here.
     */
    public Integer getResidentid() {
        return residentid;
    }

    public String getSendPersonPhoneNum() {
        return sendPersonPhoneNum;
    }

    public Integer getSource() {
        return source;
    }

    /**
     * The thumbnail list is separate from imagePaths; nothing here keeps the two the same length
     * or order, so matching them by index relies on whoever filled them.
     */
    public List<String> getThumbnailImagePaths() {
        return thumbnailImagePaths;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    /**
     * Returns the stored flag as is; filtering out entries marked deleted is left to callers.
     */
    public Integer getValidFlag() {
        return validFlag;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setBlockCode(String blockCode) {
        this.blockCode = blockCode;
    }

    public void setBlockname(String blockname) {
        this.blockname = blockname;
    }

    public void setCategory(Integer category) {
        this.category = category;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    /**
     * Stored as given; this class does not compute it from any other field.
     */
    public void setCountNewMoment(Integer countNewMoment) {
        this.countNewMoment = countNewMoment;
    }

    public void setCountcomment(Integer countcomment) {
        this.countcomment = countcomment;
    }

    public void setCountlike(Integer countlike) {
        this.countlike = countlike;
    }

    /**
     * Creation and update times are separate Dates set independently; nothing here orders them,
     * and each Date is shared with the caller rather than copied.
     */
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setFileType(Integer fileType) {
        this.fileType = fileType;
    }

    public void setFileVideoPath(String fileVideoPath) {
        this.fileVideoPath = fileVideoPath;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    /**
     * The flag is stored unchecked; the documented values are 1 and 2, so testing for 0 matches
     * neither documented state.
     */
    public void setIdentityCheckFlag(Integer identityCheckFlag) {
        this.identityCheckFlag = identityCheckFlag;
    }

    public void setImagePathoSingle(String imagePathoSingle) {
        this.imagePathoSingle = imagePathoSingle;
    }

    /**
     * Stores the caller's list by reference; for the whole object to serialize, that list and its
     * elements must be serializable.
     */
    public void setImagePaths(List<String> imagePaths) {
        this.imagePaths = imagePaths;
    }

    public void setImagecount(String imagecount) {
        this.imagecount = imagecount;
    }

    public void setIsLike(Integer isLike) {
        this.isLike = isLike;
    }

    public void setLostStatus(Integer lostStatus) {
        this.lostStatus = lostStatus;
    }

    public void setMomentInfoId(String momentInfoId) {
        this.momentInfoId = momentInfoId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setResidentLoginId(String residentLoginId) {
        this.residentLoginId = residentLoginId;
    }

    public void setResidentid(Integer residentid) {
        this.residentid = residentid;
    }

    public void setSendPersonPhoneNum(String sendPersonPhoneNum) {
        this.sendPersonPhoneNum = sendPersonPhoneNum;
    }

    public void setSource(Integer source) {
        this.source = source;
    }

    public void setThumbnailImagePaths(List<String> thumbnailImagePaths) {
        this.thumbnailImagePaths = thumbnailImagePaths;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Accepts any Integer; values other than the documented 1 and 0 are stored without complaint.
     */
    public void setValidFlag(Integer validFlag) {
        this.validFlag = validFlag;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }
}
