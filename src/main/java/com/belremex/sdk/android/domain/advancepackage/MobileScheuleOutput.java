package com.belremex.sdk.android.domain.advancepackage;

import java.util.List;

/**
 * An appraiser's free time slots, day by day.
 */
public class MobileScheuleOutput {

    private List<MobileScheduleDay> days;

    public List<MobileScheduleDay> getDays() {
        return days;
    }

    public void setDays(List<MobileScheduleDay> days) {
        this.days = days;
    }
}
