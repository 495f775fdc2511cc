/*
 * Holds a merchant approval record. It covers the merchant's identity and contact details, the
 * service area in two forms and a licence image path, plus the review trail of applicant,
 * reviewer, status and timestamps. Every getter and setter touches only its own field, so the
 * fields are independent and any one not yet set reads as null.
 */
package com.norvizo.drarivik.client.vo.hjapp.confirm;

import java.io.Serializable;
import java.util.Date;

/**
 * <p>说明</p> 商户审批信息VO
 */
public class MerchantInfoVo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * This id is a separate string from merchantId, and nothing here ties one to the other.
     */
    private String id;
    private String merchantId;//商户id
    private String merchantName;//商户名称
    private String inChargeName;//负责人姓名
    private String telemobile;//联系电话
    private String address;//商户地址
    private String type;//商户类型
    /**
     * Kept alongside regionServeText, but the bean does not derive one from the other, so a caller
     * that changes one must update the other itself.
     */
    private String regionServe;//服务范围
    private String licencePath;//图片路径
    /**
     * This flag is an Integer, while HouseOwnerCheckVo keeps its review flag as a Short, so a
     * value copied between the two needs a conversion.
     */
    private Integer checkFlag;//审核状态
    private String applyPerson;//申请人
    private String applyMobile;//申请人联系电话
    /**
     * createTime, updateTime and checkTime are mutable java.util.Date objects held by reference,
     * so changing a Date after passing it in or reading it out also changes the value held here.
     */
    private Date createTime;//创建时间
    private Date updateTime;//更新时间
    private String remark;//备注
    private String checkPerson;//审核人
    private Date checkTime;//审核时间
    private String regionServeText;//服务范围文本

    public String getAddress() {
        return address;
    }

    public String getApplyMobile() {
        return applyMobile;
    }

    public String getApplyPerson() {
        return applyPerson;
    }

    public Integer getCheckFlag() {
        return checkFlag;
    }

    public String getCheckPerson() {
        return checkPerson;
    }

    public Date getCheckTime() {
        return checkTime;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public String getId() {
        return id;
    }

    public String getInChargeName() {
        return inChargeName;
    }

    public String getLicencePath() {
        return licencePath;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getRegionServe() {
        return regionServe;
    }

    public String getRegionServeText() {
        return regionServeText;
    }

    public String getRemark() {
        return remark;
    }

    public String getTelemobile() {
        return telemobile;
    }

    public String getType() {
        return type;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setApplyMobile(String applyMobile) {
        this.applyMobile = applyMobile;
    }

    public void setApplyPerson(String applyPerson) {
        this.applyPerson = applyPerson;
    }

    public void setCheckFlag(Integer checkFlag) {
        this.checkFlag = checkFlag;
    }

    public void setCheckPerson(String checkPerson) {
        this.checkPerson = checkPerson;
    }

    /**
     * Nothing links checkTime to checkPerson or checkFlag, so a caller recording a review outcome
     * must set all three itself.
     */
    public void setCheckTime(Date checkTime) {
        this.checkTime = checkTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInChargeName(String inChargeName) {
        this.inChargeName = inChargeName;
    }

    public void setLicencePath(String licencePath) {
        this.licencePath = licencePath;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public void setRegionServe(String regionServe) {
        this.regionServe = regionServe;
    }

    public void setRegionServeText(String regionServeText) {
        this.regionServeText = regionServeText;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setTelemobile(String telemobile) {
        this.telemobile = telemobile;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
