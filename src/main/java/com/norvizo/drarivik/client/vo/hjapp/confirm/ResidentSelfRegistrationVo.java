/*
 * Holds a resident's self-registration request. It covers personal data from an identity document,
 * the address chain from block through building, unit and floor to house, proof images for
 * ownership and leases, and the review state. Single-valued and multi-valued house fields sit side
 * by side, houseCode with houseCodes and houseName with houseNames. Every getter and setter
 * touches only its own field, with no validation, defaults or derived values, so each field is
 * null until set and no setter updates any other field.
 */
package com.norvizo.drarivik.client.vo.hjapp.confirm;

import java.io.Serializable;
import java.util.Date;

public class ResidentSelfRegistrationVo implements Serializable {
    /**
     * The id is a plain string with no generated value, so it stays null until setId is called.
     */
    private String id;
    private String residentName;//用户姓名
    private String certificateno;//证件号
    /**
     * An Integer code for the relation to the householder; the bean gives no meaning to any value,
     * and null means unset.
     */
    private Integer relHouseHolder;//与房主关系
    /**
     * Block, building and unit each carry a code and a name, the floor carries only a name, and
     * the house has its code here with its name in houseName further down. Nothing ties these
     * levels together, so a caller changing one level must update the others.
     */
    private String blockCode;//小区编号
    private String blockName;//小区名称
    private String buildingName;//楼栋名称
    private String buildingCode;//楼栋编号
    private String unitName;//单元名称
    private String unitCode;//单元编号
    private String floorName;//楼层名称
    private String houseCode;//房屋编号
    /**
     * houseAddress is a separate string, not built from the block-to-floor fields above, so it can
     * disagree with them.
     */
    private String houseAddress;//房屋地址
    /**
     * realPhotoPic, frontPicUrl and backPicUrl hold image references as plain strings, and the
     * bean neither loads nor checks them.
     */
    private String realPhotoPic;//实名认证的头像
    private String frontPicUrl;//身份证正面图
    private String backPicUrl;//身份证反面图
    /**
     * This free text is independent of checkFlag, so changing the flag leaves it as it was.
     */
    private String remark;//审核不通过原因
    private Integer checkFlag;//审核标识
    /**
     * checkEndDate and createTime are mutable Date objects held by reference, so altering a Date
     * after setting it also changes this bean's value.
     */
    private Date checkEndDate;//审核结束时间
    private Date createTime;//创建时间
    /**
     * These six proof-image path fields are each set on their own, and the bean requires none of
     * them, so it accepts any mix of null and filled paths.
     */
    private String propertyPersonFrontPicPath;//产权人身份证正面图
    private String propertyPersonPicPath;//产权人身份证背面图
    private String propertyHousePicPath;//房产证图片路径
    private String contractInfoPicPath;//租约信息图片路径
    private String contractOwnerPicPath;// 业主的租约（文件路径）
    private String contractPersonPicPath;// 租客的租约（文件路径）
    private String houseName;//房屋户名
    /**
     * applyType and realFlag are Integer codes with no meanings defined in this class, and null in
     * either means unset.
     */
    private Integer applyType;//申请类型
    private Integer realFlag;//是否有登记信息标志
    /**
     * Each multi-valued field is a single string, not a list, so any separator inside it is the
     * caller's choice. houseCodes is not kept in step with houseCode, nor houseNames with
     * houseName.
     */
    private String houseCodes;//房屋多个编号
    private String houseNames;//房屋多个户名
    /**
     * This field is separate from houseAddress, and neither is filled from the other.
     */
    private String houseregisteraddress;//户籍地址
    /**
     * liveType has the same Integer type as liveType in HouseOwnerCheckVo, so the value can be
     * copied across without conversion.
     */
    private Integer liveType;//业主类型
    private String nationName;//民族
    private String issuingAuthority;//发证机关
    /**
     * The start and end dates are set separately, and nothing checks that the start comes before
     * the end.
     */
    private Date identificationStDate;//起始时间
    private Date identificationEdDate;//结束时间
    /**
     * Gender is kept as a name string, not a code, unlike relHouseHolder and liveType.
     */
    private String genderName;//性别
    /**
     * The property is named telmobile here, while MerchantInfoVo uses telemobile, so copying by
     * property name between the two does not carry this value.
     */
    private String telmobile;//电话
    /**
     * photo is a separate field from realPhotoPic, and setting one does not set the other.
     */
    private String photo;//头像

    public Integer getApplyType() {
        return applyType;
    }

    public String getBackPicUrl() {
        return backPicUrl;
    }

    public String getBlockCode() {
        return blockCode;
    }

