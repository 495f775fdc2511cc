/*
 * Serializable result of a QR code scan describing one house and its owner's stay permissions, set
 * and read through plain accessors with no validation. The yes/no flags use two encodings: 1/2 for
 * isLive, isOverTime and insurance, and 1/0 for quickLive, longLive and certificateCheckFlag. Each
 * check should therefore compare against 1 rather than treat 0 as no.
 */
package com.norvizo.drarivik.client.vo.hjapp;

import java.io.Serializable;
import java.util.Date;

/**
 * Qr二维码扫描实体
 */
public class QrCodeInfoVo implements Serializable {
    /**
     * The explicit version 1 keeps serialized scan results readable across builds while the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A String like BlockInfoVo's blockCode, so the two compare with equals.
     */
    private String blockCode;

    /**
     * 楼栋编号
     */
    private String buildingname;

    /**
     * 业主是否入住(1是2否)
     */
    private Integer isLive;

    /**
     * '业主是否过期(1是2否)
     */
    private Integer isOverTime;

    /**
     * 有效截止时间
     */
    private Date validTime;

    /**
     * 单元号
     */
    private String unitnum;

    /**
     * 业主是否有快捷入住权限１是０否
     */
    private Integer quickLive;

    /**
     * 业主是否有长期入住权限１是０否
     */
    private Integer longLive;

    /**
     * '业主是否是安进宝用户(1是2否)
     */
    private Integer insurance;

    /**
     * 房号
     */
    private String housecode;

    /**
     * '门铃号码(6位数字长度)
     */
    private String housenum;

    /**
     * 认证授权(1是0否)
     */
    private Integer certificateCheckFlag;

    public String getBlockCode() {
        return blockCode;
    }

    public String getBuildingname() {
        return buildingname;
    }

    public Integer getCertificateCheckFlag() {
        return certificateCheckFlag;
    }

    public String getHousecode() {
        return housecode;
    }

    public String getHousenum() {
        return housenum;
    }

    public Integer getInsurance() {
        return insurance;
    }

    public Integer getIsLive() {
        return isLive;
    }

    public Integer getIsOverTime() {
        return isOverTime;
    }

    public Integer getLongLive() {
        return longLive;
    }

    public Integer getQuickLive() {
        return quickLive;
    }

    public String getUnitnum() {
        return unitnum;
    }

    public Date getValidTime() {
        return validTime;
    }

    public void setBlockCode(String blockCode) {
        this.blockCode = blockCode;
    }

    public void setBuildingname(String buildingname) {
        this.buildingname = buildingname;
    }

    public void setCertificateCheckFlag(Integer certificateCheckFlag) {
        this.certificateCheckFlag = certificateCheckFlag;
    }

    public void setHousecode(String housecode) {
        this.housecode = housecode;
    }

    /**
     * The door-bell number is a String, so a six-digit value keeps any leading zeros; its length
     * is not checked here.
     */
    public void setHousenum(String housenum) {
        this.housenum = housenum;
    }

    /**
     * Uses 1 for yes and 2 for no, so a test for 0 matches no documented value.
     */
    public void setInsurance(Integer insurance) {
        this.insurance = insurance;
    }

    public void setIsLive(Integer isLive) {
        this.isLive = isLive;
    }

    public void setIsOverTime(Integer isOverTime) {
        this.isOverTime = isOverTime;
    }

    public void setLongLive(Integer longLive) {
        this.longLive = longLive;
    }

    public void setQuickLive(Integer quickLive) {
        this.quickLive = quickLive;
    }

    public void setUnitnum(String unitnum) {
        this.unitnum = unitnum;
    }

    /**
     * The expiry date and isOverTime are set separately; nothing here derives one from the other,
     * so they can disagree.
     */
    public void setValidTime(Date validTime) {
        this.validTime = validTime;
    }
}
