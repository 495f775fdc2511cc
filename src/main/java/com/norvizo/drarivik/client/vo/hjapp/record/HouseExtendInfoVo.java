/*
 * Bundles descriptive strings about one house into a serializable object. Every accessor passes
 * its value through unchanged with no parsing, so codes and ids stay as text.
 */
package com.norvizo.drarivik.client.vo.hjapp.record;

import java.io.Serializable;

/**
 * Description：数据包装类
 */
public class HouseExtendInfoVo implements Serializable {
	/**
	 * The fixed serialVersionUID keeps previously serialized instances readable after compatible
	 * field changes; changing this number makes them fail to deserialize.
	 */
	private static final long serialVersionUID = 1905168139609628633L;

	private String floorName; // 楼层名称
	private String houseAddress; // 地址
	private String houseCode; // 房屋编号
	private String houseName; // 房屋名称
	private String houseRentInfo; // 房屋租金详流情况
	private String id; // 住户编号
	/**
	 * Like every field here, it stays null until its setter is called, and nothing checks its
	 * format.
	 */
	private String unitCode;

	public String getFloorName() {
		return floorName;
	}

	public String getHouseAddress() {
		return houseAddress;
	}

	public String getHouseCode() {
		return houseCode;
	}

	public String getHouseName() {
		return houseName;
	}

	public String getHouseRentInfo() {
		return houseRentInfo;
	}

	public String getId() {
		return id;
	}

	public String getUnitCode() {
		return unitCode;
	}

	public void setFloorName(String floorName) {
		this.floorName = floorName;
	}

	public void setHouseAddress(String houseAddress) {
		this.houseAddress = houseAddress;
	}

	public void setHouseCode(String houseCode) {
		this.houseCode = houseCode;
	}

	public void setHouseName(String houseName) {
		this.houseName = houseName;
	}

	public void setHouseRentInfo(String houseRentInfo) {
		this.houseRentInfo = houseRentInfo;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setUnitCode(String unitCode) {
		this.unitCode = unitCode;
	}

}
