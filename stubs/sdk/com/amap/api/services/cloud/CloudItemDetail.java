package com.amap.api.services.cloud;

import com.amap.api.services.core.LatLonPoint;

import java.util.HashMap;

/**
 * Stand-in for one AMap cloud table row fetched by id.
 */
public class CloudItemDetail extends CloudItem {

    public CloudItemDetail(String id, LatLonPoint latLonPoint, String title, String snippet,
                           HashMap<String, String> customfield) {
        super(id, latLonPoint, title, snippet, customfield);
    }
}
