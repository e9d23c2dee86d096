/*
 * A plain mutable, serializable bean for one search result: each setter stores its argument as
 * given and each getter returns it unchanged, so null, empty or duplicate values pass through with
 * no checks.
 */
package com.belremex.sdk.android.domain.advancepackage.appraisersearch;

import com.belremex.sdk.android.domain.advancepackage.AppraiserTypeEnum;

import java.io.Serializable;
import java.util.List;

/**
 * A repair facility or appraiser found by a search. A staff appraiser found for a time window
 * carries that window.
 */
public class Appraiser implements Serializable {

    private String code;
    private String name;
    private AppraiserTypeEnum type;
    private String address;
    private String phone;
    /**
     * Primitive, so an instance that never had it set reads false rather than null; its getter
     * uses the get prefix, not is.
     */
    private boolean hasRepairAppointmentScheduling;
    /**
     * Both window bounds are unparsed strings; nothing here checks that both are present or that
     * the start comes before the end.
     */
    private String appointmentWindowStartTime;
    private String appointmentWindowEndTime;
    /**
     * Stored and returned by reference and null until set, so a change made through the list from
     * getPhotoUrls is seen by every holder of this object.
     */
    private List<String> photoUrls;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public AppraiserTypeEnum getType() {
        return type;
    }

    public void setType(AppraiserTypeEnum type) {
        this.type = type;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean getHasRepairAppointmentScheduling() {
        return hasRepairAppointmentScheduling;
    }

    public void setHasRepairAppointmentScheduling(boolean hasRepairAppointmentScheduling) {
        this.hasRepairAppointmentScheduling = hasRepairAppointmentScheduling;
    }

    public String getAppointmentWindowStartTime() {
        return appointmentWindowStartTime;
    }

    public void setAppointmentWindowStartTime(String appointmentWindowStartTime) {
        this.appointmentWindowStartTime = appointmentWindowStartTime;
    }

    public String getAppointmentWindowEndTime() {
        return appointmentWindowEndTime;
    }

    public void setAppointmentWindowEndTime(String appointmentWindowEndTime) {
        this.appointmentWindowEndTime = appointmentWindowEndTime;
    }

    public List<String> getPhotoUrls() {
        return photoUrls;
    }

    public void setPhotoUrls(List<String> photoUrls) {
        this.photoUrls = photoUrls;
    }
}
