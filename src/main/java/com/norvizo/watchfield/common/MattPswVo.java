/*
 * Plain value object for a device password record: password, serial number, device type, expiry
 * time and product name. All are strings with getters and setters.
 */
package com.norvizo.watchfield.common;

public class MattPswVo {

    private String devicePassword;
    private String deviceSn;
    private String deviceType;
    /**
     * Kept as a raw string; nothing here parses it or compares it against the current time.
     */
    private String expiredTime;
    private String productName;

    public String getDevicePassword() {
        return devicePassword;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getExpiredTime() {
        return expiredTime;
    }

    public String getProductName() {
        return productName;
    }

    public void setDevicePassword(String devicePassword) {
        this.devicePassword = devicePassword;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setExpiredTime(String expiredTime) {
        this.expiredTime = expiredTime;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }
}
