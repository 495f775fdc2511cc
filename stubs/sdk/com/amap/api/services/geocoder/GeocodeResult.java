package com.amap.api.services.geocoder;

/**
 * Stand-in for AMap's forward geocoding result. The app only reverse geocodes, so none is ever
 * made.
 */
public class GeocodeResult {
}
