/*
 * Holds a span of date-times with its display label, all set once in the constructor.
 */
package com.belremex.sdk.android.ui.appraisersearch_ap.domain;

import org.threeten.bp.LocalDateTime;

/**
 * A span of days the customer can pick appointments in, with its label.
 */
public class DateRange {

    private final LocalDateTime fromDate;
    /**
     * FakeDataCreator sets this to the seventh day at 23:59:59, so both ends lie inside the week.
     */
    private final LocalDateTime toDate;
    private final String dateRangeStr;

    public DateRange(LocalDateTime fromDate, LocalDateTime toDate, String dateRangeStr) {
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.dateRangeStr = dateRangeStr;
    }

    public LocalDateTime getFromDate() {
        return fromDate;
    }

    public LocalDateTime getToDate() {
        return toDate;
    }

    public String getDateRangeStr() {
        return dateRangeStr;
    }
}
