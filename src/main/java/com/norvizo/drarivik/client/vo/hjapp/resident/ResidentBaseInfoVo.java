/*
 * Serializable bean that carries one resident's profile, contact, document-image, household and
 * residence fields through plain getters and setters. Every setter stores its argument unchanged,
 * with no trimming or checks. Every getter but getIsOwner returns the stored value as is.
 * getIsOwner alone supplies a default, turning a missing value into 0 so callers can unbox it
 * without a null check. Nothing in the class links related fields such as age and birthday, or id
 * and residentid, so whoever fills the bean must keep them consistent.
 */
package com.norvizo.drarivik.client.vo.hjapp.resident;

import java.io.Serializable;
import java.util.Date;

public class ResidentBaseInfoVo implements Serializable{
    /**
     * Fixed serialization version; if it changes, instances serialized earlier fail to deserialize
     * with an InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Held as a String, separate from the Integer residentid below; the class never derives one
     * from the other.
     */
    private String id;

    private String residentname;

    private String  gendercode;

    private String telmobile;

    private Integer status;

    /**
     * The Date setters store the caller's object itself, so mutating that Date afterwards also
     * changes the value held here.
     */
    private Date createTime;

    private String nickname;

    private String headerImagUrl;

    /**
     * Independent of relationId; no link between the two is enforced here.
     */
    private Integer relation;

    private String remark;

    private Integer residentid;

    /**
     * May be null in storage, but it is read back through getIsOwner, which never returns null.
     */
    private Integer isOwner;

    private Integer relationId;

    /**
     * Held independently of birthday; setting one does not update the other.
     */
    private Integer age;

    private Date birthday;

    private String occupationcode;

    private String frontPicUrl;

    private String backPicUrl;

    private String certificateno;

    private Integer religionid;

    private Integer marriagestatusid;

    private String nationcode;

    private String politicalcode;

    private String educationcode;

    private String houseregisteraddress;

    private String specialtec;
    
    private String buildingCode;
    
    private String blockCode;

    private String certificateCheckFlag;

    private String mood;
    
    /**
     * The only Short-typed field, while the other numeric fields are Integer, so moving a value
     * between them needs an explicit conversion.
     */
    private Short liveType;
    private Integer relHouseHolder;
    private Integer longLive;
    private Integer quickLive;
    private Date checkEndDate;
    
    private Integer source;

    public String getId() {
        return id;
    }

    public String getResidentname() {
        return residentname;
    }

    public String getTelmobile() {
        return telmobile;
    }

    public String getGendercode() {
		return gendercode;
	}

	public void setGendercode(String gendercode) {
		this.gendercode = gendercode;
	}

