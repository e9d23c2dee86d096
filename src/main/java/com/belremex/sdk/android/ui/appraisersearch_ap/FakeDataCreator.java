package com.belremex.sdk.android.ui.appraisersearch_ap;

import com.belremex.sdk.android.ui.appraisersearch_ap.domain.DateRange;

import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Builds the date ranges the customer picks from: consecutive weeks starting today.
 */
public class FakeDataCreator {

    private static final DateTimeFormatter LABEL = DateTimeFormatter.ofPattern("MMM d", Locale.US);

    /**
     * Fills ranges with count weeks and returns their labels in the same order.
     */
    public static List<String> getDateRanges(int count, ArrayList<DateRange> ranges) {
        List<String> labels = new ArrayList<>();
        LocalDate start = LocalDate.now();
        for (int i = 0; i < count; i++) {
            LocalDate first = start.plusWeeks(i);
            LocalDate last = first.plusDays(6);
            String label = LABEL.format(first) + " - " + LABEL.format(last);
            ranges.add(new DateRange(first.atStartOfDay(), last.atTime(23, 59, 59), label));
            labels.add(label);
        }
        return labels;
    }
}
