package com.belremex.sdk.android.services.rest.response;

/**
 * Answer of the claim logon: the session id.
 */
public class SSIDResponse {

    private String ssid;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }
}
