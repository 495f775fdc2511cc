/*
 * Gathers one resident's living and authentication record into a serializable object: identifiers,
 * names, dates, several integer state codes, contact and card numbers, and many image paths or
 * URLs. Each getter returns its field and each setter stores its argument as given, with no
 * validation, conversion or defensive copy, so the object is only as consistent as the code that
 * fills it. The two property-verification image fields are declared after the accessors. Java
 * allows this, so their placement has no effect on behavior or serialization.
 */
package com.norvizo.drarivik.client.vo.hjapp.record;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Description:居住信息界面Vo类
 */
public class LiveInfoVo implements Serializable {
    /**
     * With an explicit serialVersionUID, reordering members, including the two fields at the
     * bottom, keeps serialized compatibility; changing the number stops previously serialized
     * instances from being read.
     */
    private static final long serialVersionUID = 1905168127288438633L;
    private String liveId; //主键ID
    /**
     * residentId is an Integer while liveId and applyId are strings, so callers must not assume
     * the identifiers share a type.
     */
    private Integer residentId; //住户id
    private String residentName; //住户名称
    /**
     * Date is mutable and is returned by reference, so a caller who changes the returned Date
     * changes this object's value; the same holds for checkEndDate.
     */
    private Date liveTime; //入住时间
    private Integer applyType; //认证类型
    private String applyId; //审批Id
    private String realPhotoPic; //真实人脸图头像路径
    private String photo;  //住户头像web路径
    private String identityAuthorityId; //身份认证id
    /**
     * The field and its accessors use a lowercase a, so bean tools expose it as identityauthority,
     * separate from the identityAuthorityId property beside it.
     */
    private Integer identityauthority;  //身份认证状态
    private String accessCardAuthorityId; //开门认证id
    /**
     * Both houseOwnerValidFlag and validFlag are boxed Integers with no default, so an unset flag
     * reads as null, and unboxing it into an int throws NullPointerException.
     */
    private Integer houseOwnerValidFlag;
    private String certificateNo;  //证件号码
    private String telMobile; //电话号码
    private String accessCardNo; //门禁卡号
    /**
     * status, applyType and liveType are raw codes with no mapping or range check in this class,
     * so any integer, or null, can be stored.
     */
    private Integer status; //认证状态
    private Integer liveType; //居住类型
    private Integer relHouseHolder; // 家庭成员时所拥有居住房id
    private String frontPicUrl; //身份证正面图片
    private String backPicUrl; //身份证反面图片
    private String contractInfoPicPath; //产权和合同信息图片路径
    private String contractOwnerPicPath; //合同图片业主权路径
    private String contractPersonPicPath; //合同业主图片路径
    private String openImagePicUrl; //开门认证照片
    private String propertyPersonFrontPicPath;   //  物业认证图片-证件信息
    /**
     * picUrls is stored and returned as the same List reference, so edits made through the
     * setter's argument or the getter's result show up here, and a list that was never set is null
     * rather than empty.
     */
    private List<String> picUrls;
    private Integer validFlag;
    private Date checkEndDate; //认证完成时间

    public String getAccessCardAuthorityId() {
        return accessCardAuthorityId;
    }

    public String getAccessCardNo() {
        return accessCardNo;
    }

    public String getApplyId() {
        return applyId;
    }

    public Integer getApplyType() {
        return applyType;
    }

    public String getBackPicUrl() {
        return backPicUrl;
    }

    public String getCertificateNo() {
        return certificateNo;
    }

    public Date getCheckEndDate() {
        return checkEndDate;
    }

    public String getContractInfoPicPath() {
        return contractInfoPicPath;
    }

    public String getContractOwnerPicPath() {
        return contractOwnerPicPath;
    }

    public String getContractPersonPicPath() {
        return contractPersonPicPath;
    }

    public String getFrontPicUrl() {
        return frontPicUrl;
    }

    public Integer getHouseOwnerValidFlag() {
        return houseOwnerValidFlag;
    }

    public String getIdentityAuthorityId() {
        return identityAuthorityId;
    }

    public Integer getIdentityauthority() {
        return identityauthority;
    }

    public String getLiveId() {
        return liveId;
    }

    public Date getLiveTime() {
        return liveTime;
    }

    public Integer getLiveType() {
        return liveType;
    }

