/*
 * Serializable, mutable booking request for an appraiser appointment, holding the appraiser, the
 * customer's contact details, the vehicle and the time window. Every field is a string except
 * appraiserType, which is an AppraiserTypeEnum. No setter checks or converts its value, so each
 * format is whatever the caller supplies.
 */
package com.belremex.sdk.android.domain.advancepackage;

import java.io.Serializable;

/**
 * An appointment the customer books with an appraiser.
 */
public class MobileAppointment implements Serializable {

    private String appraiserCode;
    private String firstName;
    private String lastName;
    private String phoneNumber;
    private String email;
    private String vehicleMake;
    /**
     * The year is held as a string, so it is not range-checked and keeps whatever text the caller
     * gave.
     */
    private String vehicleYear;
    private String vehicleModel;
    /**
     * Free-text appointment type, separate from the appraiser type enum below; MobileScheduleInput
     * and StaffAppointment each carry a field of the same name.
     */
    private String appointmentType;
    /**
     * One of STAP, RF or DRVI, or null when not set.
     */
    private AppraiserTypeEnum appraiserType;
    /**
     * Start and end are strings; nothing here checks their format or that the end comes after the
     * start.
     */
    private String appointmentStartTime;
    private String appointmentEndTime;
    /**
     * Free-text communication preference; no set of allowed values is enforced here.
     */
    private String commPreference;

    public String getAppraiserCode() {
        return appraiserCode;
    }

    public void setAppraiserCode(String appraiserCode) {
        this.appraiserCode = appraiserCode;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getVehicleMake() {
        return vehicleMake;
    }

    public void setVehicleMake(String vehicleMake) {
        this.vehicleMake = vehicleMake;
    }

    public String getVehicleYear() {
        return vehicleYear;
    }

    public void setVehicleYear(String vehicleYear) {
        this.vehicleYear = vehicleYear;
    }

    public String getVehicleModel() {
        return vehicleModel;
    }

    public void setVehicleModel(String vehicleModel) {
        this.vehicleModel = vehicleModel;
    }

    public String getAppointmentType() {
        return appointmentType;
    }

    public void setAppointmentType(String appointmentType) {
        this.appointmentType = appointmentType;
    }

    public AppraiserTypeEnum getAppraiserType() {
        return appraiserType;
    }

    public void setAppraiserType(AppraiserTypeEnum appraiserType) {
        this.appraiserType = appraiserType;
    }

    public String getAppointmentStartTime() {
        return appointmentStartTime;
    }

    public void setAppointmentStartTime(String appointmentStartTime) {
        this.appointmentStartTime = appointmentStartTime;
    }

    public String getAppointmentEndTime() {
        return appointmentEndTime;
    }

    public void setAppointmentEndTime(String appointmentEndTime) {
        this.appointmentEndTime = appointmentEndTime;
    }

    public String getCommPreference() {
        return commPreference;
    }

    public void setCommPreference(String commPreference) {
        this.commPreference = commPreference;
    }
}
