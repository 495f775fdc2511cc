package com.baidu.ocr.sdk.model;

import java.util.Map;

/**
 * Stand-in for Baidu OCR's ID card result. The stand-in OCR fills it from a card's key=value
 * lines; a key that is missing gives null.
 */
public class IDCardResult {
    /**
     * No birthday field is kept, while Baidu's IDCardResult also reports the birth date.
     */
    private WordSimple name;
    private WordSimple address;
    private WordSimple idNumber;
    private WordSimple gender;
    private WordSimple ethnic;
    private WordSimple issueAuthority;
    private WordSimple signDate;
    private WordSimple expiryDate;

    public IDCardResult(Map<String, String> fields) {
        name = word(fields, "name");
        address = word(fields, "address");
        idNumber = word(fields, "idNumber");
        gender = word(fields, "gender");
        ethnic = word(fields, "ethnic");
        issueAuthority = word(fields, "issueAuthority");
        signDate = word(fields, "signDate");
        expiryDate = word(fields, "expiryDate");
    }

    private static WordSimple word(Map<String, String> fields, String key) {
        String value = fields.get(key);
        return value == null ? null : new WordSimple(value);
    }

    public WordSimple getName() {
        return name;
    }

    public WordSimple getAddress() {
        return address;
    }

    public WordSimple getIdNumber() {
        return idNumber;
    }

    public WordSimple getGender() {
        return gender;
    }

    public WordSimple getEthnic() {
        return ethnic;
    }

    public WordSimple getIssueAuthority() {
        return issueAuthority;
    }

    public WordSimple getSignDate() {
        return signDate;
    }

    public WordSimple getExpiryDate() {
        return expiryDate;
    }
}
