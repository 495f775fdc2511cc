/*
 * Pairs an access ID with its lock state as text. Both fields are read-only, so callers compare
 * the state as a string, not a number.
 */
package com.norvizo.drarivik.client.vo.hjapp;

import java.io.Serializable;

/**
 * 门锁开关状态
 */
public class DoorlockOnoffLogVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 门禁ID
     */
    private String id;
    /**
     * 门锁状态 1开 0关
     */
    private String doorlockType;

    public String getId() {
        return id;
    }

    public String getDoorlockType() {
        return doorlockType;
    }
}
