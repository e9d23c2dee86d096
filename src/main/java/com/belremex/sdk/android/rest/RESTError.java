package com.belremex.sdk.android.rest;

import java.io.Serializable;

/**
 * One error of a RESTErrorResponse: a code such as "QE-120" and its detail text.
 */
public class RESTError implements Serializable {

    private String code;
    private String detail;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
