package com.amap.api.location;

/**
 * Stand-in for AMap's location options. Only needAddress changes what the stand-in client does;
 * every startLocation gives one fix whatever the mode, once flag and interval (the app always asks
 * for a single fix).
 */
public class AMapLocationClientOption {
    boolean needAddress = true;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean once) {
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }

    public AMapLocationClientOption setInterval(long interval) {
        return this;
    }

    /**
     * AMap's enum also has Device_Sensors, which this one lacks.
     */
    public enum AMapLocationMode {
        Battery_Saving,
        Hight_Accuracy
    }
}
