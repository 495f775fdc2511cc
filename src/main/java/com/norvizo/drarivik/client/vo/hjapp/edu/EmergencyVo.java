/*
 * Mutable record of a student's emergency contact. The block code is write-only, while the family
 * address, contact person, relationship and phone can each be read and written.
 */
package com.norvizo.drarivik.client.vo.hjapp.edu;

import java.io.Serializable;

/**
 * 学生紧急联系人
 */
public class EmergencyVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 小区（学校）编号
     */
    private String blockCode;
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

    /**
     * Block code has no getter, so once set it cannot be read back through this class.
     */
    public void setBlockCode(String blockCode) {
        this.blockCode = blockCode;
    }

    public String getFamilyAddress() {
        return familyAddress;
    }

    public void setFamilyAddress(String familyAddress) {
        this.familyAddress = familyAddress;
    }

    public String getEmergencyPerson() {
        return emergencyPerson;
    }

    public void setEmergencyPerson(String emergencyPerson) {
        this.emergencyPerson = emergencyPerson;
    }

    public String getEmergencyRelationship() {
        return emergencyRelationship;
    }

    public void setEmergencyRelationship(String emergencyRelationship) {
        this.emergencyRelationship = emergencyRelationship;
    }

    public String getEmergencyContact() {
        return emergencyContact;
    }

    /**
     * The phone is stored as a string, so leading zeros and separators are kept exactly as given.
     */
    public void setEmergencyContact(String emergencyContact) {
        this.emergencyContact = emergencyContact;
    }
}
