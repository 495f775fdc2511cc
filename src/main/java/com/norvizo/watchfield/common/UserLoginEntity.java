/*
 * Holds a logged-in user's session data as a Serializable bean: ids, identity number, login number
 * and password, display names, avatar, token, and chat and shop credentials. It is built either
 * empty by the no-argument constructor and filled through setters, or in one step from a
 * ResidentLoginVo, whose values the second constructor copies through the setters. Every getter
 * and setter is a plain read or assignment, with no trimming or checks.
 */
package com.norvizo.watchfield.common;

import com.norvizo.drarivik.client.vo.hjapp.resident.ResidentLoginVo;

import java.io.Serializable;

/**
 * 登录后用户实体类
 */
public class UserLoginEntity implements Serializable {
	/**
	 * Fixed at 1 so serialized instances written before and after a compatible field change still
	 * deserialize against each other.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * id
	 */
	private String id;

	/**
	 * 身份证号
	 */
	private String identification;

	/**
	 * 登录号码
	 */
	private String LoginNum;

	/**
	 * 密码
	 */
	private String password;

	/**
	 * 居民姓名
	 */
	private String residentName;

	/**
	 * 签名
	 */
	private String mood;

	/**
	 * 公告用的红色字体电话
	 */
	private String contactUsPhoneNum;

	/**
	 * 登录类型（志愿者、社工、执法人员、小微企业）
	 */
	private Integer typeId;

	/**
	 * The ResidentLoginVo constructor does not fill this field or imUserPwd, so both stay null
	 * unless set directly.
	 */
	private String imUserId;

	private String imUserPwd;

	/**
	 * 是否是居民，0：是，1：不是
	 */
	private Integer isResident;

	/**
	 * 服务用户登录后返回的token
	 */
	private String token;
	/**
	 * 用户登录后的头像
	 */
	private String headerImagUrl;
	/**
	 * 用户登录后的昵称
	 */
	private String nickName;

	/**
	 * 用户的居民ID
	 */
	private String residentId;
	
	/**
	 * 电商用户名
	 */
	private String eshopUserId;
	
	/**
	 * 电商密码
	 */
	private String eshopUserPwd;

	/**
	 * Leaves every field null; it has to be written out because declaring the copying constructor
	 * removes Java's implicit default one.
	 */
	public UserLoginEntity() {
	}

	public String getContactUsPhoneNum() {
		return contactUsPhoneNum;
	}

	public String getEshopUserId() {
		return eshopUserId;
	}

	public String getEshopUserPwd() {
		return eshopUserPwd;
	}

	public String getHeaderImagUrl() {
		return headerImagUrl;
	}

	public String getId() {
		return id;
	}

	public String getIdentification() {
		return identification;
	}

	public String getImUserId() {
		return imUserId;
	}

	public String getImUserPwd() {
		return imUserPwd;
	}

	public Integer getIsResident() {
		return isResident;
	}

	public String getLoginNum() {
		return LoginNum;
	}

	public String getMood() {
		return mood;
	}

	public String getNickName() {
		return nickName;
	}

	public String getPassword() {
		return password;
	}

	public String getResidentId() {
		return residentId;
	}

	public String getResidentName() {
		return residentName;
	}


	public String getToken() {
		return token;
	}

	public Integer getTypeId() {
		return typeId;
	}

	public void setContactUsPhoneNum(String contactUsPhoneNum) {
		this.contactUsPhoneNum = contactUsPhoneNum;
	}

	public void setEshopUserId(String eshopUserId) {
		this.eshopUserId = eshopUserId;
	}

	public void setEshopUserPwd(String eshopUserPwd) {
		this.eshopUserPwd = eshopUserPwd;
	}

	public void setHeaderImagUrl(String headerImagUrl) {
		this.headerImagUrl = headerImagUrl;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIdentification(String identification) {
		this.identification = identification;
	}

	public void setImUserId(String imUserId) {
		this.imUserId = imUserId;
	}

	public void setImUserPwd(String imUserPwd) {
		this.imUserPwd = imUserPwd;
	}

	public void setIsResident(Integer isResident) {
		this.isResident = isResident;
	}

	public void setLoginNum(String loginNum) {
		// The field name starts with a capital letter and the parameter does not, so the plain
		// assignment reaches the field without this.
		LoginNum = loginNum;
	}

	public void setMood(String mood) {
		this.mood = mood;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setResidentId(String residentId) {
		this.residentId = residentId;
	}

	public void setResidentName(String residentName) {
		this.residentName = residentName;
	}


	public void setToken(String token) {
		this.token = token;
	}

	public void setTypeId(Integer typeId) {
		this.typeId = typeId;
	}

	/**
	 * Copies through the setters, so a null loginVo throws NullPointerException at the first
	 * getter call. mood, imUserId, imUserPwd and residentId are not copied and stay null.
	 */
	public UserLoginEntity(ResidentLoginVo loginVo) {
		this.setId(loginVo.getId());
		this.setIdentification(loginVo.getIdentification());
		// The view's getLoginNumber value goes into the LoginNum field.
		this.setLoginNum(loginVo.getLoginNumber());
		this.setPassword(loginVo.getPassword());
		this.setResidentName(loginVo.getResidentName());
		// typeId takes the view's checkFlag, not its typeId.
		this.setTypeId(loginVo.getCheckFlag());
		this.setContactUsPhoneNum(loginVo.getContactUsPhoneNum());
		this.setHeaderImagUrl(loginVo.getHeaderImagUrl());
		this.setNickName(loginVo.getNickname());
		// isResident takes the view's typeId, so the two type fields are filled crosswise from the
		// source.
		this.setIsResident(loginVo.getTypeId());
		this.setToken(loginVo.getLoginToken());
		// The view's shop user name and password fill eshopUserId and eshopUserPwd.
		this.setEshopUserId(loginVo.getEshopUserName());
		this.setEshopUserPwd(loginVo.getEshopPwd());
	}
}
