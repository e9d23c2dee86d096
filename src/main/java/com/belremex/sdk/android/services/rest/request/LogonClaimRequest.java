/*
 * Carries the claim reference, last name and insurance company code for a logon; Jackson writes it
 * through the getters, so the JSON keys are claimreferenceid, lname and insurancecompanycode, all
 * lower case.
 */
package com.belremex.sdk.android.services.rest.request;

/**
 * Body of the claim logon.
 */
public class LogonClaimRequest {

    private String claimreferenceid;
    private String lname;
    private String insurancecompanycode;

    public String getClaimreferenceid() {
        return claimreferenceid;
    }

    public void setClaimreferenceid(String claimreferenceid) {
        this.claimreferenceid = claimreferenceid;
    }

    public String getLname() {
        return lname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public String getInsurancecompanycode() {
        return insurancecompanycode;
    }

    public void setInsurancecompanycode(String insurancecompanycode) {
        this.insurancecompanycode = insurancecompanycode;
    }
}
