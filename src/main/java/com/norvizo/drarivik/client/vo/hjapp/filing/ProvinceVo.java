/*
 * Read-only pair of string fields, x and y, each returned by its own getter; the class offers no
 * way to set them.
 */
package com.norvizo.drarivik.client.vo.hjapp.filing;

import java.io.Serializable;

/**
 * 行政区域
 */
public class ProvinceVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 区域编码
     */
    private String x;
    /**
     * 区域名称
     */
    private String y;

    public String getX() {
        return x;
    }

    public String getY() {
        return y;
    }
}
