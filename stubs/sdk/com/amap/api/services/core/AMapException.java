package com.amap.api.services.core;

/**
 * Stand-in for AMap's checked search exception, thrown for invalid query parameters.
 */
public class AMapException extends Exception {

    public AMapException(String message) {
        super(message);
    }
}
