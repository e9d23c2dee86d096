/*
 * Pairs the adjuster's and the owner's ContactInfo, and builds that pair from a ClaimInfoResponse.
 */
package com.belremex.sdk.android.common.adjuster;

import com.belremex.sdk.android.domain.claiminfo.ClaimInfoResponse;

import java.io.Serializable;

/**
 * The claim's adjuster and owner contacts.
 */
public class ContactInfoResponse implements Serializable {

    private ContactInfo adjuster;
    private ContactInfo owner;

    public ContactInfo getAdjuster() {
        return adjuster;
    }

    public void setAdjuster(ContactInfo adjuster) {
        this.adjuster = adjuster;
    }

    public ContactInfo getOwner() {
        return owner;
    }

    public void setOwner(ContactInfo owner) {
        this.owner = owner;
    }

    /**
     * The contacts of a saved claim; none without one.
     */
    public static ContactInfoResponse getContactInfoResponse(ClaimInfoResponse claimInfo) {
        // No claim info gives null rather than an empty pair, so callers must null-check the
        // result.
        if (claimInfo == null) {
            return null;
        }
        ContactInfoResponse response = new ContactInfoResponse();
        // Each contact is taken from the claim info as it stands, so either one may be null when
        // the claim info lacks it.
        response.setAdjuster(claimInfo.getAdjuster());
        response.setOwner(claimInfo.getOwner());
        return response;
    }
}
