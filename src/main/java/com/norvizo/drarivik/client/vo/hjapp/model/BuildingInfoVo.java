/*
 * Read-only building entry pairing a building code with its display name, both null unless
 * supplied.
 */
package com.norvizo.drarivik.client.vo.hjapp.model;

import java.io.Serializable;

/**
 * 楼栋
 */
public class BuildingInfoVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 楼栋编号
     */
    private String buildingCode;
    /**
     * 楼栋名称
     */
    private String buildingName;

    public String getBuildingCode() {
        return buildingCode;
    }

    public String getBuildingName() {
        return buildingName;
    }
}
