/*
 * Bean that gathers the account credentials, profile data, tokens and list of BlockInfoVo entries
 * for a resident login. Five setters (id, loginNumber, password, residentName, identification)
 * trim surrounding whitespace and keep null as null. Every other setter stores its argument
 * unchanged. Unlike the resident profile bean, it does not implement Serializable.
 */
package com.norvizo.drarivik.client.vo.hjapp.resident;

import com.norvizo.drarivik.client.vo.hjapp.BlockInfoVo;

import java.util.List;

public class ResidentLoginVo {
    private String id;

    private String loginNumber;

    private String password;

    private String residentName;

    private String identification;

    private String residentId;

    private String headerImagUrl;

    private String nickname;

    private String eshopUserName;

    private String eshopPwd;

    private String imUserId;

    private String imUserPwd;
    private String loginToken;
    
    /**
     * Held as a String rather than a Boolean, so callers compare its text; the bean does not
     * restrict which values appear.
     */
    private String isWeakPassword;
    
    private String contactUsPhoneNum;
    
    private Integer checkFlag;

    /**
     * Stored and returned by reference, so adding to the returned list changes the bean's content;
     * it stays null until set.
     */
    private List<BlockInfoVo> blockList;
    
    private String mood;
   
    //获取旅游首页地址
    private String travelIndexUrl;
    
    /**
     * 登录时获取的类型
     */
    private Integer typeId;

    /**
     * 记录隐私版本
     */
    private String privacyVersion;

    private String remark;
    
    

    public List<BlockInfoVo> getBlockList() {
		return blockList;
	}

	public void setBlockList(List<BlockInfoVo> blockList) {
		this.blockList = blockList;
	}

	/**
     * @return id
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        // Null is kept as null, so trim() is never called on it; otherwise " 42 " becomes "42".
        this.id = id == null ? null : id.trim();
    }

    /**
     * @return loginNumber
     */
    public String getLoginNumber() {
        return loginNumber;
    }

    public void setLoginNumber(String loginNumber) {
        this.loginNumber = loginNumber == null ? null : loginNumber.trim();
    }

    /**
     * @return password
     */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        // Because of the trim, a password entered as " pw1 " is stored as "pw1", and any later
        // comparison sees the trimmed form.
        this.password = password == null ? null : password.trim();
    }

    /**
     * @return residentName
     */
    public String getResidentName() {
        return residentName;
    }

    public void setResidentName(String residentName) {
        this.residentName = residentName == null ? null : residentName.trim();
    }

    /**
     * @return identification
     */
    public String getIdentification() {
        return identification;
    }

    public void setIdentification(String identification) {
        // Uses the same null-preserving trim as the other identity setters.
        this.identification = identification == null ? null : identification.trim();
    }

    /**
     * @return residentId
     */
    public String getResidentId() {
        return residentId;
    }

    /**
     * Stores residentId untrimmed, unlike setId, so " 7" and "7" remain different values.
     */
    public void setResidentId(String residentId) {
        this.residentId = residentId;
    }

    /**
     * @return headerImagUrl
     */
    public String getHeaderImagUrl() {
        return headerImagUrl;
    }

    public void setHeaderImagUrl(String headerImagUrl) {
        this.headerImagUrl = headerImagUrl;
    }

    /**
     * @return nickname
     */
    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * @return eshopUserName
     */
    public String getEshopUserName() {
        return eshopUserName;
    }

    public void setEshopUserName(String eshopUserName) {
        this.eshopUserName = eshopUserName;
    }

    /**
     * @return eshopPwd
     */
    public String getEshopPwd() {
        return eshopPwd;
    }

    public void setEshopPwd(String eshopPwd) {
        // Stores the value unchanged, with no trim, unlike setPassword.
        this.eshopPwd = eshopPwd;
    }

    /**
     * @return imUserId
     */
    public String getImUserId() {
        return imUserId;
    }

    public void setImUserId(String imUserId) {
        this.imUserId = imUserId;
    }

    /**
     * @return imUserPwd
     */
    public String getImUserPwd() {
        return imUserPwd;
    }

    public void setImUserPwd(String imUserPwd) {
        this.imUserPwd = imUserPwd;
    }

	public String getLoginToken() {
		return loginToken;
	}

	/**
	 * Assigned as given; the bean neither creates nor checks the token.
	 */
	public void setLoginToken(String loginToken) {
		this.loginToken = loginToken;
	}

	public String getIsWeakPassword() {
		return isWeakPassword;
	}

	public void setIsWeakPassword(String isWeakPassword) {
		this.isWeakPassword = isWeakPassword;
	}

	public String getContactUsPhoneNum() {
		return contactUsPhoneNum;
	}

	public void setContactUsPhoneNum(String contactUsPhoneNum) {
		this.contactUsPhoneNum = contactUsPhoneNum;
	}

	public Integer getCheckFlag() {
		return checkFlag;
	}

	public void setCheckFlag(Integer checkFlag) {
		// A boxed Integer, so it reads null until set; unboxing it before it is set throws a
		// NullPointerException.
		this.checkFlag = checkFlag;
	}

	public String getMood() {
		return mood;
	}

	public void setMood(String mood) {
		this.mood = mood;
	}

	public String getTravelIndexUrl() {
		return travelIndexUrl;
	}

	public void setTravelIndexUrl(String travelIndexUrl) {
		this.travelIndexUrl = travelIndexUrl;
	}

	public Integer getTypeId() {
		return typeId;
	}

	/**
	 * Boxed and nullable like checkFlag; no range is enforced here.
	 */
	public void setTypeId(Integer typeId) {
		this.typeId = typeId;
	}

    public String getPrivacyVersion() {
        return privacyVersion;
    }

    /**
     * Plain assignment; the bean does not compare or parse the version text.
     */
    public void setPrivacyVersion(String privacyVersion) {
        this.privacyVersion = privacyVersion;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
