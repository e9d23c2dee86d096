package com.belremex.sdk.android.auth;

/**
 * Answer of the user and password logon of a multi-shop user: the session id.
 */
public class MSOSessionResponse {

    private String ssid;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }
}
