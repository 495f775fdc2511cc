/*
 * Holds one homeowner review record: the submitter, a review flag, house identity, proof text,
 * remarks and a list of image paths. Every accessor reads or writes its field directly, with no
 * validation or defaults, so any field not yet set reads as null.
 */
package com.norvizo.drarivik.client.vo.hjapp.confirm;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * <p>说明</p> 房主审核信息VO
 */
public class HouseOwnerCheckVo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String residentname;//提交人
    /**
     * This flag is a Short, so an unset flag is null, and the class gives no meaning to any
     * particular value.
     */
    private Short checkFlag;//审核标识
    private Date createTime;//创建时间
    private String remark;//备注
    private Integer liveType;//业主类型
    private String certification;//房屋证明
    private String houseAddress;//房屋地址
    private String houseCode;//房屋编号
    private List<String> imagePaths;//图片路径

    public String getCertification() {
        return certification;
    }

    public Short getCheckFlag() {
        return checkFlag;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public String getHouseAddress() {
        return houseAddress;
    }

    public String getHouseCode() {
        return houseCode;
    }

    public List<String> getImagePaths() {
        return imagePaths;
    }

    public Integer getLiveType() {
        return liveType;
    }

    public String getRemark() {
        return remark;
    }

    public String getResidentname() {
        return residentname;
    }

    public void setCertification(String certification) {
        this.certification = certification;
    }

    public void setCheckFlag(Short checkFlag) {
        this.checkFlag = checkFlag;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setHouseAddress(String houseAddress) {
        this.houseAddress = houseAddress;
    }

    public void setHouseCode(String houseCode) {
        this.houseCode = houseCode;
    }

    /**
     * Stores the caller's list reference as given, with no copy, so later changes to that list
     * show through getImagePaths and the other way round; a null list stays null.
     */
    public void setImagePaths(List<String> imagePaths) {
        this.imagePaths = imagePaths;
    }

    public void setLiveType(Integer liveType) {
        this.liveType = liveType;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setResidentname(String residentname) {
        this.residentname = residentname;
    }
}
