/*
 * Mutable record of one person in a rental filing, holding the name, phone, certificate number and
 * address, plus the path of that person's signature image. Every field has a matching getter and
 * setter that store values without checks, so empty strings and nulls pass straight through.
 */
package com.norvizo.drarivik.client.vo.hjapp.filing;

import java.io.Serializable;

/**
 * 报备人
 */
public class BackupPerson implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 姓名
     */
    private String name;
    /**
     * 电话
     */
    private String phoneNumber;
    /**
     * 证件号码
     */
    private String certificateNo;
    /**
     * 证件地址
     */
    private String address;
    /**
     * 签名图片
     */
    private String signaturePath;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getCertificateNo() {
        return certificateNo;
    }

    public void setCertificateNo(String certificateNo) {
        this.certificateNo = certificateNo;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Separate from the filing-level signature path held in BackupInfo.
     */
    public String getSignaturePath() {
        return signaturePath;
    }

    public void setSignaturePath(String signaturePath) {
        this.signaturePath = signaturePath;
    }
}
