// Stand-in for the Baidu OCR SDK's AccessToken: the token a granted licence gives (never made here).
package com.baidu.ocr.sdk.model;

public class AccessToken {

    private final String accessToken;

    AccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
