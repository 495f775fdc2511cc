/*
 * Holds a residential block application, with its name, address and a longitude/latitude pair.
 * Each getter and setter reads or writes only its own field, with no checks, so any field stays
 * null until a caller sets it.
 */
package com.norvizo.drarivik.client.vo.hjapp.confirm;

import java.io.Serializable;

/**
 * <p>说明</p> 小区申请信息VO
 */
public class BlockApplyVo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String blockName;//小区名称
    /**
     * Longitude and latitude are boxed Double values with separate setters, so a missing
     * coordinate stays null rather than 0.0 and one half of the pair can be set without the other.
     */
    private Double longitudes;//经度坐标
    private Double latitudes;//纬度坐标
    private String address;//小区地址

    public String getAddress() {
        return address;
    }

    public String getBlockName() {
        return blockName;
    }

    public Double getLatitudes() {
        return latitudes;
    }

    public Double getLongitudes() {
        return longitudes;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBlockName(String blockName) {
        this.blockName = blockName;
    }

    public void setLatitudes(Double latitudes) {
        this.latitudes = latitudes;
    }

    public void setLongitudes(Double longitudes) {
        this.longitudes = longitudes;
    }
}
