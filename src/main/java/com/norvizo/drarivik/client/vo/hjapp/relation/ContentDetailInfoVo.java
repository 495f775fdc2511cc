/*
 * Serializable holder for one assistance item's text and its cost. With getters only, both fields
 * come from deserialization, and money reads 0.0 when absent.
 */
package com.norvizo.drarivik.client.vo.hjapp.relation;

import java.io.Serializable;

/**
 * 帮扶内容
 */
public class ContentDetailInfoVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 内容
     */
    private String content;
    /**
     * 费用
     */
    private double money;

    public String getContent() {
        return content;
    }

    public double getMoney() {
        return money;
    }
}
