/*
 * Serializable profile of one pet: name, breed, colour, age, photo paths, the block it belongs to,
 * a free-text remark and a balance. Every field has a getter and setter except money, which is
 * read-only here and so is only filled by deserialization.
 */
package com.norvizo.drarivik.client.vo.hjapp.relation;

import java.io.Serializable;

/**
 * 宠物信息
 */
public class PetInfoVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 宠物ID
     */
    private Integer petId;
    /**
     * 名字
     */
    private String petName;
    /**
     * 品种
     */
    private String types;
    /**
     * 颜色
     */
    private String color;
    /**
     * 年龄
     */
    private Integer age;
    /**
     * 照片
     */
    private String photo;
    /**
     * 近照
     */
    private String currentImg;
    /**
     * 小区编号
     */
    private String blockCode;
    /**
     * 小区名称
     */
    private String blockName;
    /**
     * 备注
     */
    private String remark;
    /**
     * 余额
     */
    private double money;

    /**
     * Boxed ids and ages are null when unset, so unboxing them to int throws NullPointerException.
     */
    public Integer getPetId() {
        return petId;
    }

    public void setPetId(Integer petId) {
        this.petId = petId;
    }

    public String getPetName() {
        return petName;
    }

    public void setPetName(String petName) {
        this.petName = petName;
    }

    public String getTypes() {
        return types;
    }

    public void setTypes(String types) {
        this.types = types;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    /**
     * currentImg is a separate path from photo; both are plain strings with no format check.
     */
    public String getCurrentImg() {
        return currentImg;
    }

    public void setCurrentImg(String currentImg) {
        this.currentImg = currentImg;
    }

    /**
     * blockCode and blockName are set independently; nothing here keeps the name matching the
     * code.
     */
    public String getBlockCode() {
        return blockCode;
    }

    public void setBlockCode(String blockCode) {
        this.blockCode = blockCode;
    }

    public String getBlockName() {
        return blockName;
    }

    public void setBlockName(String blockName) {
        this.blockName = blockName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Primitive double, so an absent balance reads as 0.0 rather than null and cannot be told
     * apart from a real zero.
     */
    public double getMoney() {
        return money;
    }
}
