/*
 * Serializable bean for one rental listing, holding contract, floor, address, house and rent
 * details, a picture string, orientation, contact phone and coordinates. Each field is a plain
 * getter/setter pair with no validation or conversion. Rent and pictures stay strings, and the
 * coordinates are doubles. No serialVersionUID is declared, so Java serialization derives one from
 * the class shape, and adding or removing fields changes it.
 */
package com.norvizo.watchfield.common;

import java.io.Serializable;

public class HouseRentInfo implements Serializable {
	private String contract;
	private String floorName;
	private String houseAddress;
	private String houseItem;
	/**
	 * Holds all pictures in a single String; this class does not split or parse it.
	 */
	private String housePics;
	private String houseType;
	/**
	 * Stays 0.0 until set, which cannot be told apart from a real zero coordinate.
	 */
	private double latitudes;
	private double longitudes;
	private String phone;
	private String rent;
	private String rentItem;
	private String rentType;
	private String towards;
	public String getContract() {
		return contract;
	}
	public String getFloorName() {
		return floorName;
	}
	public String getHouseAddress() {
		return houseAddress;
	}
	public String getHouseItem() {
		return houseItem;
	}
	public String getHousePics() {
		return housePics;
	}
	public String getHouseType() {
		return houseType;
	}
	public double getLatitudes() {
		return latitudes;
	}
	public double getLongitudes() {
		return longitudes;
	}
	public String getPhone() {
		return phone;
	}
	public String getRent() {
		return rent;
	}
	public String getRentItem() {
		return rentItem;
	}
	public String getRentType() {
		return rentType;
	}
	public String getTowards() {
		return towards;
	}
	public void setContract(String contract) {
		this.contract = contract;
	}
	public void setFloorName(String floorName) {
		this.floorName = floorName;
	}
	public void setHouseAddress(String houseAddress) {
		this.houseAddress = houseAddress;
	}
	public void setHouseItem(String houseItem) {
		this.houseItem = houseItem;
	}
	public void setHousePics(String housePics) {
		this.housePics = housePics;
	}
	public void setHouseType(String houseType) {
		this.houseType = houseType;
	}
	public void setLatitudes(double latitudes) {
		this.latitudes = latitudes;
	}
	public void setLongitudes(double longitudes) {
		this.longitudes = longitudes;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setRent(String rent) {
		this.rent = rent;
	}
	public void setRentItem(String rentItem) {
		this.rentItem = rentItem;
	}
	public void setRentType(String rentType) {
		this.rentType = rentType;
	}
	public void setTowards(String towards) {
		this.towards = towards;
	}

	
}
