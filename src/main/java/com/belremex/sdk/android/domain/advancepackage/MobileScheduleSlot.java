package com.belremex.sdk.android.domain.advancepackage;

/**
 * A free time slot, from and to ISO local date-times.
 */
public class MobileScheduleSlot {

    private String startTime;
    private String endTime;

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
