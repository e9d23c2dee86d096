/*
 * Runs AppointmentTimeActivity for a repair facility appraiser against the StandIn server and
 * checks slot picking and the Done action. setUp logs on a claim and starts the activity with the
 * appraiser code, the type and the repair scheduling flag. It then waits until the day schedule
 * container has children, because the slots load after setup returns. The container holds each
 * day's header row followed by that day's slot rows.
 */
package com.belremex.sdk.android.ui.appraisersearch_ap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belremex.sdk.android.domain.advancepackage.AppraiserTypeEnum;
import com.belremex.testsupport.Claims;
import com.belremex.testsupport.StandIn;
import com.belremex.testsupport.Views;
import com.belremex.testsupport.Waiting;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppointmentTimeActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();
    private AppointmentTimeActivity activity;
    private ViewGroup days;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Claims.logOn(app, "QE1001", "Smith");
        Intent intent = new Intent(app, AppointmentTimeActivity.class)
                .putExtra(AppointmentTimeActivity.INTENT_APPR_CODE, "RF100")
                .putExtra(AppointmentTimeActivity.INTENT_APPR_TYPE, AppraiserTypeEnum.RF)
                .putExtra(AppointmentTimeActivity.HAS_REPAIR_APPOINTMENT_SCHEDULING, true);
        activity = Robolectric.buildActivity(AppointmentTimeActivity.class, intent).setup().get();
        days = activity.findViewById(R.id.day_schedules_container);
        // Without this wait the tests would read an empty container, since the slots arrive only
        // after the activity is set up.
        Waiting.until(() -> days.getChildCount() > 0);
    }

    @Test
    public void listsTheServersSlotsAndDoneReturnsThePickedOne() {
        // Five children are two day headers plus three slot rows, so child 0 is the first day's
        // label.
        assertEquals("2 days with 3 slots", 5, days.getChildCount());
        String firstDay = ((TextView) days.getChildAt(0)).getText().toString();

        ((View) Views.withText(days, "1:00 PM - 3:00 PM").getParent()).performClick();
        Views.withText(activity, "Done").performClick();

        // Done finishes with RESULT_SELECTED. Its intent carries the display text (day label, a
        // comma, then the slot range), the start as an ISO local time ending in T13:00 for the
        // 1:00 PM slot, and the appointment type.
        assertEquals(AppointmentTimeActivity.RESULT_SELECTED, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(firstDay + ", 1:00 PM - 3:00 PM", result.getStringExtra(AppointmentTimeActivity.SELECTED_TIME_EXTRA));
        assertTrue(result.getStringExtra(AppointmentTimeActivity.SELECTED_START_ISO_STR).endsWith("T13:00"));
        assertEquals("Estimate", result.getStringExtra(AppointmentTimeActivity.SELECTED_APPOINTMENT_TYPE));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void doneWithNothingPickedDoesNothing() {
        Views.withText(activity, "Done").performClick();

        assertFalse(activity.isFinishing());
    }

    @Test
    public void afterTheSlotsAreReloadedDoneWaitsForANewPick() {
        // The slot's text sits inside a clickable row, so the test clicks the parent, and the
        // row's checkmark becomes visible.
        View slot = (View) Views.withText(days, "10:00 AM - 12:00 PM").getParent();
        slot.performClick();
        assertEquals(View.VISIBLE, slot.findViewById(R.id.time_slot_checked).getVisibility());

        // Switching to Repair reloads the slots. Once the progress bar is gone, the earlier pick
        // no longer counts, and Done leaves the screen open.
        Views.withText(activity, "Repair").performClick();
        Waiting.until(() -> activity.findViewById(R.id.action_progressBar).getVisibility() != View.VISIBLE);
        Views.withText(activity, "Done").performClick();

        assertFalse(activity.isFinishing());
    }
}
