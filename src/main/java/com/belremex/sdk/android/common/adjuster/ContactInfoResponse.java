package com.belremex.sdk.android.common.adjuster;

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
}
