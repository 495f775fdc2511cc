/*
 * Holds one resident record taken during a patrol survey as a mutable bean. It carries location
 * codes from district down to grid, building and house, and the resident's identity, certificate,
 * contact, household, work and family-planning details. It also carries the patrol id and the
 * insert and update timestamps. Nothing is computed: each field is written by its setter and read
 * back by its getter, in any order. Most String setters trim the input and keep null as null,
 * while a few store text as given. Date and BigDecimal setters keep the very instance the caller
 * passes.
 */
package com.norvizo.watchfield.common;

import java.math.BigDecimal;
import java.util.Date;

/**
 * No setter checks the length limits or code lists named in the field notes, so any string or
 * number is accepted and stored.
 */
public class TcPatrolreSident  {
    /**   * 地区字段表
     */  
    private String districtcode;
    /**   * 名称
     */  
    private String districtname;
    /**   * 社区字段表
     */  
    private String communitycode;
    /**   * 名称
     */  
    private String communityname;
    /**   * 街道字段表
     */  
    private String streetcode;
    /**   * 名称
     */  
    private String streetname;
    /**   * 网格字段表
     */  
    private String gridcode;
    /**   * 名称
     */  
    private String gridname;
    /**   * 楼栋字段表
     */  
    private String buildingcode;
    /**   * 房屋字段表
     */  
    private String housecode;
    /**   * 调查人员身份证号码姓名
     */  
    private String surveyperson;
    /**   * 调查日期长度小于或等于30个字符
     */  
    private Date surveydate;
    /**   * 居民信息编号
     */  
    private BigDecimal residentid;
    /**   * 居民头像
     */
    private String photo;
    /**   * 居民类型多个类别用冒号分割查常住人口类：P；人户分离类：H；自有房屋自住类：F；出租类房屋类R；其他类房屋类：T
     */  
    private String persontype;
    /**   * 居民姓名长度小于或等于30个字符
     */  
    private String residentname;
    /**   * 曾用名长度小于或等于30个字符
     */  
    private String nickname;
    /**   * 社保编号长度小于或等于30个字符
     */  
    private String socialinsurancecode;
    /**   * 居民情绪长度小于或等于30个字符
     */  
    private String mood;
    /**   * 登记号码
     */  
    private String certificateno;
    /**   * 证件类型
     */  
    private BigDecimal certificatetype;
    /**  证件校验状态
    */  
    private String certificateCheckFlag;
    /**   * 居民类别居民类别 0-户籍人口 1-育龄妇女 2-老有所依 3-离退休 4-优抚对象 5-孤寡人口 6-救助人员 7-流动人口
     */  
    private String residentattr;
    /**   * 联系电话长度小于或等于100个字符
     */  
    private String telmobile;
    /**   * 手机联系地址长度小于或等于100个字符
     */  
    private String contact;
    /**   * 出生日期
     */  
    private Date birthday;
    /**   * 性别参见性别字段
     */  
    private String gendercode;
    /**   * 婚姻状况1未婚2在婚3丧偶4离异5其它
     */  
    private BigDecimal marriagestatusid;
    /**   * 户口类型
     */  
    private BigDecimal hukoutypeid;
    /**   * 政治面貌参见政治面貌字段
     */  
    private String politicalcode;
    /**   * 民族参见民族字段
     */  
    private String nationcode;
    /**   * 宗教信仰1无信仰2佛教3道教4伊斯兰5基督教6天主教7东正教8犹太教9印度教10其它
     */  
    private BigDecimal religionid;
    /**   * 文化程度参见文化程度字段
     */  
    private String educationcode;
    /**   * 特长长度小于或等于50个字符
     */  
    private String specialtec;
    /**   * 职业状况1现役军人2职业军人3党政机关人员4事业单位人员5企业单位人员6科学研究人员7文教卫体人员8离退休人员9学生10家务劳动人员11服务人员12自由职业者13外来劳动力14经商人员15个体户16无业17其它且有单位编制者且非个体老板
     */  
    private BigDecimal vocationconditionid;
    /**   * 所在单位长度小于或等于50个字符
     */  
    private String workunit;
    /**   * 职业类别参见职业字段
     */  
    private String vocationcode;
    /**   * 职业编码
     */  
    private String occupationcode;
    /**   * 计生状况1已婚育2已婚孕3已婚丧偶4离婚5施行永久性5节育手术8其他
     */  
    private BigDecimal contraceptionid;
    /**   * 最后结扎（婚）日期长度小于或等于30个字符
     */  
    private Date firstmarrydate;
    /**   * 独生子女编号 长度小于或等于40个字符
     */  
    private String dushengnvcode;
    /**   * 孕/流出生证 长度小于或等于30个字符
     */  
    private String gestatecard;
    /**   * 独生子女1独生子女2非独生子女
     */  
    private BigDecimal dushengnvflag;
    /**   * 孕/流时间
     */  
    private Date gestatecarddate;
    /**   * 外出地址长度小于或等于100个字符
     */  
    private String emigrationaddress;
    /**   * 户口性质参见户口性质字段
     */  
    private BigDecimal residecardflag;
    /**   * 外出时间
     */  
    private Date emigrationtime;
    /**   * 长住原因长度小于或等于200个字符
     */  
    private String residelocalreason;
    /**   * 迁入时间
     */  
    private Date migrationtime;
    /**   * 户籍地址长度小于或等于200个字符
     */  
    private String houseregisteraddress;
    /**   * 证件签发机关长度小于或等于25个字符
     */  
    private String issuingAuthority;
    /**   * 证件有效期始
     */  
    private Date identificationStDate;
    /**   * 证件有效期止
     */  
    private Date identificationEdDate;
    /**   * 关系户籍编号1家长2非家长
     */  
    private BigDecimal relativetypeid;
    /**   * 年龄
     */  
    private Integer age;
    /**   * 正面照片长度小于或等于200个字符
     */  
    private String frontPicUrl;
    /**   * 反面照片长度小于或等于200个字符
     */  
    private String backPicUrl;
    
