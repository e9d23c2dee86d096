/*
 * Jackson fills this through its setters. RESTService's mapper ignores unknown properties, so
 * extra fields in the answer do not fail parsing, and any field the answer leaves out stays null.
 */
package com.belremex.sdk.android.services.rest.response;

import com.belremex.sdk.android.domain.appconfig.ConfigValue;

import java.io.Serializable;
import java.util.List;

/**
 * The app-config values of one type, of one insurance company where the type is set per company.
 */
public class AppConfigResponse implements Serializable {

    private String configType;
    private String companyCode;
    /**
     * Null when the answer has no configValues.
     */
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

    public String getCompanyCode() {
        return companyCode;
    }

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }
}
