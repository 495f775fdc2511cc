package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/**
 * Stand-in for AMap's reverse geocoding query: a point, a radius in metres and a coordinate type.
 * The stand-in answers from the nearest place within the radius.
 */
public class RegeocodeQuery {
    private final LatLonPoint point;
    private final float radius;

    /**
     * latLonType is dropped; AMap converts GPS points first.
     */
    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        this.radius = radius;
    }

    LatLonPoint getPoint() {
        return point;
    }

    float getRadius() {
        return radius;
    }
}