    /**
     * A nullable wrapper: it stays null until setRelHouseHolder assigns it, and that setter also
     * accepts null, which clears it again.
     */
    private Integer relHouseHolder;
    
    /**
     * Holds the data-source code listed on getIsByReader; any Integer is accepted, not just the
     * listed values, and it stays null until set.
     */
    private Integer isByReader;



    /**
	 * 正面照片长度小于或等于200个字符
	 */
	public String getFrontPicUrl() {
		// Returns the text exactly as it was set, because this setter does no trimming, unlike
		// most String setters in this class.
		return frontPicUrl;
	}
	/**
	 * 正面照片长度小于或等于200个字符
	 */
	public void setFrontPicUrl(String frontPicUrl) {
		// Stored untrimmed: " a.jpg" keeps its leading space, and null stays null.
		this.frontPicUrl = frontPicUrl;
	}
	/**
	 * 反面照片长度小于或等于200个字符
	 */
	public String getBackPicUrl() {
		return backPicUrl;
	}
	/**
	 * 反面照片长度小于或等于200个字符
	 */
	public void setBackPicUrl(String backPicUrl) {
		// Stored as given, the same as the front picture URL, with no trim and no null handling
		// needed.
		this.backPicUrl = backPicUrl;
	}
	/**
	 * 地区字段表
	 */  
    public String getDistrictcode() {
        return districtcode;
    }
    /**
     * 地区字段表
     */  
    public void setDistrictcode(String districtcode) {
        // Null passes through as null; otherwise only the outer whitespace is cut, so " 3301 "
        // becomes "3301", and a blank "  " becomes the empty string rather than null.
        this.districtcode = districtcode == null ? null : districtcode.trim();
    }

    /**
     * 名称
     */  
    public String getDistrictname() {
        return districtname;
    }

    /**
     * 名称
     */  
    public void setDistrictname(String districtname) {
        // Same trim rule as the code fields, so a padded name and an unpadded name are stored
        // identically.
        this.districtname = districtname == null ? null : districtname.trim();
    }

    /**
     * 社区字段表
     */  
    public String getCommunitycode() {
        return communitycode;
    }

    /**
     * 社区字段表
     */  
    public void setCommunitycode(String communitycode) {
        // Trimmed like the district code; only leading and trailing whitespace goes, and inner
        // spaces stay.
        this.communitycode = communitycode == null ? null : communitycode.trim();
    }

    /**
     * 名称
     */  
    public String getCommunityname() {
        return communityname;
    }

    /**
     * 名称
     */  
    public void setCommunityname(String communityname) {
        this.communityname = communityname == null ? null : communityname.trim();
    }

