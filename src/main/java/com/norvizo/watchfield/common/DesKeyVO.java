/*
 * Serializable holder of one key string; with no setter or constructor, the field is filled only
 * by deserialization or reflection.
 */
package com.norvizo.watchfield.common;

import java.io.Serializable;

/**
 * 密码加密密钥
 */
public class DesKeyVO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * AES密钥
     */
    private String aesKey;

    public String getAesKey() {
        return aesKey;
    }
}
