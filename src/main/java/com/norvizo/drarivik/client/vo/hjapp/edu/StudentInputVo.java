/*
 * Parameters for setting up a student's record: identity, block, a Base64 head photo, a nickname,
 * photo bytes and emergency contact details. Apart from the name, every field is write-only here,
 * so the object is filled through setters and only the name can be read back.
 */
package com.norvizo.drarivik.client.vo.hjapp.edu;

import java.io.Serializable;

/**
 * 学生信息初始化参数
 */
public class StudentInputVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 姓名
     */
    private String name;
    /**
     * 身份证号
     */
    private String identification;
    /**
     * 小区（学校）编号
     */
    private String blockCode;
    /**
     * 头像（Base64）
     */
    private String headPhoto;
    /**
     * 昵称
     */
    private String nickName;
    /**
     * 学生照片
     */
    private byte[] basePhoto;
    /**
     * 家庭住址
     */
    private String familyAddress;
    /**
     * 紧急联系人
     */
    private String emergencyPerson;
    /**
     * 与本人关系
     */
    private String emergencyRelationship;
    /**
     * 紧急联系电话
     */
    private String emergencyContact;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIdentification(String identification) {
        this.identification = identification;
    }

    public void setBlockCode(String blockCode) {
        this.blockCode = blockCode;
    }

    /**
     * headPhoto takes Base64 text while basePhoto takes raw bytes; they are separate fields, and
     * neither is derived from the other here.
     */
    public void setHeadPhoto(String headPhoto) {
        this.headPhoto = headPhoto;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * Keeps the caller's array reference, so changing the array afterwards changes what this
     * object holds.
     */
    public void setBasePhoto(byte[] basePhoto) {
        this.basePhoto = basePhoto;
    }

    public void setFamilyAddress(String familyAddress) {
        this.familyAddress = familyAddress;
    }

    public void setEmergencyPerson(String emergencyPerson) {
        this.emergencyPerson = emergencyPerson;
    }

    public void setEmergencyRelationship(String emergencyRelationship) {
        this.emergencyRelationship = emergencyRelationship;
    }

    public void setEmergencyContact(String emergencyContact) {
        this.emergencyContact = emergencyContact;
    }

}
