/*
 * Serializable address made of four free-text strings, each null until set and stored as given
 * with no format check; MobileSmartSearchInput holds one as its address.
 */
package com.belremex.sdk.android.domain.advancepackage;

import java.io.Serializable;

/**
 * Where the vehicle is.
 */
public class AddressInput implements Serializable {

    private String addressLine;
    private String city;
    private String state;
    /**
     * The postal code is a string, so leading zeros survive.
     */
    private String postalCode;

    public String getAddressLine() {
        return addressLine;
    }

    public void setAddressLine(String addressLine) {
        this.addressLine = addressLine;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }
}
