/*
 * Read-only house entry pairing a house code with its room number text, both null unless supplied.
 */
package com.norvizo.drarivik.client.vo.hjapp.model;

import java.io.Serializable;

/**
 * 房屋
 */
public class HouseInfoVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 房屋编号
     */
    private String houseCode;
    /**
     * 房号
     */
    private String houseName;

    public String getHouseCode() {
        return houseCode;
    }

    public String getHouseName() {
        return houseName;
    }
}
