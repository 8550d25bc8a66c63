// Stand-in for the Baidu OCR SDK (its API as this app calls it), written for this project.
package com.baidu.ocr.sdk.model;

/**
 * Never issued here: the token request always fails.
 */
public class AccessToken {
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
