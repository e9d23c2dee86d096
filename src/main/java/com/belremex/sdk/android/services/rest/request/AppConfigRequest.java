package com.belremex.sdk.android.services.rest.request;

/**
 * Asks for the app-config values of one type.
 */
public class AppConfigRequest {

    private String configType;

    public String getConfigType() {
        return configType;
    }

    public void setConfigType(String configType) {
        this.configType = configType;
    }
}
