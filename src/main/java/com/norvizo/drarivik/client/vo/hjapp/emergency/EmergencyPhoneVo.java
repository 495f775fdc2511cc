/*
 * Read-only emergency contact entry that mixes person details (police number, work unit) with
 * organisation details (address, introduction), alongside a type, a name, a phone, an avatar and a
 * remark.
 */
package com.norvizo.drarivik.client.vo.hjapp.emergency;

import java.io.Serializable;

/**
 * 紧急电话
 */
public class EmergencyPhoneVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 类型
     */
    private Integer type;
    /**
     * 名称
     */
    private String name;
    /**
     * 电话
     */
    private String phone;
    /**
     * 头像
     */
    private String avatarPath;
    /**
     * 警号
     */
    private String personPoliceNumber;
    /**
     * 工作单位
     */
    private String personWorkUnit;
    /**
     * 机构地址
     */
    private String orgAddress;
    /**
     * 简介
     */
    private String introduction;
    /**
     * 备注
     */
    private String remark;

    /**
     * Type is a boxed Integer, so a missing type is null and needs a check before unboxing; fields
     * that do not apply to an entry simply stay null.
     */
    public Integer getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getAvatarPath() {
        return avatarPath;
    }

    public String getPersonPoliceNumber() {
        return personPoliceNumber;
    }

    public String getPersonWorkUnit() {
        return personWorkUnit;
    }

    public String getOrgAddress() {
        return orgAddress;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getRemark() {
        return remark;
    }
}
