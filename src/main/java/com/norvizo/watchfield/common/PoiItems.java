/*
 * Parcelable place record built from a map-search PoiItem, a cloud-search CloudItem or another
 * PoiItems. The type field is "1" or "2" to record which source filled it. writeToParcel and the
 * private Parcel constructor must handle the same ten fields in the same order, because a Parcel
 * stores no field names. Adding a field means changing both together. CREATOR is what Android
 * calls to rebuild instances from a Parcel.
 */
package com.norvizo.watchfield.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.cloud.CloudItem;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

public class PoiItems implements Parcelable {
    private String cityName = null;
    private String address = null;
    private String title = null;
    private String phoneNum = null;
    private String poiId = null;
    private String mapTitle = null;
    /**
     * Set only through setGetCall; none of the converting or copy constructors fill it.
     */
    private String getCall = null;
    private LatLonPoint latLonPoint = null;
    private String businessArea = null;
    private String type = null;

    public String getAddress() {
        return address;
    }

    public String getBusinessArea() {
        return businessArea;
    }

    public String getCityName() {
        return cityName;
    }

    public String getGetCall() {
        return getCall;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getMapTitle() {
        return mapTitle;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getPoiId() {
        return poiId;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBusinessArea(String businessArea) {
        this.businessArea = businessArea;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setGetCall(String getCall) {
        this.getCall = getCall;
    }

    public void setLatLonPoint(LatLonPoint latLonPoint) {
        this.latLonPoint = latLonPoint;
    }

    public void setMapTitle(String mapTitle) {
        this.mapTitle = mapTitle;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "PoiItems [cityName=" + cityName + ", address=" + address
                + ", title=" + title + ", phoneNum=" + phoneNum + ", poiId="
                + poiId + ", getCall=" + getCall
                + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cityName);
        dest.writeString(address);
        dest.writeString(title);
        dest.writeString(phoneNum);
        dest.writeString(poiId);
        dest.writeString(mapTitle);
        dest.writeString(getCall);
        // writeParcelable records the class name with the data, so a null point is also written
        // and read back as null.
        dest.writeParcelable(latLonPoint, flags);
        dest.writeString(businessArea);
        dest.writeString(type);
    }

    public PoiItems() {
        super();
    }

    /**
     * Copies every field except getCall. The LatLonPoint object is shared with the source rather
     * than duplicated.
     */
    public PoiItems(PoiItems items) {
        this.poiId = items.getPoiId();
        this.address = items.getAddress();
        this.cityName = items.getCityName();
        this.title = items.getTitle();
        this.phoneNum = items.getPhoneNum();
        this.latLonPoint = items.getLatLonPoint();
        this.businessArea = items.getBusinessArea();
        this.type = items.getType();
        this.mapTitle = items.getMapTitle();
    }

    public PoiItems(PoiItem poiItem) {
        this.poiId = poiItem.getPoiId();
        this.address = poiItem.getSnippet();
        this.cityName = poiItem.getCityName();
        this.title = poiItem.getTitle();
        // Keeps only the first entry of a semicolon-separated phone list, e.g. "010-1;010-2" gives
        // "010-1". A null phone leaves phoneNum null.
        if(poiItem.getTel() != null) {
        	this.phoneNum = poiItem.getTel().split(";")[0];
        }
        this.latLonPoint = poiItem.getLatLonPoint();
        this.businessArea = poiItem.getBusinessArea();
        this.type = "1";
    }

    public PoiItems(CloudItem cloudItem) {
        this.poiId = cloudItem.getID();
        this.address = cloudItem.getSnippet();
        // The snippet fills address, cityName and businessArea alike.
        this.cityName = cloudItem.getSnippet();
        this.title = cloudItem.getTitle();
        // Map lookup of the phone custom field returns null when that key is absent.
        this.phoneNum = cloudItem.getCustomfield().get("phone");
        this.latLonPoint = cloudItem.getLatLonPoint();
        this.businessArea = cloudItem.getSnippet();
        this.type = "2";
    }

    private PoiItems(Parcel in) {
        cityName = in.readString();
        address = in.readString();
        title = in.readString();
        phoneNum = in.readString();
        poiId = in.readString();
        mapTitle = in.readString();
        getCall = in.readString();
        // The LatLonPoint class loader is needed so the parcelable can be unmarshalled into its
        // concrete class.
        latLonPoint = in.readParcelable(LatLonPoint.class
                .getClassLoader());
        businessArea = in.readString();
        type = in.readString();
    }

    public static final Parcelable.Creator<PoiItems> CREATOR = new Parcelable.Creator<PoiItems>() {
        public PoiItems createFromParcel(Parcel in) {
            return new PoiItems(in);
        }

        public PoiItems[] newArray(int size) {
            return new PoiItems[size];
        }
    };
}
