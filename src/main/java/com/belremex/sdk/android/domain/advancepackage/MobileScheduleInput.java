/*
 * Request for an appraiser's free slots that carries the appraiser code and type, the appointment
 * type and a from/to range, all held exactly as given.
 */
package com.belremex.sdk.android.domain.advancepackage;

/**
 * Asks for an appraiser's free time slots between two ISO local date-times.
 */
public class MobileScheduleInput {

    private String code;
    /**
     * Both bounds are plain strings, so nothing here checks their format or that fromDate comes
     * before toDate.
     */
    private String fromDate;
    private String toDate;
    /**
     * Null until set; otherwise one of STAP, RF or DRVI.
     */
    private AppraiserTypeEnum type;
    private String appointmentType;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public AppraiserTypeEnum getType() {
        return type;
    }

    public void setType(AppraiserTypeEnum type) {
        this.type = type;
    }

    public String getAppointmentType() {
        return appointmentType;
    }

    public void setAppointmentType(String appointmentType) {
        this.appointmentType = appointmentType;
    }
}