    public String getOpenImagePicUrl() {
        return openImagePicUrl;
    }

    public String getPhoto() {
        return photo;
    }

    public List<String> getPicUrls() {
        return picUrls;
    }

    /**
     * Reads a field declared at the bottom of the class; where a field sits in the class body does
     * not matter to methods.
     */
    public String getPropertyHousePicPath() {
        return propertyHousePicPath;
    }

    public String getPropertyPersonFrontPicPath() {
        return propertyPersonFrontPicPath;
    }

    public String getPropertyPersonPicPath() {
        return propertyPersonPicPath;
    }

    public String getRealPhotoPic() {
        return realPhotoPic;
    }

    public Integer getRelHouseHolder() {
        return relHouseHolder;
    }

    public Integer getResidentId() {
        return residentId;
    }

    public String getResidentName() {
        return residentName;
    }

    public Integer getStatus() {
        return status;
    }

    public String getTelMobile() {
        return telMobile;
    }

    public Integer getValidFlag() {
        return validFlag;
    }

    public void setAccessCardAuthorityId(String accessCardAuthorityId) {
        this.accessCardAuthorityId = accessCardAuthorityId;
    }

    public void setAccessCardNo(String accessCardNo) {
        this.accessCardNo = accessCardNo;
    }

    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }

    public void setApplyType(Integer applyType) {
        this.applyType = applyType;
    }

    public void setBackPicUrl(String backPicUrl) {
        this.backPicUrl = backPicUrl;
    }

    public void setCertificateNo(String certificateNo) {
        this.certificateNo = certificateNo;
    }

    public void setCheckEndDate(Date checkEndDate) {
        this.checkEndDate = checkEndDate;
    }

    public void setContractInfoPicPath(String contractInfoPicPath) {
        this.contractInfoPicPath = contractInfoPicPath;
    }

    public void setContractOwnerPicPath(String contractOwnerPicPath) {
        this.contractOwnerPicPath = contractOwnerPicPath;
    }

    public void setContractPersonPicPath(String contractPersonPicPath) {
        this.contractPersonPicPath = contractPersonPicPath;
    }

    public void setFrontPicUrl(String frontPicUrl) {
        this.frontPicUrl = frontPicUrl;
    }

    public void setHouseOwnerValidFlag(Integer houseOwnerValidFlag) {
        this.houseOwnerValidFlag = houseOwnerValidFlag;
    }

    public void setIdentityAuthorityId(String identityAuthorityId) {
        this.identityAuthorityId = identityAuthorityId;
    }

    public void setIdentityauthority(Integer identityauthority) {
        this.identityauthority = identityauthority;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public void setLiveTime(Date liveTime) {
        this.liveTime = liveTime;
    }

    public void setLiveType(Integer liveType) {
        this.liveType = liveType;
    }

    public void setOpenImagePicUrl(String openImagePicUrl) {
        this.openImagePicUrl = openImagePicUrl;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setPicUrls(List<String> picUrls) {
        this.picUrls = picUrls;
    }

    public void setPropertyHousePicPath(String propertyHousePicPath) {
        this.propertyHousePicPath = propertyHousePicPath;
    }

    public void setPropertyPersonFrontPicPath(String propertyPersonFrontPicPath) {
        this.propertyPersonFrontPicPath = propertyPersonFrontPicPath;
    }

    public void setPropertyPersonPicPath(String propertyPersonPicPath) {
        this.propertyPersonPicPath = propertyPersonPicPath;
    }

    public void setRealPhotoPic(String realPhotoPic) {
        this.realPhotoPic = realPhotoPic;
    }

    public void setRelHouseHolder(Integer relHouseHolder) {
        this.relHouseHolder = relHouseHolder;
    }

    public void setResidentId(Integer residentId) {
        this.residentId = residentId;
    }

    public void setResidentName(String residentName) {
        this.residentName = residentName;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setTelMobile(String telMobile) {
        this.telMobile = telMobile;
    }

    public void setValidFlag(Integer validFlag) {
        this.validFlag = validFlag;
    }

    /**
     * Declared after all accessors but still ordinary instance fields, initialized to null like
     * the rest and included in default serialization.
     */
    private String propertyHousePicPath;   //  物业认证图片-房产
    private String propertyPersonPicPath;   //  物业认证-人头像

}
