/*
 * One school contact-book entry whose name, phone, avatar and login ID are read-only. Its index
 * letter is the only field that can be set.
 */
package com.norvizo.drarivik.client.vo.hjapp.edu;

import java.io.Serializable;

/**
 * 学校通讯录联系人
 */
public class ContactsVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 姓名
     */
    private String name;
    /**
     * 电话
     */
    private String phone;
    /**
     * 首字母索引
     */
    private String index;
    /**
     * 头像
     */
    private String headerImagUrl;
    /**
     * 登录ID
     */
    private String loginId;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Returns null until setIndex has been called.
     */
    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getHeaderImagUrl() {
        return headerImagUrl;
    }

    public String getLoginId() {
        return loginId;
    }
}
