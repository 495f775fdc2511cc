/*
 * Mutable bean describing one access-control door: its identity and naming, the block it belongs
 * to, its network and location data, and its status. Every field has a plain getter and setter
 * with no checks, so values are stored exactly as given, including null. Boxed types for the flag
 * and coordinates let an unset value stay null instead of defaulting to zero.
 */
package com.norvizo.drarivik.client.vo.hjapp;

import java.io.Serializable;
import java.util.Date;

/**
 * 门禁设备
 */
public class EquipmentAccessListVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 门禁ID
     */
    private String id;
    /**
     * 门锁状态
     */
    private String doorlockType;
    /**
     * 门禁别名
     */
    private String doorAlias;
    /**
     * 门禁名称
     */
    private String doorName;
    /**
     * 小区编号
     */
    private String blockCode;
    /**
     * 小区名称
     */
    private String blockName;
    /**
     * 设备地址
     */
    private String equipmentAddress;
    /**
     * 更新时间
     */
    private Date updateTime;
    /**
     * 有效标识
     */
    private Integer validFlag;
    /**
     * WIFI MAC地址
     */
    private String wifiMac;
    /**
     * 纬度
     */
    private Double latitudes;
    /**
     * 经度
     */
    private Double longitudes;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The lock state is kept as a string, so comparisons need equals, not a numeric test.
     */
    public String getDoorlockType() {
        return doorlockType;
    }

    public void setDoorlockType(String doorlockType) {
        this.doorlockType = doorlockType;
    }

    public String getDoorAlias() {
        return doorAlias;
    }

    public void setDoorAlias(String doorAlias) {
        this.doorAlias = doorAlias;
    }

    public String getDoorName() {
        return doorName;
    }

    public void setDoorName(String doorName) {
        this.doorName = doorName;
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

    public String getEquipmentAddress() {
        return equipmentAddress;
    }

    public void setEquipmentAddress(String equipmentAddress) {
        this.equipmentAddress = equipmentAddress;
    }

    /**
     * Returns the Date object that was stored, not a copy, so changing it also changes this
     * record.
     */
    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Null means the flag was never set; unboxing it into an int without a check throws
     * NullPointerException.
     */
    public Integer getValidFlag() {
        return validFlag;
    }

    public void setValidFlag(Integer validFlag) {
        this.validFlag = validFlag;
    }

    public String getWifiMac() {
        return wifiMac;
    }

    public void setWifiMac(String wifiMac) {
        this.wifiMac = wifiMac;
    }

    /**
     * Latitude and longitude are separate Double fields, so a record with only one of them set
     * still has the other as null.
     */
    public Double getLatitudes() {
        return latitudes;
    }

    public void setLatitudes(Double latitudes) {
        this.latitudes = latitudes;
    }

    public Double getLongitudes() {
        return longitudes;
    }

    public void setLongitudes(Double longitudes) {
        this.longitudes = longitudes;
    }
}
