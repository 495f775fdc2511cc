package com.amap.api.services.cloud;

import com.amap.api.services.core.LatLonPoint;

import java.util.HashMap;

/**
 * Stand-in for an AMap cloud table row, made by the stand-in cloud search from a cloud shop of the
 * places file. The snippet is its address; the custom field "phone" is its telephone.
 */
public class CloudItem {
    private final String id;
    private final LatLonPoint latLonPoint;
    private final String title;
    private final String snippet;
    private final HashMap<String, String> customfield;

    public CloudItem(String id, LatLonPoint latLonPoint, String title, String snippet,
                     HashMap<String, String> customfield) {
        this.id = id;
        this.latLonPoint = latLonPoint;
        this.title = title;
        this.snippet = snippet;
        this.customfield = customfield;
    }

    public String getID() {
        return id;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public HashMap<String, String> getCustomfield() {
        return customfield;
    }
}
