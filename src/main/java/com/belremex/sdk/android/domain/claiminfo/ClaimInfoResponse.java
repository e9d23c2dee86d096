/*
 * Pairs two ContactInfo records, owner and adjuster, in a serializable bean; each is held by
 * reference and stays null until its setter is called.
 */
package com.belremex.sdk.android.domain.claiminfo;

import com.belremex.sdk.android.common.adjuster.ContactInfo;

import java.io.Serializable;

/**
 * The claim's details saved at logon: the owner and the adjuster.
 */
public class ClaimInfoResponse implements Serializable {

    private ContactInfo owner;
    private ContactInfo adjuster;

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
