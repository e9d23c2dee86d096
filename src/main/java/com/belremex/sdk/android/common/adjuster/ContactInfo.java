/*
 * A serializable bean for one contact: the claim reference, a user type, and the recipient's name,
 * phone and email, all plain strings set and read through getters and setters. Nothing is checked
 * or defaulted, so each field stays null until it is set. It implements Serializable so that a
 * ContactInfoResponse, which holds two of these, can be serialized too.
 */
package com.belremex.sdk.android.common.adjuster;

import java.io.Serializable;

/**
 * One party of a claim (the adjuster or the owner) and how to reach them.
 */
public class ContactInfo implements Serializable {

    private String custClmRefID;
    private String userType;
    private String recipientName;
    private String recipientPhone;
    private String recipientEmailAddress;

    public String getCustClmRefID() {
        return custClmRefID;
    }

    public void setCustClmRefID(String custClmRefID) {
        this.custClmRefID = custClmRefID;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getRecipientName() {
        return recipientName;
    }

    public void setRecipientName(String recipientName) {
        this.recipientName = recipientName;
    }

    public String getRecipientPhone() {
        return recipientPhone;
    }

    public void setRecipientPhone(String recipientPhone) {
        this.recipientPhone = recipientPhone;
    }

    public String getRecipientEmailAddress() {
        return recipientEmailAddress;
    }

    public void setRecipientEmailAddress(String recipientEmailAddress) {
        this.recipientEmailAddress = recipientEmailAddress;
    }
}
