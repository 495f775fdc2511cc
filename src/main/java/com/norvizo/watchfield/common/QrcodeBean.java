/*
 * Serializable holder of a contract QR code's content; userInfo has only a getter, so it is filled
 * by deserialization or reflection.
 */
package com.norvizo.watchfield.common;

import java.io.Serializable;

/**
 * 合同二维码内容
 */
public class QrcodeBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 合同ID
     */
    private String userInfo;

    public String getUserInfo() {
        return userInfo;
    }
}
