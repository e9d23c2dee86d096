package com.belremex.sdk.android.services.rest.request;

import java.io.Serializable;

/**
 * Asks for the equipment options of an inspection's vehicle.
 */
public class SalvorGetOptionRequest implements Serializable {

    private String claimRefId;

    public String getClaimRefId() {
        return claimRefId;
    }

    public void setClaimRefId(String claimRefId) {
        this.claimRefId = claimRefId;
    }
}
