/*
 * Mutable record of one family member linked to a resident, holding identity, relation, address,
 * photo paths, a remark and a balance. Some fields can only be written (certificate number,
 * gender, block code and block name) and some only read (relation ID and balance). A value set on
 * the write-only fields therefore cannot be read back through this class.
 */
package com.norvizo.drarivik.client.vo.hjapp;

import java.io.Serializable;

/**
 * 家人信息
 */
public class FamliyMemberInfoVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 关系ID
     */
    private Integer relationId;
    /**
     * 姓名
     */
    private String residentName;
    /**
     * 与户主关系
     */
    private Integer relativeType;
    /**
     * 年龄
     */
    private Integer age;
    /**
     * 证件号码
     */
    private String certification;
    /**
     * 性别
     */
    private Integer gender;
    /**
     * 小区编号
     */
    private String blockCode;
    /**
     * 住址
     */
    private String blockName;
    /**
     * 头像路径
     */
    private String headImgPath;
    /**
     * 近照路径
     */
    private String currentImgPath;
    /**
     * 备注
     */
    private String remark;
    /**
     * 余额
     */
    private double money;

    /**
     * The relation ID has no setter here, so a newly built object returns null.
     */
    public Integer getRelationId() {
        return relationId;
    }

    public String getResidentName() {
        return residentName;
    }

    public void setResidentName(String residentName) {
        this.residentName = residentName;
    }

    /**
     * Relation type and age are boxed, so null stands for an unknown value and must be checked
     * before unboxing.
     */
    public Integer getRelativeType() {
        return relativeType;
    }

    public void setRelativeType(Integer relativeType) {
        this.relativeType = relativeType;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public void setCertification(String certification) {
        this.certification = certification;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public void setBlockCode(String blockCode) {
        this.blockCode = blockCode;
    }

    public void setBlockName(String blockName) {
        this.blockName = blockName;
    }

    public String getHeadImgPath() {
        return headImgPath;
    }

    public void setHeadImgPath(String headImgPath) {
        this.headImgPath = headImgPath;
    }

    public String getCurrentImgPath() {
        return currentImgPath;
    }

    public void setCurrentImgPath(String currentImgPath) {
        this.currentImgPath = currentImgPath;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Money is a primitive double with no setter, so a new object reports 0.0, which looks the
     * same as a real zero balance.
     */
    public double getMoney() {
        return money;
    }
}
