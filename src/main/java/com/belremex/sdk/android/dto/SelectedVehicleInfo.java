package com.belremex.sdk.android.dto;

/**
 * The vehicle the claim is about.
 */
public class SelectedVehicleInfo {

    private String year;
    private String makeDesc;
    private String model;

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
}
