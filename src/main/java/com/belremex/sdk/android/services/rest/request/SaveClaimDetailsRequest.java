package com.belremex.sdk.android.services.rest.request;

/**
 * The claim's details sent with the first photos: whether the VIN was scanned (Y or N) and the
 * point of impact, when there is one.
 */
public class SaveClaimDetailsRequest {

    private String vinscanSuccess;
    private Integer capturedPOI;

    public String getVinscanSuccess() {
        return vinscanSuccess;
    }

    public void setVinscanSuccess(String vinscanSuccess) {
        this.vinscanSuccess = vinscanSuccess;
    }

    public Integer getCapturedPOI() {
        return capturedPOI;
    }

    public void setCapturedPOI(Integer capturedPOI) {
        this.capturedPOI = capturedPOI;
    }
}
