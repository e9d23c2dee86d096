/*
 * Holds the claim's status code and a companion tvrCode string; unlike the beans it sits beside,
 * it does not implement Serializable.
 */
package com.belremex.sdk.android.domain.status;

/**
 * Where the claim stands on the server.
 */
public class StatusResponse {

    /**
     * Conversion by name through valueOf needs the exact constant text, so renaming a constant
     * changes which text it matches.
     */
    public enum QESTATUS_CODE {
        QE_SUBMITTED, QE_EST_AVAIL, QE_RETAKE_REQ, QV_WAIT_IMG, QV_REVIEW_INSPECTION, QE_APPR_SELECT,
        QE_APPR_APT_BOOKED, QE_CANC_CLAIM
    }

    private QESTATUS_CODE statusCode;
    private String tvrCode;

    public QESTATUS_CODE getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(QESTATUS_CODE statusCode) {
        this.statusCode = statusCode;
    }

    public String getTvrCode() {
        return tvrCode;
    }

    public void setTvrCode(String tvrCode) {
        this.tvrCode = tvrCode;
    }
}
