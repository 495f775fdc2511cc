/*
 * Carries the fields for setting up phone door opening with owner verification: the house code,
 * nickname and number, a contact phone, a stored house picture path, an uploaded Base64 picture
 * and an upload flag. Each field is read and written as a plain String through its accessor.
 */
package com.norvizo.drarivik.client.vo.hjapp.house;

import java.io.Serializable;

/**
 * 设置手机开门业主认证VO
 * 
 * 
 */
public class SetPhoneOpenDoorLdVo implements Serializable {
	/**
	 * A fixed id keeps serialized copies readable after members are added, as long as existing
	 * field types stay compatible.
	 */
	private static final long serialVersionUID = 2692849289181501753L;

	// 房屋唯一标识
	private String houseCode;
	// 昵称
	private String houseNickname;
	// 门牌号
	private String houseNum;
	// 房屋照片
	private String housePicPath;
	// 联系电话
	private String telephone;
	// 上传房屋照片BASE64
	private String uploadHousePicBase64;
	// 上传照片标志
	private String uploadPicFlag;

	public String getHouseCode() {
		return houseCode;
	}

	public String getHouseNickname() {
		return houseNickname;
	}

	public String getHouseNum() {
		return houseNum;
	}

	public String getHousePicPath() {
		return housePicPath;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getUploadHousePicBase64() {
		return uploadHousePicBase64;
	}

	public String getUploadPicFlag() {
		return uploadPicFlag;
	}

	public void setHouseCode(String houseCode) {
		this.houseCode = houseCode;
	}

	public void setHouseNickname(String houseNickname) {
		this.houseNickname = houseNickname;
	}

	public void setHouseNum(String houseNum) {
		this.houseNum = houseNum;
	}

	public void setHousePicPath(String housePicPath) {
		this.housePicPath = housePicPath;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	/**
	 * The Base64 picture is held in memory as one whole String and is not decoded or checked here.
	 */
	public void setUploadHousePicBase64(String uploadHousePicBase64) {
		this.uploadHousePicBase64 = uploadHousePicBase64;
	}

	public void setUploadPicFlag(String uploadPicFlag) {
		this.uploadPicFlag = uploadPicFlag;
	}
}