    /**
     * 街道字段表
     */  
    public String getStreetcode() {
        return streetcode;
    }

    /**
     * 街道字段表
     */  
    public void setStreetcode(String streetcode) {
        // The location levels are each set on their own; nothing here checks that a street code
        // belongs to the district or community already stored.
        this.streetcode = streetcode == null ? null : streetcode.trim();
    }

    /**
     * 名称
     */  
    public String getStreetname() {
        return streetname;
    }

    /**
     * 名称
     */  
    public void setStreetname(String streetname) {
        this.streetname = streetname == null ? null : streetname.trim();
    }

    /**
     * 网格字段表
     */  
    public String getGridcode() {
        return gridcode;
    }

    /**
     * 网格字段表
     */  
    public void setGridcode(String gridcode) {
        // Trimmed the same way; a null grid code stays null rather than becoming empty.
        this.gridcode = gridcode == null ? null : gridcode.trim();
    }

    /**
     * 名称
     */  
    public String getGridname() {
        return gridname;
    }

    /**
     * 名称
     */  
    public void setGridname(String gridname) {
        this.gridname = gridname == null ? null : gridname.trim();
    }

    /**
     * 楼栋字段表
     */  
    public String getBuildingcode() {
        return buildingcode;
    }

    /**
     * 楼栋字段表
     */  
    public void setBuildingcode(String buildingcode) {
        this.buildingcode = buildingcode == null ? null : buildingcode.trim();
    }

    /**
     * 房屋字段表
     */  
    public String getHousecode() {
        return housecode;
    }

    /**
     * 房屋字段表
     */  
    public void setHousecode(String housecode) {
        // Last level of the district, community, street, grid, building, house chain; like the
        // others it is trimmed and stored without any cross-check.
        this.housecode = housecode == null ? null : housecode.trim();
    }

    /**
     * 调查人员身份证号码姓名
     */  
    public String getSurveyperson() {
        return surveyperson;
    }

    /**
     * 调查人员身份证号码姓名
     */  
    public void setSurveyperson(String surveyperson) {
        // Trimmed before storing; the identity number and name in the field note share this one
        // string, and the class does not split them.
        this.surveyperson = surveyperson == null ? null : surveyperson.trim();
    }

    /**
     * 调查日期长度小于或等于30个字符
     */  
    public Date getSurveydate() {
        return surveydate;
    }

    /**
     * 调查日期长度小于或等于30个字符
     */  
    public void setSurveydate(Date surveydate) {
        // Keeps the caller's Date object itself, so changing that object later also changes this
        // record's survey date.
        this.surveydate = surveydate;
    }

    /**
     * 居民信息编号
     */  
    public BigDecimal getResidentid() {
        return residentid;
    }

    /**
     * 居民信息编号
     */  
    public void setResidentid(BigDecimal residentid) {
        // The id is stored as passed; BigDecimal.equals counts scale, so an id of 5 and one of 5.0
        // are unequal under equals but equal under compareTo.
        this.residentid = residentid;
    }

    
    
