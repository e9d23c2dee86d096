/*
 * A serializable bean of a vehicle's VIN, year, make, model and body type code, all strings with
 * no checks.
 */
package com.belremex.sdk.android.dto;

import java.io.Serializable;

/**
 * The vehicle the claim is about, or one that a VIN decodes to.
 */
public class SelectedVehicleInfo implements Serializable {

    private String vin;
    /**
     * Year is a string, so arithmetic needs parsing first; it sorts correctly as text only while
     * every year has four digits.
     */
    private String year;
    private String makeDesc;
    private String model;
    /**
     * The body type is a code, not a display name; this class holds no mapping from code to text.
     */
    private String bodyTypeCode;

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getMakeDesc() {
        return makeDesc;
    }

    public void setMakeDesc(String makeDesc) {
        this.makeDesc = makeDesc;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getBodyTypeCode() {
        return bodyTypeCode;
    }

    public void setBodyTypeCode(String bodyTypeCode) {
        this.bodyTypeCode = bodyTypeCode;
    }
}
