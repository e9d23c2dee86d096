/*
 * Builds the schedule screens' data from the server's ISO local date-time strings. Both
 * conversions collect slots in a TreeMap keyed by day, using slotsOf and slot, then flatten it
 * with schedules. schedules drops empty days and formats each day's heading. Staff appraisers
 * contribute one window each and are sorted first, while one appraiser's schedule is taken day by
 * day as sent. The instance methods format single values and build week ranges.
 */
package com.belremex.sdk.android.ui.appraisersearch_ap.util;

import android.content.Context;

import com.belremex.sdk.android.domain.advancepackage.MobileScheduleDay;
import com.belremex.sdk.android.domain.advancepackage.MobileScheduleSlot;
import com.belremex.sdk.android.domain.advancepackage.appraisersearch.Appraiser;
import com.belremex.sdk.android.ui.appraisersearch_ap.FakeDataCreator;
import com.belremex.sdk.android.ui.appraisersearch_ap.domain.DateRange;
import com.belremex.sdk.android.ui.appraisersearch_ap.domain.ShopDaySchedule;
import com.belremex.sdk.android.ui.appraisersearch_ap.domain.SlotAndAppraiser;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Turns the server's ISO local date-times into the days and time slots the screens show.
 */
public class AppointmentSlotConverter {

    /**
     * Locale.US fixes English month and weekday names and AM/PM whatever the device locale.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("h:mm a", Locale.US);
    private static final DateTimeFormatter MONTH_AND_DAY = DateTimeFormatter.ofPattern("MMMM d", Locale.US);
    private static final DateTimeFormatter DAY_HEADER = DateTimeFormatter.ofPattern("EEEE, MMMM d", Locale.US);

    /**
     * Created lazily on the first getInstance call. The synchronized method keeps concurrent first
     * calls from building two instances.
     */
    private static AppointmentSlotConverter instance;

    public static synchronized AppointmentSlotConverter getInstance(Context context) {
        if (instance == null) {
            instance = new AppointmentSlotConverter();
        }
        return instance;
    }

    public List<DateRange> getDateRanges(int count) {
        ArrayList<DateRange> ranges = new ArrayList<>();
        // FakeDataCreator appends count weekly ranges from today to the list, and only that list
        // is returned here.
        FakeDataCreator.getDateRanges(count, ranges);
        return ranges;
    }

    /**
     * Staff appraisers each carry one window; the windows are grouped by day, in time order.
     */
    public static List<ShopDaySchedule> convertToTimeSlotsList(List<Appraiser> appraisers) {
        List<Appraiser> windows = new ArrayList<>();
        for (Appraiser appraiser : appraisers) {
            // Appraisers with no window start are left out before sorting and parsing.
            if (appraiser.getAppointmentWindowStartTime() != null) {
                windows.add(appraiser);
            }
        }
        Collections.sort(windows, new Comparator<Appraiser>() {
            @Override
            public int compare(Appraiser a, Appraiser b) {
                // Each start is parsed as a LocalDateTime, so a string that is not an ISO local
                // date-time throws DateTimeParseException out of the sort.
                return LocalDateTime.parse(a.getAppointmentWindowStartTime())
                        .compareTo(LocalDateTime.parse(b.getAppointmentWindowStartTime()));
            }
        });
        // Sorted windows plus a day-ordered TreeMap keep days ascending and slots in time order
        // within each day.
        Map<LocalDate, List<SlotAndAppraiser>> days = new TreeMap<>();
        for (Appraiser appraiser : windows) {
            LocalDate day = LocalDateTime.parse(appraiser.getAppointmentWindowStartTime()).toLocalDate();
            slotsOf(days, day).add(slot(appraiser,
                    appraiser.getAppointmentWindowStartTime(), appraiser.getAppointmentWindowEndTime()));
        }
        return schedules(days);
    }

    /**
     * One appraiser's free slots as the server sent them, each with the given appraiser.
     */
    public static List<ShopDaySchedule> convertScheduleApptToDaySchedules(List<MobileScheduleDay> days, Appraiser appraiser) {
        Map<LocalDate, List<SlotAndAppraiser>> byDay = new TreeMap<>();
        for (MobileScheduleDay day : days) {
            // The day's date must be a plain ISO date. Repeated dates merge into one list, with
            // slots appended in the order received.
            List<SlotAndAppraiser> slots = slotsOf(byDay, LocalDate.parse(day.getDate()));
            for (MobileScheduleSlot slot : day.getSlots()) {
                slots.add(slot(appraiser, slot.getStartTime(), slot.getEndTime()));
            }
        }
        return schedules(byDay);
    }

    /**
     * Uses the same null test as the filter in convertToTimeSlotsList, so true means that method
     * yields at least one day.
     */
    public static boolean atLeastOneTimeSlot(List<Appraiser> appraisers) {
        for (Appraiser appraiser : appraisers) {
            if (appraiser.getAppointmentWindowStartTime() != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * "2024-03-05T09:00" gives "9:00 AM".
     */
    public String getTimeFromIso(String iso) {
        return TIME.format(LocalDateTime.parse(iso));
    }

    /**
     * "2024-03-05T09:00" gives "March 5".
     */
    public String getMonthAndDayFromIso(String iso) {
        return MONTH_AND_DAY.format(LocalDateTime.parse(iso));
    }

    /**
     * Gets a day's list, creating and storing an empty one on first use, so callers can append
     * straight into the map.
     */
    private static List<SlotAndAppraiser> slotsOf(Map<LocalDate, List<SlotAndAppraiser>> days, LocalDate day) {
        List<SlotAndAppraiser> slots = days.get(day);
        if (slots == null) {
            slots = new ArrayList<>();
            days.put(day, slots);
        }
        return slots;
    }

    private static SlotAndAppraiser slot(Appraiser appraiser, String start, String end) {
        // A start of ...T13:30 and an end of ...T15:00 give 1:30 PM - 3:00 PM.
        String label = TIME.format(LocalDateTime.parse(start)) + " - " + TIME.format(LocalDateTime.parse(end));
        return new SlotAndAppraiser(label, appraiser, start, end);
    }

    private static List<ShopDaySchedule> schedules(Map<LocalDate, List<SlotAndAppraiser>> days) {
        List<ShopDaySchedule> schedules = new ArrayList<>();
        for (Map.Entry<LocalDate, List<SlotAndAppraiser>> day : days.entrySet()) {
            // Days with no slots, such as a server day with an empty slot list, get no heading.
            if (!day.getValue().isEmpty()) {
                schedules.add(new ShopDaySchedule(DAY_HEADER.format(day.getKey()), day.getValue()));
            }
        }
        return schedules;
    }
}
