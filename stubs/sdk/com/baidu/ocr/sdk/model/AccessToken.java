package com.baidu.ocr.sdk.model;

/**
 * Stand-in for Baidu OCR's access token. No OCR service issues one here; the stand-in OCR makes it
 * up locally.
 */
public class AccessToken {
    private final String accessToken;

    public AccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
