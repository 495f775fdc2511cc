/*
 * Holds one record of a resident living in a house as a plain serializable bean: the block,
 * building, unit, floor and house it points to, map coordinates, ownership and live-type codes, a
 * validity flag and timestamps. Each field has one getter and one setter that read or write it
 * directly, with no checks or conversion. The class declares no constructor, so callers build it
 * through the implicit no-argument constructor and fill it by setters.
 */
package com.norvizo.drarivik.client.vo.hjapp;

import java.io.Serializable;
import java.util.Date;

public class ResidentLiveVo implements Serializable{
	
	/**
	 * 版本
	 */
	private static final long serialVersionUID = 1505168327289648633L;
	
	/**
	 * Every field is a wrapper or reference type, so each starts as null and null means the value
	 * was never set. Unboxing blockType, isOwner or validFlag into a primitive on an unset record
	 * throws NullPointerException.
	 */
	private String jieluxiangname;
	
	private String blockCode;

	private Integer blockType;

	private String blockname;

	private String buildingcode;

	private String buildingname;

	/**
	 * Date fields keep the exact object passed to the setter and return that same object from the
	 * getter. If a caller changes that Date afterwards, this record changes too.
	 */
	private Date checkEndDate;

	private Date createTime;

	/**
	 * Floor, house and unit numbers are kept as strings, so values such as leading zeros pass
	 * through unchanged and no numeric range applies.
	 */
	private String floornum;

	private String houseCode;

	private String houseName;

	private Integer houseType;

	private String houseaddress;

	private String housenum;

	private Integer isOwner;


	/**
	 * Coordinates are boxed Double, so a record without a position holds null rather than 0.0,
	 * which would be a real point.
	 */
	private Double latitudes;

	private Short liveType;

	/**
	 * Unlike the Date fields, the live time is a String and is stored exactly as given, with no
	 * parsing or format check.
	 */
	private String livetime;

	private Double longitudes;

	private String provideApp;

	private Integer relHouseHolder;

	private String unitName;

	private String unitnum;

	private Date updateTime;

	private Integer validFlag;

	public String getBlockCode() {
		return blockCode;
	}

	public Integer getBlockType() {
		return blockType;
	}

	public String getBlockname() {
		return blockname;
	}

	public String getBuildingcode() {
		return buildingcode;
	}

	public String getBuildingname() {
		return buildingname;
	}

	public Date getCheckEndDate() {
		return checkEndDate;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public String getFloornum() {
		return floornum;
	}

	public String getHouseCode() {
		return houseCode;
	}

	public String getHouseName() {
		return houseName;
	}

	public Integer getHouseType() {
		return houseType;
	}

	public String getHouseaddress() {
		return houseaddress;
	}

	public String getHousenum() {
		return housenum;
	}

	public Integer getIsOwner() {
		return isOwner;
	}

	public String getJieluxiangname() {
		return jieluxiangname;
	}

	public Double getLatitudes() {
		return latitudes;
	}

	public Short getLiveType() {
		return liveType;
	}

	public String getLivetime() {
		return livetime;
	}

	public Double getLongitudes() {
		return longitudes;
	}

	public String getProvideApp() {
		return provideApp;
	}

	public Integer getRelHouseHolder() {
		return relHouseHolder;
	}

	public String getUnitName() {
		return unitName;
	}

	public String getUnitnum() {
		return unitnum;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public Integer getValidFlag() {
		return validFlag;
	}

	public void setBlockCode(String blockCode) {
		this.blockCode = blockCode;
	}

	public void setBlockType(Integer blockType) {
		this.blockType = blockType;
	}

	public void setBlockname(String blockname) {
		this.blockname = blockname;
	}

	public void setBuildingcode(String buildingcode) {
		this.buildingcode = buildingcode;
	}

	public void setBuildingname(String buildingname) {
		this.buildingname = buildingname;
	}

	public void setCheckEndDate(Date checkEndDate) {
		this.checkEndDate = checkEndDate;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public void setFloornum(String floornum) {
		this.floornum = floornum;
	}

	public void setHouseCode(String houseCode) {
		this.houseCode = houseCode;
	}

	public void setHouseName(String houseName) {
		this.houseName = houseName;
	}

	public void setHouseType(Integer houseType) {
		this.houseType = houseType;
	}

	public void setHouseaddress(String houseaddress) {
		this.houseaddress = houseaddress;
	}

	public void setHousenum(String housenum) {
		this.housenum = housenum;
	}

	public void setIsOwner(Integer isOwner) {
		this.isOwner = isOwner;
	}

	public void setJieluxiangname(String jieluxiangname) {
		this.jieluxiangname = jieluxiangname;
	}

	public void setLatitudes(Double latitudes) {
		this.latitudes = latitudes;
	}

	public void setLiveType(Short liveType) {
		this.liveType = liveType;
	}

	public void setLivetime(String livetime) {
		this.livetime = livetime;
	}

	public void setLongitudes(Double longitudes) {
		this.longitudes = longitudes;
	}

	public void setProvideApp(String provideApp) {
		this.provideApp = provideApp;
	}

	public void setRelHouseHolder(Integer relHouseHolder) {
		this.relHouseHolder = relHouseHolder;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public void setUnitnum(String unitnum) {
		this.unitnum = unitnum;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public void setValidFlag(Integer validFlag) {
		this.validFlag = validFlag;
	}


}
