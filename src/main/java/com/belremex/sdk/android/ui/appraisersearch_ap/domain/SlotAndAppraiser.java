package com.belremex.sdk.android.ui.appraisersearch_ap.domain;

import com.belremex.sdk.android.domain.advancepackage.appraisersearch.Appraiser;

/**
 * A time slot as shown ("9:00 AM - 11:00 AM"), its ISO start and end, and the appraiser it is
 * with (null when the caller knows it).
 */
public class SlotAndAppraiser {

    private final String timeSlot;
    private final Appraiser appraiser;
    private final String startTime;
    private final String endTime;

    public SlotAndAppraiser(String timeSlot, Appraiser appraiser, String startTime, String endTime) {
        this.timeSlot = timeSlot;
        this.appraiser = appraiser;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getTimeSlot() {
        return timeSlot;
    }

    public Appraiser getAppraiser() {
        return appraiser;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
