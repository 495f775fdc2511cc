/*
 * Read-only unit entry pairing a unit code with its display name, both null unless supplied.
 */
package com.norvizo.drarivik.client.vo.hjapp.model;

import java.io.Serializable;

/**
 * 单元
 */
public class UnitInfoVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 单元编号
     */
    private String unitCode;
    /**
     * 单元名称
     */
    private String unitName;

    public String getUnitCode() {
        return unitCode;
    }

    public String getUnitName() {
        return unitName;
    }
}
