package com.belremex.sdk.android.domain.quickvaluation;

import java.io.Serializable;

/**
 * A state that repair-shop locations are in. It shows as its name.
 */
public class StateItem implements Serializable {

    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
