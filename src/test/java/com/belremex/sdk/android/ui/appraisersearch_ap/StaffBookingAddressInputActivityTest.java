/*
 * Drives the staff appraiser address screen under Robolectric with a user logged on. Each test
 * fills the address form, clicks submit, and checks one of two outcomes: the appointment time
 * screen opens with the appraisers found, or an alert dialog reports no results. StaffResultsCache
 * carries the found appraisers from the address screen to the time screen. Waiting.until polls for
 * each outcome rather than asserting right after the click.
 */
package com.belremex.sdk.android.ui.appraisersearch_ap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.belremex.sdk.android.domain.advancepackage.appraisersearch.Appraiser;
import com.belremex.testsupport.Claims;
import com.belremex.testsupport.StandIn;
import com.belremex.testsupport.Waiting;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StaffBookingAddressInputActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();
    private StaffBookingAddressInputActivity activity;
    private Button submit;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The log-on runs before the activity is built, so the screen is created with that user
        // already in place.
        Claims.logOn(app, "QE1001", "Smith");
        activity = Robolectric.buildActivity(StaffBookingAddressInputActivity.class).setup().get();
        submit = activity.findViewById(R.id.submit_button);
    }

    private void enterAddress(String zip) {
        ((EditText) activity.findViewById(R.id.street_input_text)).setText("100 Main St");
        ((EditText) activity.findViewById(R.id.city_input_text)).setText("Dallas");
        // The spinner is one position ahead of the state_codes array, so indexOf("TX") + 1 selects
        // TX; if TX were absent, indexOf gives -1 and position 0 would be chosen.
        List<String> states = Arrays.asList(activity.getResources().getStringArray(R.array.state_codes));
        ((Spinner) activity.findViewById(R.id.state_input_spinner)).setSelection(states.indexOf("TX") + 1);
        ((EditText) activity.findViewById(R.id.zip_input_text)).setText(zip);
    }

    @Test
    public void searchFindsStaffSlotsAndShowsThemToPickFrom() {
        // The form is filled twice: a four-digit zip keeps submit disabled even with street, city
        // and state set, and refilling with five digits enables it.
        enterAddress("7520");
        assertFalse("zip needs five digits", submit.isEnabled());
        enterAddress("75201");
        assertTrue(submit.isEnabled());

        submit.performClick();
        // The time screen is started only once the search returns, so the test polls for it
        // instead of reading it straight after the click.
        Waiting.until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);

        ShadowActivity.IntentForResult times = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AppointmentTimeActivity.class.getName(), times.intent.getComponent().getClassName());
        // The cache is read before the time screen is built, because building that screen empties
        // it, as the null check at the end shows.
        List<Appraiser> found = StaffResultsCache.getAppraisers();
        assertEquals("the staff appraiser's two windows this week", 2, found.size());
        assertEquals("Pat Lee", found.get(0).getName());

        AppointmentTimeActivity timeScreen = Robolectric.buildActivity(AppointmentTimeActivity.class, times.intent).setup().get();
        ViewGroup days = timeScreen.findViewById(R.id.day_schedules_container);
        // The container holds one view per day plus one per slot, 2 + 2 = 4, which puts the first
        // day's slot at index 1.
        assertEquals("2 days with a slot each", 4, days.getChildCount());
        assertEquals("8:00 AM - 10:00 AM", ((TextView) days.getChildAt(1).findViewById(R.id.time_slot_time)).getText().toString());
        assertNull(StaffResultsCache.getAppraisers());
    }

    @Test
    public void aPlaceNoStaffAppraiserServesShowsNoResults() {
        enterAddress("99999");

        submit.performClick();
        Waiting.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        assertEquals("No results found.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Both outcomes are checked, so a dialog shown alongside a started time screen would fail
        // the test.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
