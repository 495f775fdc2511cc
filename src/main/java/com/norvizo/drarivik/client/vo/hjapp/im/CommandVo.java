/*
 * Intercom signal carrying a call ID, an int code for the kind of signal and an access name. The
 * ID is read-only, while the code and name can be reset.
 */
package com.norvizo.drarivik.client.vo.hjapp.im;

import java.io.Serializable;

/**
 * 可视对讲信令
 */
public class CommandVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 通话ID
     */
    private String bizId;
    /**
     * 信令类型
     */
    private int bizCode;
    /**
     * 门禁名称
     */
    private String acName;

    public String getBizId() {
        return bizId;
    }

    /**
     * Primitive int, so an unset code reads as 0.
     */
    public int getBizCode() {
        return bizCode;
    }

    public void setBizCode(int bizCode) {
        this.bizCode = bizCode;
    }

    public String getAcName() {
        return acName;
    }

    public void setAcName(String acName) {
        this.acName = acName;
    }
}
