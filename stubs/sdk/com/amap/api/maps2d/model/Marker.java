package com.amap.api.maps2d.model;

/**
 * Stand-in for a marker on the map: its position, title and snippet, and an object the app hangs
 * on it. The plain map view shows no info window.
 */
public class Marker {
    private final LatLng position;
    private final String title;
    private final String snippet;
    private Object object;

    public Marker(MarkerOptions options) {
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    public void showInfoWindow() {
    }
}
