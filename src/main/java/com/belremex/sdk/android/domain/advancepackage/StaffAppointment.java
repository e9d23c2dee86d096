/*
 * Serializable part of MobileSmartSearchInput that gives a free-text appointment type and the
 * skills an appraiser must have.
 */
package com.belremex.sdk.android.domain.advancepackage;

import java.io.Serializable;
import java.util.List;

/**
 * The kind of visit a staff appraiser is searched for.
 */
public class StaffAppointment implements Serializable {

    private String appointmentType;
    /**
     * Skill names as plain strings, kept by reference and null until set.
     */
    private List<String> requiredSkills;

    public String getAppointmentType() {
        return appointmentType;
    }

    public void setAppointmentType(String appointmentType) {
        this.appointmentType = appointmentType;
    }

    public List<String> getRequiredSkills() {
        return requiredSkills;
    }

    public void setRequiredSkills(List<String> requiredSkills) {
        this.requiredSkills = requiredSkills;
    }
}
