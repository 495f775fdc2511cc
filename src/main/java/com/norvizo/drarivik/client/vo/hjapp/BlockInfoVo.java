/*
 * Serializable holder for one residential block's settings and scores, filled through plain
 * setters and read through matching getters with no checks or conversion. Every field starts null
 * until set. Each setter stores the given reference as is, so a Date passed to setEvalTime stays
 * shared with the caller.
 */
package com.norvizo.drarivik.client.vo.hjapp;

import java.io.Serializable;
import java.util.Date;

public class BlockInfoVo implements Serializable {
    /**
     * The fixed version number keeps streams written by earlier builds readable; changing it makes
     * those streams fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 所有小区编号
     */
    private String blockCode;
    /**
     * 小区名称
     */
    private String blockName;
    /**
     * 小区综合评分
     */
    private String averageScore;
    /**
     * 小区重大故障时间
     */
    private Date evalTime;
    /**
     * 上次校验密码时间
     */
    private String validatePwdDate;
    /**
     * 是否覆盖门禁广场 1覆盖 0不覆盖
     */
    private Integer isCoverAccess;
    /**
     * 特殊楼栋标识（是否是别墅）
     */
    private Integer specialFlag;
    /**
     * 开门密码
     */
    private String openDoorPwd;
    /**
     * This is an Integer here, whereas DynamicConfigVo carries a value of the same name as a
     * String, so moving the value between the two needs parsing.
     */
    private Integer appOpendoorType;
    private Integer indexGrade;
    private String indexUrl;
    /**
     * 小区类型（地产、物管）
     */
    private Integer blockType;
    /**
     * 动态配置内容
     */
    private String dynamicConfigJson;

    /**
     * 小区经度
     */
    private Double longitudes;
    /**
     * 小区纬度
     */
    private Double latitudes;

    public String getAverageScore() {
        return averageScore;
    }

    /**
     * The score is kept as text, so sorting or averaging needs parsing first, and null or
     * non-numeric values must be handled at that point.
     */
    public void setAverageScore(String averageScore) {
        this.averageScore = averageScore;
    }

    public String getBlockCode() {
        return blockCode;
    }

    public void setBlockCode(String blockCode) {
        this.blockCode = blockCode;
    }

    public String getBlockName() {
        return blockName;
    }

    public void setBlockName(String blockName) {
        this.blockName = blockName;
    }

    public Date getEvalTime() {
        return evalTime;
    }

    public void setEvalTime(Date evalTime) {
        this.evalTime = evalTime;
    }

    /**
     * Unlike evalTime, this date is a String, so its format is whatever the setter was given.
     */
    public String getValidatePwdDate() {
        return validatePwdDate;
    }

    public void setValidatePwdDate(String validatePwdDate) {
        this.validatePwdDate = validatePwdDate;
    }

    public Integer getIsCoverAccess() {
        return isCoverAccess;
    }

    public void setIsCoverAccess(Integer isCoverAccess) {
        this.isCoverAccess = isCoverAccess;
    }

    public Integer getSpecialFlag() {
        return specialFlag;
    }

    public void setSpecialFlag(Integer specialFlag) {
        this.specialFlag = specialFlag;
    }

    public String getOpenDoorPwd() {
        return openDoorPwd;
    }

    public void setOpenDoorPwd(String openDoorPwd) {
        this.openDoorPwd = openDoorPwd;
    }

    public Integer getAppOpendoorType() {
        return appOpendoorType;
    }

    public void setAppOpendoorType(Integer appOpendoorType) {
        this.appOpendoorType = appOpendoorType;
    }

    public Integer getIndexGrade() {
        return indexGrade;
    }

    public void setIndexGrade(Integer indexGrade) {
        this.indexGrade = indexGrade;
    }

    public String getIndexUrl() {
        return indexUrl;
    }

    public void setIndexUrl(String indexUrl) {
        this.indexUrl = indexUrl;
    }

    public Integer getBlockType() {
        return blockType;
    }

    public void setBlockType(Integer blockType) {
        this.blockType = blockType;
    }

    public String getDynamicConfigJson() {
        return dynamicConfigJson;
    }

    /**
     * Stored as raw text; nothing in this class parses it, so malformed JSON is kept unchanged.
     */
    public void setDynamicConfigJson(String dynamicConfigJson) {
        this.dynamicConfigJson = dynamicConfigJson;
    }

    public Double getLongitudes() {
        return longitudes;
    }

    /**
     * Both coordinates are boxed Doubles and may be null; unboxing them for distance math without
     * a null check throws NullPointerException.
     */
    public void setLongitudes(Double longitudes) {
        this.longitudes = longitudes;
    }

    public Double getLatitudes() {
        return latitudes;
    }

    public void setLatitudes(Double latitudes) {
        this.latitudes = latitudes;
    }
}