    public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		// Trimmed, unlike the two certificate picture URLs above, which are kept as given.
		this.photo = photo == null ? null : photo.trim();
	}
	/**
     * 居民类型多个类别用冒号分割查常住人口类：P；人户分离类：H；自有房屋自住类：F；出租类房屋类R；其他类房屋类：T
     */  
    public String getPersontype() {
        return persontype;
    }

    /**
     * 居民类型多个类别用冒号分割查常住人口类：P；人户分离类：H；自有房屋自住类：F；出租类房屋类R；其他类房屋类：T
     */  
    public void setPersontype(String persontype) {
        // Trimming touches only the ends: " P:H " becomes "P:H", but "P: H" keeps its inner space,
        // so splitting on the colon would yield " H".
        this.persontype = persontype == null ? null : persontype.trim();
    }

    /**
     * 居民姓名长度小于或等于30个字符
     */  
    public String getResidentname() {
        return residentname;
    }

    /**
     * 居民姓名长度小于或等于30个字符
     */  
    public void setResidentname(String residentname) {
        // Trimmed, so a name typed with trailing spaces is stored without them.
        this.residentname = residentname == null ? null : residentname.trim();
    }

    /**
     * 曾用名长度小于或等于30个字符
     */  
    public String getNickname() {
        return nickname;
    }

    /**
     * 曾用名长度小于或等于30个字符
     */  
    public void setNickname(String nickname) {
        // Stored without trim, unlike the resident name, so surrounding spaces from the input are
        // kept.
        this.nickname = nickname;
    }

    /**
     * 社保编号长度小于或等于30个字符
     */  
    public String getSocialinsurancecode() {
        return socialinsurancecode;
    }

    /**
     * 社保编号长度小于或等于30个字符
     */  
    public void setSocialinsurancecode(String socialinsurancecode) {
        this.socialinsurancecode = socialinsurancecode == null ? null : socialinsurancecode.trim();
    }

    /**
     * 居民情绪长度小于或等于30个字符
     */  
    public String getMood() {
        return mood;
    }

    /**
     * 居民情绪长度小于或等于30个字符
     */  
    public void setMood(String mood) {
        // Stored as given, with no trim and no null handling.
        this.mood = mood;
    }

    /**
     * 登记号码
     */  
    public String getCertificateno() {
        return certificateno;
    }

    /**
     * 登记号码
     */  
    public void setCertificateno(String certificateno) {
        // Trimmed; nothing here ties this number to certificatetype or to certificateCheckFlag,
        // which are each set separately.
        this.certificateno = certificateno == null ? null : certificateno.trim();
    }

    /**
     * 证件类型
     */  
    public BigDecimal getCertificatetype() {
        return certificatetype;
    }

    /**
     * 证件类型
     */  
    public void setCertificatetype(BigDecimal certificatetype) {
        // The BigDecimal type code is kept by reference, and no check limits it to known types.
        this.certificatetype = certificatetype;
    }

    /**
     * 居民类别居民类别 0-户籍人口 1-育龄妇女 2-老有所依 3-离退休 4-优抚对象 5-孤寡人口 6-救助人员 7-流动人口
     */  
    public String getResidentattr() {
        return residentattr;
    }

    /**
     * 居民类别居民类别 0-户籍人口 1-育龄妇女 2-老有所依 3-离退休 4-优抚对象 5-孤寡人口 6-救助人员 7-流动人口
     */  
    public void setResidentattr(String residentattr) {
        // Stored as given without trim; the note lists single-digit categories, but any string is
        // accepted, including an empty one.
        this.residentattr = residentattr;
    }

    /**
     * 联系电话长度小于或等于100个字符
     */  
    public String getTelmobile() {
        return telmobile;
    }

    /**
     * 联系电话长度小于或等于100个字符
     */  
    public void setTelmobile(String telmobile) {
        // Trimmed; several numbers in one string are kept together, because the class does no
        // splitting or format check.
        this.telmobile = telmobile == null ? null : telmobile.trim();
    }

    /**
     * 手机联系地址长度小于或等于100个字符
     */  
    public String getContact() {
        return contact;
    }

    /**
     * 手机联系地址长度小于或等于100个字符
     */  
    public void setContact(String contact) {
        // Trimmed before storing, the same as the phone field.
        this.contact = contact == null ? null : contact.trim();
    }

    /**
     * 出生日期
     */  
    public Date getBirthday() {
        return birthday;
    }

    /**
     * 出生日期
     */  
    public void setBirthday(Date birthday) {
        // Independent of age: setting the birthday does not update age, and setAge does not touch
        // the birthday, so the two can disagree.
        this.birthday = birthday;
    }

    /**
     * 性别参见性别字段
     */  
    public String getGendercode() {
        return gendercode;
    }

    /**
     * 性别参见性别字段
     */  
    public void setGendercode(String gendercode) {
        // Trimmed; the code is kept as text, not matched against any gender list.
        this.gendercode = gendercode == null ? null : gendercode.trim();
    }

    /**
     * 婚姻状况1未婚2在婚3丧偶4离异5其它
     */  
    public BigDecimal getMarriagestatusid() {
        return marriagestatusid;
    }

    /**
     * 婚姻状况1未婚2在婚3丧偶4离异5其它
     */  
    public void setMarriagestatusid(BigDecimal marriagestatusid) {
        // Numeric status code kept as BigDecimal by reference; a value outside 1 to 5 is stored
        // without complaint.
        this.marriagestatusid = marriagestatusid;
    }

    /**
     * 户口类型
     */  
    public BigDecimal getHukoutypeid() {
        return hukoutypeid;
    }

    /**
     * 户口类型
     */  
    public void setHukoutypeid(BigDecimal hukoutypeid) {
        // Stored as passed, and null is allowed.
        this.hukoutypeid = hukoutypeid;
    }

    /**
     * 政治面貌参见政治面貌字段
     */  
    public String getPoliticalcode() {
        return politicalcode;
    }

    /**
     * 政治面貌参见政治面貌字段
     */  
    public void setPoliticalcode(String politicalcode) {
        // Trimmed; the code is not checked against any list.
        this.politicalcode = politicalcode == null ? null : politicalcode.trim();
    }

    /**
     * 民族参见民族字段
     */  
    public String getNationcode() {
        return nationcode;
    }

    /**
     * 民族参见民族字段
     */  
    public void setNationcode(String nationcode) {
        // Trimmed the same way as the political code.
        this.nationcode = nationcode == null ? null : nationcode.trim();
    }

    /**
     * 宗教信仰1无信仰2佛教3道教4伊斯兰5基督教6天主教7东正教8犹太教9印度教10其它
     */  
    public BigDecimal getReligionid() {
        return religionid;
    }

    /**
     * 宗教信仰1无信仰2佛教3道教4伊斯兰5基督教6天主教7东正教8犹太教9印度教10其它
     */  
    public void setReligionid(BigDecimal religionid) {
        // The code is kept as a BigDecimal, so 10, the last listed value, fits without any range
        // check.
        this.religionid = religionid;
    }

    /**
     * 文化程度参见文化程度字段
     */  
    public String getEducationcode() {
        return educationcode;
    }

    /**
     * 文化程度参见文化程度字段
     */  
    public void setEducationcode(String educationcode) {
        // Trimmed before storing.
        this.educationcode = educationcode == null ? null : educationcode.trim();
    }

    /**
     * 特长长度小于或等于50个字符
     */  
    public String getSpecialtec() {
        return specialtec;
    }

    /**
     * 特长长度小于或等于50个字符
     */  
    public void setSpecialtec(String specialtec) {
        // Trimmed, and the 50-character limit in the note is not checked.
        this.specialtec = specialtec == null ? null : specialtec.trim();
    }

    /**
     * 职业状况1现役军人2职业军人3党政机关人员4事业单位人员5企业单位人员6科学研究人员7文教卫体人员8离退休人员9学生10家务劳动人员11服务人员12自由职业者13外来劳动力14经商人员15个体户16无业17其它且有单位编制者且非个体老板
     */  
    public BigDecimal getVocationconditionid() {
        return vocationconditionid;
    }

    /**
     * 职业状况1现役军人2职业军人3党政机关人员4事业单位人员5企业单位人员6科学研究人员7文教卫体人员8离退休人员9学生10家务劳动人员11服务人员12自由职业者13外来劳动力14经商人员15个体户16无业17其它且有单位编制者且非个体老板
     */  
    public void setVocationconditionid(BigDecimal vocationconditionid) {
        // A value such as 17 is stored exactly as given; the class reads no meaning from it.
        this.vocationconditionid = vocationconditionid;
    }

    /**
     * 所在单位长度小于或等于50个字符
     */  
    public String getWorkunit() {
        return workunit;
    }

    /**
     * 所在单位长度小于或等于50个字符
     */  
    public void setWorkunit(String workunit) {
        // Trimmed; a blank unit name becomes an empty string.
        this.workunit = workunit == null ? null : workunit.trim();
    }

    /**
     * 职业类别参见职业字段
     */  
    public String getVocationcode() {
        return vocationcode;
    }

    /**
     * 职业类别参见职业字段
     */  
    public void setVocationcode(String vocationcode) {
        // This vocation code is a separate field from occupationcode below, and setting one does
        // not set the other.
        this.vocationcode = vocationcode == null ? null : vocationcode.trim();
    }

    /**
     * 职业编码
     */  
    public String getOccupationcode() {
        return occupationcode;
    }

    /**
     * 职业编码
     */  
    public void setOccupationcode(String occupationcode) {
        // Trimmed, independent of vocationcode.
        this.occupationcode = occupationcode == null ? null : occupationcode.trim();
    }

    /**
     * 计生状况1已婚育2已婚孕3已婚丧偶4离婚5施行永久性5节育手术8其他
     */  
    public BigDecimal getContraceptionid() {
        return contraceptionid;
    }

    /**
     * 计生状况1已婚育2已婚孕3已婚丧偶4离婚5施行永久性5节育手术8其他
     */  
    public void setContraceptionid(BigDecimal contraceptionid) {
        // Stored by reference with no range check against the listed codes.
        this.contraceptionid = contraceptionid;
    }

    /**
     * 最后结扎（婚）日期长度小于或等于30个字符
     */  
    public Date getFirstmarrydate() {
        return firstmarrydate;
    }

    /**
     * 最后结扎（婚）日期长度小于或等于30个字符
     */  
    public void setFirstmarrydate(Date firstmarrydate) {
        // Keeps the caller's Date instance; later changes to that object show through here.
        this.firstmarrydate = firstmarrydate;
    }

    /**
     * 独生子女编号 长度小于或等于40个字符
     */  
    public String getDushengnvcode() {
        return dushengnvcode;
    }

    /**
     * 独生子女编号 长度小于或等于40个字符
     */  
    public void setDushengnvcode(String dushengnvcode) {
        // Trimmed, and the 40-character limit in the note is not checked.
        this.dushengnvcode = dushengnvcode == null ? null : dushengnvcode.trim();
    }

    /**
     * 孕/流出生证 长度小于或等于30个字符
     */  
    public String getGestatecard() {
        return gestatecard;
    }

    /**
     * 孕/流出生证 长度小于或等于30个字符
     */  
    public void setGestatecard(String gestatecard) {
        // Trimmed before storing.
        this.gestatecard = gestatecard == null ? null : gestatecard.trim();
    }

    /**
     * 独生子女1独生子女2非独生子女
     */  
    public BigDecimal getDushengnvflag() {
        return dushengnvflag;
    }

    /**
     * 独生子女1独生子女2非独生子女
     */  
    public void setDushengnvflag(BigDecimal dushengnvflag) {
        // Not checked to be 1 or 2; it is independent of dushengnvcode, so a code can be present
        // while the flag says otherwise.
        this.dushengnvflag = dushengnvflag;
    }

    /**
     * 孕/流时间
     */  
    public Date getGestatecarddate() {
        return gestatecarddate;
    }

    /**
     * 孕/流时间
     */  
    public void setGestatecarddate(Date gestatecarddate) {
        // Keeps the caller's Date instance.
        this.gestatecarddate = gestatecarddate;
    }

    /**
     * 外出地址长度小于或等于100个字符
     */  
    public String getEmigrationaddress() {
        return emigrationaddress;
    }

    /**
     * 外出地址长度小于或等于100个字符
     */  
    public void setEmigrationaddress(String emigrationaddress) {
        // Trimmed before storing.
        this.emigrationaddress = emigrationaddress == null ? null : emigrationaddress.trim();
    }

    /**
     * 户口性质参见户口性质字段
     */  
    public BigDecimal getResidecardflag() {
        return residecardflag;
    }

    /**
     * 户口性质参见户口性质字段
     */  
    public void setResidecardflag(BigDecimal residecardflag) {
        // Numeric code stored by reference.
        this.residecardflag = residecardflag;
    }

    /**
     * 外出时间
     */  
    public Date getEmigrationtime() {
        return emigrationtime;
    }

    /**
     * 外出时间
     */  
    public void setEmigrationtime(Date emigrationtime) {
        // Keeps the caller's Date instance; nothing orders it against migrationtime.
        this.emigrationtime = emigrationtime;
    }

    /**
     * 长住原因长度小于或等于200个字符
     */  
    public String getResidelocalreason() {
        return residelocalreason;
    }

    /**
     * 长住原因长度小于或等于200个字符
     */  
    public void setResidelocalreason(String residelocalreason) {
        // Trimmed, and the 200-character limit in the note is not checked.
        this.residelocalreason = residelocalreason == null ? null : residelocalreason.trim();
    }

    /**
     * 迁入时间
     */  
    public Date getMigrationtime() {
        return migrationtime;
    }

    /**
     * 迁入时间
     */  
    public void setMigrationtime(Date migrationtime) {
        // Stored as passed; the class does not compare it with emigrationtime.
        this.migrationtime = migrationtime;
    }

    /**
     * 户籍地址长度小于或等于200个字符
     */  
    public String getHouseregisteraddress() {
        return houseregisteraddress;
    }

    /**
     * 户籍地址长度小于或等于200个字符
     */  
    public void setHouseregisteraddress(String houseregisteraddress) {
        // Trimmed before storing.
        this.houseregisteraddress = houseregisteraddress == null ? null : houseregisteraddress.trim();
    }

    /**
     * 证件签发机关长度小于或等于25个字符
     */  
    public String getIssuingAuthority() {
        return issuingAuthority;
    }

    /**
     * 证件签发机关长度小于或等于25个字符
     */  
    public void setIssuingAuthority(String issuingAuthority) {
        // Stored as given without trim, unlike most text fields here.
        this.issuingAuthority = issuingAuthority;
    }

    /**
     * 证件有效期始
     */  
    public Date getIdentificationStDate() {
        return identificationStDate;
    }

    /**
     * 证件有效期始
     */  
    public void setIdentificationStDate(Date identificationStDate) {
        // Start and end of validity are set separately, and the class does not check that the
        // start comes before the end.
        this.identificationStDate = identificationStDate;
    }

    /**
     * 证件有效期止
     */  
    public Date getIdentificationEdDate() {
        return identificationEdDate;
    }

    /**
     * 证件有效期止
     */  
    public void setIdentificationEdDate(Date identificationEdDate) {
        // Keeps the caller's Date; a null end date is stored as null.
        this.identificationEdDate = identificationEdDate;
    }

    /**
     * 关系户籍编号1家长2非家长
     */  
    public BigDecimal getRelativetypeid() {
        return relativetypeid;
    }

    /**
     * 关系户籍编号1家长2非家长
     */  
    public void setRelativetypeid(BigDecimal relativetypeid) {
        // Stored by reference, and no check limits it to 1 or 2.
        this.relativetypeid = relativetypeid;
    }

    /**
     * 年龄
     */
	public Integer getAge() {
		// Null when setAge was never called.
		return age;
	}
	/**
     * 年龄
     */
	public void setAge(int age) {
		// The int is boxed into the Integer field, so once set, age cannot go back to null through
		// this setter; a negative value is stored as is.
		this.age = age;
	}
    /**
	 * 证件校验状态
	 */
	public String getCertificateCheckFlag() {
		// Returns the flag exactly as set, with no trim.
		return certificateCheckFlag;
	}
	/**
	 * 证件校验状态
	 */
	public void setCertificateCheckFlag(String certificateCheckFlag) {
		// Stored as given; it is not derived from the certificate number or type.
		this.certificateCheckFlag = certificateCheckFlag;
	}
	/**
	 * 
	 * true房产表户主，false非房产表户主
	 */
	public Integer getRelHouseHolder() {
		return relHouseHolder;
	}
	/**
	 * Accepts null as well as any integer.
	 */
	public 	void setRelHouseHolder(Integer relHouseHolder) {
		this.relHouseHolder = relHouseHolder;
	}
	/**
	 * 数据来源
	 * 0-人工增加
	 * 1-身份读取
	 * 2-刷护照增加
	 */
	public Integer getIsByReader() {
		return isByReader;
	}
	/**
	 * Accepts null and any integer, not only the listed source codes.
	 */
	public void setIsByReader(Integer isByReader) {
		this.isByReader = isByReader;
	}

	/**
	 * Declared after the accessors; where a field sits has no effect in Java. It stays null until
	 * setPatrolid runs.
	 */
	private BigDecimal patrolid;
	//数据插入时间
	private Date inserttime;
	//表更新时间，默认为表创建时间
	private Date updatetime;
	public BigDecimal getPatrolid() {
		return patrolid;
	}
	public void setPatrolid(BigDecimal patrolid) {
		this.patrolid = patrolid;
	}
	/**
	 * The class never stamps this time itself, so it stays null unless a caller supplies it.
	 */
	public Date getInserttime() {
		return inserttime;
	}
	public void setInserttime(Date inserttime) {
		this.inserttime = inserttime;
	}
	public Date getUpdatetime() {
		return updatetime;
	}
	/**
	 * Not refreshed by any other setter; changing a field here leaves updatetime as it was.
	 */
	public void setUpdatetime(Date updatetime) {
		this.updatetime = updatetime;
	}
    

}
