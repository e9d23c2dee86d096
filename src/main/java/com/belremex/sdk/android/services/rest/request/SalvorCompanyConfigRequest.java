/*
 * Holds one config type and the company codes it is asked for; the setter keeps the caller's list
 * itself, so later changes to that list show in the request.
 */
package com.belremex.sdk.android.services.rest.request;

import java.io.Serializable;
import java.util.List;

/**
 * Asks for the configuration of a type of insurance companies.
 */
public class SalvorCompanyConfigRequest implements Serializable {

    private String configType;
    private List<String> companies;

    public String getConfigType() {
        return configType;
    }

    public void setConfigType(String configType) {
        this.configType = configType;
    }

    public List<String> getCompanies() {
        return companies;
    }

    public void setCompanies(List<String> companies) {
        this.companies = companies;
    }
}
