package com.belremex.sdk.android.auth;

/**
 * Answer of the user and password logon: the session id.
 */
public class SessionResponse {

    private String ssid;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }
}
