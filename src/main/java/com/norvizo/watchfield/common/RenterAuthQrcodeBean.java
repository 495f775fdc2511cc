/*
 * Serializable payload for a tenant authorization QR code: the authorizing phone number, the
 * tenant resident id, the authorized content and the time. Only setters exist, so the values leave
 * the object through serialization or reflection.
 */
package com.norvizo.watchfield.common;

import java.io.Serializable;

/**
 * 租客授权二维码内容
 */
public class RenterAuthQrcodeBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 授权人手机号
     */
    private String phone;
    /**
     * 租客住户ID
     */
    private Integer id;
    /**
     * 授权内容
     */
    private String auth;
    /**
     * 授权时间
     */
    private String time;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
