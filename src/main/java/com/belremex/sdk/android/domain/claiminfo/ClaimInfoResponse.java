package com.belremex.sdk.android.domain.claiminfo;

import com.belremex.sdk.android.common.adjuster.ContactInfo;
import java.io.Serializable;

/**
 * The claim's details saved at logon: its reference, the owner and the adjuster.
 */
public class ClaimInfoResponse implements Serializable {

    private String claimReferenceId;
    private ContactInfo owner;
    private ContactInfo adjuster;

    public String getClaimReferenceId() {
        return claimReferenceId;
    }

    public void setClaimReferenceId(String claimReferenceId) {
        this.claimReferenceId = claimReferenceId;
    }

    public ContactInfo getOwner() {
        return owner;
    }

    public void setOwner(ContactInfo owner) {
        this.owner = owner;
    }

    public ContactInfo getAdjuster() {
        return adjuster;
    }

    public void setAdjuster(ContactInfo adjuster) {
        this.adjuster = adjuster;
    }
}
