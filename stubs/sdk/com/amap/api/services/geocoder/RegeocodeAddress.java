package com.amap.api.services.geocoder;

/**
 * Stand-in for AMap's reverse geocoded address: the address and city of a place of the stand-in's
 * places file.
 */
public class RegeocodeAddress {
    private final String formatAddress;
    private final String city;

    RegeocodeAddress(String formatAddress, String city) {
        this.formatAddress = formatAddress;
        this.city = city;
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getCity() {
        return city;
    }
}