	/**
	 * Returns the boxed value, which is null until set; unboxing it straight into an int would
	 * then throw a NullPointerException.
	 */
	public Integer getStatus() {
        return status;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeaderImagUrl() {
        return headerImagUrl;
    }

    public Integer getRelation() {
        return relation;
    }

    public String getRemark() {
        return remark;
    }

    public Integer getResidentid() {
        return residentid;
    }

    public Integer getIsOwner() {
    	// Null maps to 0, so an unset bean yields 0 and an explicit 1 yields 1; any non-null value
    	// passes through unchanged.
    	if(this.isOwner == null){
    		return 0;
    	}else{
    		return this.isOwner;
    	}
    }

    public Integer getRelationId() {
        return relationId;
    }

    public Integer getAge() {
        return age;
    }

    public Date getBirthday() {
        return birthday;
    }

    public String getOccupationcode() {
        return occupationcode;
    }

    public String getFrontPicUrl() {
        return frontPicUrl;
    }

    public String getBackPicUrl() {
        return backPicUrl;
    }

    public String getCertificateno() {
        return certificateno;
    }

    public Integer getReligionid() {
        return religionid;
    }

    public Integer getMarriagestatusid() {
        return marriagestatusid;
    }

    public String getNationcode() {
        return nationcode;
    }

    public String getPoliticalcode() {
        return politicalcode;
    }

    public String getEducationcode() {
        return educationcode;
    }

    public String getHouseregisteraddress() {
        return houseregisteraddress;
    }

    public String getSpecialtec() {
        return specialtec;
    }

    public Integer getSource() {
        return source;
    }

    /**
     * Unlike the trimming setters of ResidentLoginVo, this one keeps surrounding whitespace, so "
     * 12 " stays " 12 ".
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setResidentname(String residentname) {
        this.residentname = residentname;
    }

    public void setTelmobile(String telmobile) {
        this.telmobile = telmobile;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setHeaderImagUrl(String headerImagUrl) {
        this.headerImagUrl = headerImagUrl;
    }

    public void setRelation(Integer relation) {
        this.relation = relation;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Accepts null, which clears the value; getResidentid then returns null, unlike getIsOwner.
     */
    public void setResidentid(Integer residentid) {
        this.residentid = residentid;
    }

    public void setIsOwner(Integer isOwner) {
        this.isOwner = isOwner;
    }

    public void setRelationId(Integer relationId) {
        this.relationId = relationId;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public void setOccupationcode(String occupationcode) {
        this.occupationcode = occupationcode;
    }

    public void setFrontPicUrl(String frontPicUrl) {
        this.frontPicUrl = frontPicUrl;
    }

    public void setBackPicUrl(String backPicUrl) {
        this.backPicUrl = backPicUrl;
    }

    public void setCertificateno(String certificateno) {
        this.certificateno = certificateno;
    }

    public void setReligionid(Integer religionid) {
        this.religionid = religionid;
    }

    public void setMarriagestatusid(Integer marriagestatusid) {
        this.marriagestatusid = marriagestatusid;
    }

    public void setNationcode(String nationcode) {
        this.nationcode = nationcode;
    }

    public void setPoliticalcode(String politicalcode) {
        this.politicalcode = politicalcode;
    }

    public void setEducationcode(String educationcode) {
        this.educationcode = educationcode;
    }

    public void setHouseregisteraddress(String houseregisteraddress) {
        this.houseregisteraddress = houseregisteraddress;
    }

    public void setSpecialtec(String specialtec) {
        this.specialtec = specialtec;
    }

    public void setSource(Integer source) {
        this.source = source;
    }

	public String getBuildingCode() {
		return buildingCode;
	}

	public void setBuildingCode(String buildingCode) {
		this.buildingCode = buildingCode;
	}

	public String getBlockCode() {
		return blockCode;
	}

	public void setBlockCode(String blockCode) {
		this.blockCode = blockCode;
	}

	public String getCertificateCheckFlag() {
		return certificateCheckFlag;
	}

	public void setCertificateCheckFlag(String certificateCheckFlag) {
		this.certificateCheckFlag = certificateCheckFlag;
	}

	public String getMood() {
		return mood;
	}

	public void setMood(String mood) {
		this.mood = mood;
	}

	public Short getLiveType() {
		return liveType;
	}

	public void setLiveType(Short liveType) {
		this.liveType = liveType;
	}

	public Integer getRelHouseHolder() {
		return relHouseHolder;
	}

	public void setRelHouseHolder(Integer relHouseHolder) {
		this.relHouseHolder = relHouseHolder;
	}

	public Integer getLongLive() {
		return longLive;
	}

	public void setLongLive(Integer longLive) {
		this.longLive = longLive;
	}

	public Integer getQuickLive() {
		return quickLive;
	}

	public void setQuickLive(Integer quickLive) {
		this.quickLive = quickLive;
	}

	public Date getCheckEndDate() {
		return checkEndDate;
	}

	public void setCheckEndDate(Date checkEndDate) {
		this.checkEndDate = checkEndDate;
	}

	/**
	 * Static accessor for the version constant; it reads the class constant and needs no instance.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

}
