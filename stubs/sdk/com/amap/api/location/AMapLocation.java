package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for AMap's location fix: an Android Location with AMap's error code (0 for a fix), its
 * error text, and an address.
 */
public class AMapLocation extends Location {
    private final int errorCode;
    private final String errorInfo;
    private final String address;

    /**
     * Package-private, unlike AMap's public constructors, so only the client in this package
     * builds fixes.
     */
    AMapLocation(Location fix, String address) {
        super(fix);
        this.errorCode = 0;
        this.errorInfo = "success";
        this.address = address;
    }

    AMapLocation(int errorCode, String errorInfo) {
        super("lbs");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        this.address = "";
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getAddress() {
        return address;
    }
}
