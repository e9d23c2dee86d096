/*
 * Pairs a day's heading text with its list of slots. AppointmentSlotConverter builds these only
 * for days with at least one slot, headed by weekday, month and day number.
 */
package com.belremex.sdk.android.ui.appraisersearch_ap.domain;

import java.util.List;

/**
 * One day's time slots, under the day's heading.
 */
public class ShopDaySchedule {

    private final String dateStr;
    private final List<SlotAndAppraiser> timeSlots;

    public ShopDaySchedule(String dateStr, List<SlotAndAppraiser> timeSlots) {
        this.dateStr = dateStr;
        this.timeSlots = timeSlots;
    }

    public String getDateStr() {
        return dateStr;
    }

    public List<SlotAndAppraiser> getTimeSlots() {
        return timeSlots;
    }
}
