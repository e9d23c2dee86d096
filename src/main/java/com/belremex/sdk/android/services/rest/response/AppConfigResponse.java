package com.belremex.sdk.android.services.rest.response;

import com.belremex.sdk.android.domain.appconfig.ConfigValue;

import java.io.Serializable;
import java.util.List;

/**
 * The app-config values of one type.
 */
public class AppConfigResponse implements Serializable {

    private String configType;
    private List<ConfigValue> configValues;

    public String getConfigType() {
        return configType;
    }

    public void setConfigType(String configType) {
        this.configType = configType;
    }

    public List<ConfigValue> getConfigValues() {
        return configValues;
    }

    public void setConfigValues(List<ConfigValue> configValues) {
        this.configValues = configValues;
    }
}
