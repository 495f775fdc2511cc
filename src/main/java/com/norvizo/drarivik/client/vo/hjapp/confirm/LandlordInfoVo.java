/*
 * Carries the householder's identity details, picture links, registered address and mobile number
 * as a serializable bean whose getters and setters read and write each field with no checks.
 */
package com.norvizo.drarivik.client.vo.hjapp.confirm;

import java.io.Serializable;
import java.util.Date;

/**
 * @Description 户主信息
 * @title LandlordInfoVo.java
 * @package com.norvizo.drarivik.client.vo.hjapp.confirm
 *
 */
public class LandlordInfoVo implements Serializable
{

    /**
     * No serialVersionUID is declared, so Java derives one from the class shape. Adding or
     * renaming a member changes that value, and copies serialized before the change then fail to
     * deserialize.
     */
    private String backPicUrl;
    /**
     * The birthday Date is stored and returned by reference, so a caller changing it later also
     * changes this object.
     */
    private Date birthday;
    private String certificateno;
    private String frontPicUrl;
    private String houseregisteraddress;
    /**
     * The resident id is a boxed Integer and stays null until set.
     */
    private Integer residentid;
    private String residentname;
    private String telmobile;

    public String getBackPicUrl() {
        return backPicUrl;
    }

    public Date getBirthday() {
        return birthday;
    }

    public String getCertificateno() {
        return certificateno;
    }

    public String getFrontPicUrl() {
        return frontPicUrl;
    }

    public String getHouseregisteraddress() {
        return houseregisteraddress;
    }

    public Integer getResidentid() {
        return residentid;
    }

    public String getResidentname() {
        return residentname;
    }

    public String getTelmobile() {
        return telmobile;
    }

    public void setBackPicUrl(String backPicUrl) {
        this.backPicUrl = backPicUrl;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public void setCertificateno(String certificateno) {
        this.certificateno = certificateno;
    }

    public void setFrontPicUrl(String frontPicUrl) {
        this.frontPicUrl = frontPicUrl;
    }

    public void setHouseregisteraddress(String houseregisteraddress) {
        this.houseregisteraddress = houseregisteraddress;
    }

    public void setResidentid(Integer residentid) {
        this.residentid = residentid;
    }

    public void setResidentname(String residentname) {
        this.residentname = residentname;
    }

    public void setTelmobile(String telmobile) {
        this.telmobile = telmobile;
    }
    
    
}
