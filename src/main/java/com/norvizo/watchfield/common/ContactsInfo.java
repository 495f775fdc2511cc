/*
 * Serializable pair of a phone contact's name and number, so a picked contact can travel in an
 * Intent extra or Bundle; no checks are made on either value.
 */
package com.norvizo.watchfield.common;

import java.io.Serializable;

/**
 * 手机通讯录联系人
 */
public class ContactsInfo implements Serializable {

    /**
     * Fixed, so serialized objects stay readable as long as the fields keep matching.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 联系人姓名
     */
    private String contactsName;
    /**
     * 联系人电话
     */
    private String contactsPhone;

    public String getContactsName() {
        return contactsName;
    }

    public void setContactsName(String contactsName) {
        this.contactsName = contactsName;
    }

    public String getContactsPhone() {
        return contactsPhone;
    }

    public void setContactsPhone(String contactsPhone) {
        this.contactsPhone = contactsPhone;
    }
}
