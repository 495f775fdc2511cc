package com.amap.api.maps2d.model;

/**
 * Stand-in for AMap's marker icon. The plain map view draws no markers, so it holds nothing.
 */
public class BitmapDescriptor {
}
