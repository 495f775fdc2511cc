/*
 * Rental filing record covering the record number, the property from block down to house, the rent
 * type and lease dates, the people filed, the agency, a signature image and a detail-page address.
 * Read and write access is uneven. Block code, the person list and the agency fields can only be
 * set, while the record number and detail URL can only be read. A filing built through these
 * setters therefore has no record number of its own.
 */
package com.norvizo.drarivik.client.vo.hjapp.filing;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 租赁报备信息
 */
public class BackupInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 报备编号
     */
    private String recordNo;
    /**
     * 小区编号
     */
    private String blockCode;
    /**
     * 小区名称
     */
    private String blockName;
    /**
     * 楼栋
     */
    private String buildingName;
    /**
     * 单元
     */
    private String unitName;
    /**
     * 房号
     */
    private String houseName;
    /**
     * 出租类型
     */
    private String rentedType;
    /**
     * 租期开始
     */
    private Date leaseStartTime;
    /**
     * 租期结束
     */
    private Date leaseEndTime;
    /**
     * 报备人
     */
    private List<BackupPerson> personList;
    /**
     * 中介ID
     */
    private String merchantId;
    /**
     * 中介名称
     */
    private String merchantName;
    /**
     * 签名图片
     */
    private String signaturePath;
    /**
     * 详情页地址
     */
    private String urlPath;

    public String getRecordNo() {
        return recordNo;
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

    public String getBuildingName() {
        return buildingName;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String getHouseName() {
        return houseName;
    }

    public void setHouseName(String houseName) {
        this.houseName = houseName;
    }

    public String getRentedType() {
        return rentedType;
    }

    public void setRentedType(String rentedType) {
        this.rentedType = rentedType;
    }

    /**
     * Lease start and end are independent Date fields; each setter stores its Date as given, and
     * the two dates are not compared here.
     */
    public Date getLeaseStartTime() {
        return leaseStartTime;
    }

    public void setLeaseStartTime(Date leaseStartTime) {
        this.leaseStartTime = leaseStartTime;
    }

    public Date getLeaseEndTime() {
        return leaseEndTime;
    }

    public void setLeaseEndTime(Date leaseEndTime) {
        this.leaseEndTime = leaseEndTime;
    }

    /**
     * Stores the caller's list reference, so later edits to that list change this record's
     * persons.
     */
    public void setPersonList(List<BackupPerson> personList) {
        this.personList = personList;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    /**
     * This signature path belongs to the filing as a whole; each BackupPerson carries its own
     * separate one.
     */
    public String getSignaturePath() {
        return signaturePath;
    }

    public void setSignaturePath(String signaturePath) {
        this.signaturePath = signaturePath;
    }

    public String getUrlPath() {
        return urlPath;
    }
}
