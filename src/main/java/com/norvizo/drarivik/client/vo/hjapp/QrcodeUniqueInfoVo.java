/*
 * Result of checking a scanned QR code, carrying a code type plus the house and block identifiers
 * and their names, all read-only.
 */
package com.norvizo.drarivik.client.vo.hjapp;

import java.io.Serializable;

/**
 * 二维码校验结果
 */
public class QrcodeUniqueInfoVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 二维码类型 1房屋 2小区
     */
    private Integer codeType;
    /**
     * 房屋编号
     */
    private String houseCode;
    /**
     * 房屋地址
     */
    private String houseAddress;
    /**
     * 小区编号
     */
    private String blockCode;
    /**
     * 小区名称
     */
    private String blockName;

    /**
     * Boxed Integer, so the value may be null and must be handled before it is compared with the
     * type values.
     */
    public Integer getCodeType() {
        return codeType;
    }

    public String getHouseCode() {
        return houseCode;
    }

    public String getHouseAddress() {
        return houseAddress;
    }

    public String getBlockCode() {
        return blockCode;
    }

    public String getBlockName() {
        return blockName;
    }
}
