/*
 * Read-only name and value pair for one item of a detail view, with the value kept as display text
 * rather than as a number.
 */
package com.norvizo.drarivik.client.vo.hjapp.index;

import java.io.Serializable;

/**
 * 分项详情
 */
public class ItemDetailVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 分项名称
     */
    private String itemName;
    /**
     * 分项值
     */
    private String valueText;

    public String getItemName() {
        return itemName;
    }

    public String getValueText() {
        return valueText;
    }
}
