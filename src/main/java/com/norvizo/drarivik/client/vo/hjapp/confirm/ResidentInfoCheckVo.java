/*
 * Holds one real-name review record for a resident: identity fields, three image references, and
 * the review flag, remark and creation time. Each accessor reads or writes one field with no
 * checks, so the remark and the images stay null until a caller fills them.
 */
package com.norvizo.drarivik.client.vo.hjapp.confirm;

import java.io.Serializable;
import java.util.Date;

/**
 * <p>说明</p> 用户审核信息VO
 */
public class ResidentInfoCheckVo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * id and residentid are distinct strings, and the bean does not relate them to each other.
     */
    private String id;
    private String residentid;//用户ID
    private String residentname;//用户姓名
    private String certificateno;//证件号
    private String realPhotoPic;//实名认证的头像
    private String frontPicUrl;//身份证正面图
    private String backPicUrl;//身份证反面图
    /**
     * This remark is free text kept apart from checkFlag, and nothing here clears it when the flag
     * changes, so a caller that updates the flag must also reset the remark.
     */
    private String remark;//审核不通过原因
    /**
     * The flag is an Integer, as in MerchantInfoVo, and null means it was never set.
     */
    private Integer checkFlag;//审核标识
    private Date createTime;//创建时间

    public String getBackPicUrl() {
        return backPicUrl;
    }

    public String getCertificateno() {
        return certificateno;
    }

    public Integer getCheckFlag() {
        return checkFlag;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public String getFrontPicUrl() {
        return frontPicUrl;
    }

    public String getId() {
        return id;
    }

    public String getRealPhotoPic() {
        return realPhotoPic;
    }

    public String getRemark() {
        return remark;
    }

    public String getResidentid() {
        return residentid;
    }

    public String getResidentname() {
        return residentname;
    }

    public void setBackPicUrl(String backPicUrl) {
        this.backPicUrl = backPicUrl;
    }

    public void setCertificateno(String certificateno) {
        this.certificateno = certificateno;
    }

    public void setCheckFlag(Integer checkFlag) {
        this.checkFlag = checkFlag;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setFrontPicUrl(String frontPicUrl) {
        this.frontPicUrl = frontPicUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRealPhotoPic(String realPhotoPic) {
        this.realPhotoPic = realPhotoPic;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setResidentid(String residentid) {
        this.residentid = residentid;
    }

    public void setResidentname(String residentname) {
        this.residentname = residentname;
    }
}
