/*
 * Serializable record of one lost-person or lost-pet report, covering contact details, places,
 * time, photo paths and charge. Setters and getters are uneven: the relation, block and contact
 * fields can only be written here, while lostId, headImgPath, serviceCharge and status can only be
 * read, so those arrive through deserialization. Primitive category and status default to 0, which
 * is outside the documented codes.
 */
package com.norvizo.drarivik.client.vo.hjapp.relation;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 走失信息
 */
public class LostInfoVo implements Serializable {

    /**
     * Fixed version id, so added or removed fields still deserialize, with absent ones left at
     * their defaults.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 走失信息ID
     */
    private Integer lostId;
    /**
     * 关系ID（家人或宠物）
     */
    private Integer relationId;
    /**
     * 小区编号
     */
    private String blockCode;
    /**
     * 类型 1寻人帮扶 2走失人员 3走失宠物
     */
    private int category;
    /**
     * 联系电话
     */
    private String contactNum;
    /**
     * 联系人
     */
    private String contactPerson;
    /**
     * 走失者名称
     */
    private String lostPersonName;
    /**
     * 年龄
     */
    private Integer age;
    /**
     * 走失时间
     */
    private Date lostTime;
    /**
     * 居住地址
     */
    private String liveAddress;
    /**
     * 走失地点
     */
    private String lostAddress;
    /**
     * 走失地点图片
     */
    private String lostAddressImgPath;
    /**
     * 近照
     */
    private String currentImgPath;
    /**
     * 头像
     */
    private String headImgPath;
    /**
     * 图片
     */
    private List<String> imageList;
    /**
     * 备注
     */
    private String remark;
    /**
     * 服务费用
     */
    private Double serviceCharge;
    /**
     * 状态 1已完成
     */
    private int status;

    /**
     * Boxed, so null when the serialized data carried no id; unboxing it then throws
     * NullPointerException.
     */
    public Integer getLostId() {
        return lostId;
    }

    public void setRelationId(Integer relationId) {
        this.relationId = relationId;
    }

    public void setBlockCode(String blockCode) {
        this.blockCode = blockCode;
    }

    /**
     * Returns 0 on a fresh object, which matches none of the documented codes 1 to 3 until
     * setCategory is called.
     */
    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setContactNum(String contactNum) {
        this.contactNum = contactNum;
    }

    public void setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
    }

    public String getLostPersonName() {
        return lostPersonName;
    }

    public void setLostPersonName(String lostPersonName) {
        this.lostPersonName = lostPersonName;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    /**
     * Stores the caller's Date object itself, so later changes to that Date show up here.
     */
    public void setLostTime(Date lostTime) {
        this.lostTime = lostTime;
    }

    public String getLiveAddress() {
        return liveAddress;
    }

    public void setLiveAddress(String liveAddress) {
        this.liveAddress = liveAddress;
    }

    public String getLostAddress() {
        return lostAddress;
    }

    public void setLostAddress(String lostAddress) {
        this.lostAddress = lostAddress;
    }

    public void setLostAddressImgPath(String lostAddressImgPath) {
        this.lostAddressImgPath = lostAddressImgPath;
    }

    public void setCurrentImgPath(String currentImgPath) {
        this.currentImgPath = currentImgPath;
    }

    public String getHeadImgPath() {
        return headImgPath;
    }

    /**
     * Keeps the given list reference rather than a copy; null is accepted.
     */
    public void setImageList(List<String> imageList) {
        this.imageList = imageList;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Boxed and may be null; unboxing into a double throws NullPointerException in that case.
     */
    public Double getServiceCharge() {
        return serviceCharge;
    }

    /**
     * 1 is the only documented value, meaning completed; a fresh object reports 0.
     */
    public int getStatus() {
        return status;
    }
}
