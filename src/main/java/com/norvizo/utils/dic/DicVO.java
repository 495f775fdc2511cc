/*
 * One dictionary entry pairing a numeric code with a display name; code has no setter, so it is 0
 * unless deserialization supplies it.
 */
package com.norvizo.utils.dic;

import java.io.Serializable;

/**
 * 数据字典项
 */
public class DicVO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 编码
     */
    private int code;
    /**
     * 名称
     */
    private String name;

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
