package com.belremex.sdk.android.domain.advancepackage;

import java.util.List;

/**
 * One day's free time slots; date is an ISO local date.
 */
public class MobileScheduleDay {

    private String date;
    private List<MobileScheduleSlot> slots;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<MobileScheduleSlot> getSlots() {
        return slots;
    }

    public void setSlots(List<MobileScheduleSlot> slots) {
        this.slots = slots;
    }
}
