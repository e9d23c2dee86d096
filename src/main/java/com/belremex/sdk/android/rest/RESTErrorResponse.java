/*
 * Holds a failed call's parsed error list; getFirstError gives null when the list is null or
 * empty, so firstErrorIsNotNull is the test to make before reading it.
 */
package com.belremex.sdk.android.rest;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.List;

/**
 * Error body of a failed REST call: {"errors":[{"code":..., "detail":...}]}.
 */
public class RESTErrorResponse implements Serializable {

    private List<RESTError> errors;

    public List<RESTError> getErrors() {
        return errors;
    }

    public void setErrors(List<RESTError> errors) {
        this.errors = errors;
    }

    /**
     * Ignored by Jackson, so writing this object adds no firstError property.
     */
    @JsonIgnore
    public RESTError getFirstError() {
        return (errors == null || errors.isEmpty()) ? null : errors.get(0);
    }

    public boolean firstErrorIsNotNull() {
        return getFirstError() != null;
    }
}
