package com.belremex.sdk.android.domain.appconfig;

import java.io.Serializable;

/**
 * One app-config switch the server sends: its code and value.
 */
public class ConfigValue implements Serializable {

    private String code;
    private String value;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