    public String getBlockName() {
        return blockName;
    }

    public String getBuildingCode() {
        return buildingCode;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public String getCertificateno() {
        return certificateno;
    }

    public Date getCheckEndDate() {
        return checkEndDate;
    }

    public Integer getCheckFlag() {
        return checkFlag;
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

    public Date getCreateTime() {
        return createTime;
    }

    public String getFloorName() {
        return floorName;
    }

    public String getFrontPicUrl() {
        return frontPicUrl;
    }

    public String getGenderName() {
        return genderName;
    }

    public String getHouseAddress() {
        return houseAddress;
    }

    public String getHouseCode() {
        return houseCode;
    }

    public String getHouseCodes() {
        return houseCodes;
    }

    public String getHouseName() {
        return houseName;
    }

    public String getHouseNames() {
        return houseNames;
    }

    public String getHouseregisteraddress() {
        return houseregisteraddress;
    }

    public String getId() {
        return id;
    }

    public Date getIdentificationEdDate() {
        return identificationEdDate;
    }

    public Date getIdentificationStDate() {
        return identificationStDate;
    }

    public String getIssuingAuthority() {
        return issuingAuthority;
    }

    public Integer getLiveType() {
        return liveType;
    }

    public String getNationName() {
        return nationName;
    }

    public String getPhoto() {
        return photo;
    }

    public String getPropertyHousePicPath() {
        return propertyHousePicPath;
    }

    public String getPropertyPersonFrontPicPath() {
        return propertyPersonFrontPicPath;
    }

    public String getPropertyPersonPicPath() {
        return propertyPersonPicPath;
    }

    public Integer getRealFlag() {
        return realFlag;
    }

    public String getRealPhotoPic() {
        return realPhotoPic;
    }

    public Integer getRelHouseHolder() {
        return relHouseHolder;
    }

    public String getRemark() {
        return remark;
    }

    public String getResidentName() {
        return residentName;
    }

    public String getTelmobile() {
        return telmobile;
    }

    public String getUnitCode() {
        return unitCode;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setApplyType(Integer applyType) {
        this.applyType = applyType;
    }

    public void setBackPicUrl(String backPicUrl) {
        this.backPicUrl = backPicUrl;
    }

    public void setBlockCode(String blockCode) {
        this.blockCode = blockCode;
    }

    public void setBlockName(String blockName) {
        this.blockName = blockName;
    }

    public void setBuildingCode(String buildingCode) {
        this.buildingCode = buildingCode;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public void setCertificateno(String certificateno) {
        this.certificateno = certificateno;
    }

    public void setCheckEndDate(Date checkEndDate) {
        this.checkEndDate = checkEndDate;
    }

    public void setCheckFlag(Integer checkFlag) {
        this.checkFlag = checkFlag;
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

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public void setFrontPicUrl(String frontPicUrl) {
        this.frontPicUrl = frontPicUrl;
    }

    public void setGenderName(String genderName) {
        this.genderName = genderName;
    }

    public void setHouseAddress(String houseAddress) {
        this.houseAddress = houseAddress;
    }

    public void setHouseCode(String houseCode) {
        this.houseCode = houseCode;
    }

    public void setHouseCodes(String houseCodes) {
        this.houseCodes = houseCodes;
    }

    public void setHouseName(String houseName) {
        this.houseName = houseName;
    }

    public void setHouseNames(String houseNames) {
        this.houseNames = houseNames;
    }

    public void setHouseregisteraddress(String houseregisteraddress) {
        this.houseregisteraddress = houseregisteraddress;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIdentificationEdDate(Date identificationEdDate) {
        this.identificationEdDate = identificationEdDate;
    }

    public void setIdentificationStDate(Date identificationStDate) {
        this.identificationStDate = identificationStDate;
    }

    public void setIssuingAuthority(String issuingAuthority) {
        this.issuingAuthority = issuingAuthority;
    }

    public void setLiveType(Integer liveType) {
        this.liveType = liveType;
    }

    public void setNationName(String nationName) {
        this.nationName = nationName;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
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

    public void setRealFlag(Integer realFlag) {
        this.realFlag = realFlag;
    }

    public void setRealPhotoPic(String realPhotoPic) {
        this.realPhotoPic = realPhotoPic;
    }

    public void setRelHouseHolder(Integer relHouseHolder) {
        this.relHouseHolder = relHouseHolder;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setResidentName(String residentName) {
        this.residentName = residentName;
    }

    public void setTelmobile(String telmobile) {
        this.telmobile = telmobile;
    }

    public void setUnitCode(String unitCode) {
        this.unitCode = unitCode;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }
}
