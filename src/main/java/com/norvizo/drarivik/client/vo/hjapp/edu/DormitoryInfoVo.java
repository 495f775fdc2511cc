/*
 * Read-only dormitory record: its address and the residents who share it, each a
 * ResidentBaseInfoVo.
 */
package com.norvizo.drarivik.client.vo.hjapp.edu;

import com.norvizo.drarivik.client.vo.hjapp.resident.ResidentBaseInfoVo;

import java.io.Serializable;
import java.util.List;

/**
 * 宿舍信息
 */
public class DormitoryInfoVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 宿舍地址
     */
    private String houseAddress;
    /**
     * 同宿舍人员
     */
    private List<ResidentBaseInfoVo> list;

    public String getHouseAddress() {
        return houseAddress;
    }

    /**
     * Returns the stored list itself, so changes the caller makes show up in this object.
     */
    public List<ResidentBaseInfoVo> getList() {
        return list;
    }
}
