/*
 * Tests ScheduleAppointmentActivity's booking form for one repair facility against the StandIn
 * server. setUp logs on, clears any stored contact response and starts the screen for a fixed
 * shop. Tests that need owner contacts set them in SDKConfigurator, rebuild the activity from the
 * same intent, then clear them again. pickTime answers the time screen's request with a fixed
 * result, fillForm types the contact fields and ticks consent, and the Book button's enabled state
 * follows whether the form is complete and valid.
 */
package com.belremex.sdk.android.ui.appraisersearch_ap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belremex.sdk.android.common.adjuster.ContactInfo;
import com.belremex.sdk.android.common.adjuster.ContactInfoResponse;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.domain.advancepackage.AppraiserTypeEnum;
import com.belremex.sdk.android.domain.advancepackage.MobileAppointment;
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
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class ScheduleAppointmentActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();
    private ScheduleAppointmentActivity activity;
    private Button book;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Claims.logOn(app, "QE1001", "Smith");
        // No contacts left by an earlier test prefill the form.
        SDKConfigurator.setContactInfoResponse(null);
        // This is the shop that gets booked and returned; its code RF100 is checked both in the
        // result and in the server's booking.
        Appraiser shop = new Appraiser();
        shop.setCode("RF100");
        shop.setName("Main Street Collision");
        shop.setType(AppraiserTypeEnum.RF);
        Intent intent = new Intent(app, ScheduleAppointmentActivity.class)
                .putExtra(ScheduleAppointmentActivity.INTENT_SELECTED_APPRAISER, shop)
                .putExtra(ScheduleAppointmentActivity.INTENT_APPRAISER_TYPE, AppraiserTypeEnum.RF);
        activity = Robolectric.buildActivity(ScheduleAppointmentActivity.class, intent).setup().get();
        book = activity.findViewById(R.id.book_appt_button);
    }

    /**
     * Sets text on an EditText found by id. setText also runs any text watchers the screen
     * attached, such as the phone formatting checked below.
     */
    private void type(int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /** Picks a time as the time slot screen returns it: tomorrow's 9:00 slot of the shop. */
    private void pickTime() {
        // Tapping the date row must start AppointmentTimeActivity for a result. The test answers
        // with the extras that screen returns on Done: tomorrow's 9 to 11 slot, built from today's
        // date so it always lies in the future.
        activity.findViewById(R.id.selected_date_time_viewgroup).performClick();
        ShadowActivity.IntentForResult timeScreen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AppointmentTimeActivity.class.getName(), timeScreen.intent.getComponent().getClassName());
        String day = LocalDate.now().plusDays(1).toString();
        shadowOf(activity).receiveResult(timeScreen.intent, AppointmentTimeActivity.RESULT_SELECTED, new Intent()
                .putExtra(AppointmentTimeActivity.SELECTED_TIME_EXTRA, "Tomorrow, 9:00 AM - 11:00 AM")
                .putExtra(AppointmentTimeActivity.SELECTED_START_ISO_STR, day + "T09:00")
                .putExtra(AppointmentTimeActivity.SELECTEND_END_ISO_STR, day + "T11:00")
                .putExtra(AppointmentTimeActivity.SELECTED_APPOINTMENT_TYPE, "Estimate"));
    }

    /**
     * Fills every contact field with valid values and gives consent. The time still has to be
     * picked separately.
     */
    private void fillForm() {
        type(R.id.first_name_edit_text, "Ana");
        type(R.id.last_name_edit_text, "Garcia");
        type(R.id.phone_edit_text, "2145550199");
        type(R.id.email_edit_text, "ana@example.com");
        ((CheckBox) activity.findViewById(R.id.contact_consent_checkBox)).setChecked(true);
    }

    @Test
    public void bookStaysDisabledUntilTheFormIsComplete() {
        pickTime();
        type(R.id.first_name_edit_text, "Ana");
        type(R.id.last_name_edit_text, "Garcia");
        type(R.id.phone_edit_text, "2145550199");
        // Ten typed digits are reformatted in place: the area code in parentheses, a space, then
        // three digits, a dash and four digits.
        assertEquals("(214) 555-0199", ((TextView) activity.findViewById(R.id.phone_edit_text)).getText().toString());
        type(R.id.email_edit_text, "ana@example");
        ((CheckBox) activity.findViewById(R.id.contact_consent_checkBox)).setChecked(true);
        // With every field set, an email without a domain suffix keeps Book disabled. A full
        // address enables it, and removing consent disables it again.
        assertFalse("invalid email", book.isEnabled());

        type(R.id.email_edit_text, "ana@example.com");
        assertTrue(book.isEnabled());

        ((CheckBox) activity.findViewById(R.id.contact_consent_checkBox)).setChecked(false);
        assertFalse("no consent", book.isEnabled());
    }

    @Test
    public void theOwnersPrefilledPhonePassesTheFormsCheck() {
        ContactInfo owner = new ContactInfo();
        owner.setRecipientName("Smith, Alex");
        owner.setRecipientPhone("512.555.0177");
        ContactInfoResponse contacts = new ContactInfoResponse();
        contacts.setOwner(owner);
        // The contact response is read when the screen is created, so the activity is rebuilt
        // after setting it. The owner's dotted phone is shown in the form's own format and counts
        // as valid.
        SDKConfigurator.setContactInfoResponse(contacts);
        activity = Robolectric.buildActivity(ScheduleAppointmentActivity.class, activity.getIntent()).setup().get();
        book = activity.findViewById(R.id.book_appt_button);

        pickTime();
        type(R.id.email_edit_text, "alex@example.com");
        ((CheckBox) activity.findViewById(R.id.contact_consent_checkBox)).setChecked(true);
        // Cleared straight away so later tests start without contacts, as setUp expects.
        SDKConfigurator.setContactInfoResponse(null);

        assertEquals("(512) 555-0177", ((TextView) activity.findViewById(R.id.phone_edit_text)).getText().toString());
        assertTrue(book.isEnabled());
    }

    @Test
    public void anOwnersPartialPhoneIsShownAsItIs() {
        ContactInfo owner = new ContactInfo();
        // A three digit owner phone cannot be formatted, so it is shown unchanged.
        owner.setRecipientPhone("555");
        ContactInfoResponse contacts = new ContactInfoResponse();
        contacts.setOwner(owner);
        SDKConfigurator.setContactInfoResponse(contacts);
        activity = Robolectric.buildActivity(ScheduleAppointmentActivity.class, activity.getIntent()).setup().get();
        SDKConfigurator.setContactInfoResponse(null);

        assertEquals("555", ((TextView) activity.findViewById(R.id.phone_edit_text)).getText().toString());
    }

    @Test
    public void bookBooksTheSlotAndReturnsTheAppointment() {
        fillForm();
        pickTime();

        book.performClick();
        // Book first asks for confirmation. The positive button sends the booking, and the screen
        // finishes once the server answers.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Waiting.until(activity::isFinishing);

        // Code 1001 carries the booked Appraiser and the MobileAppointment built from the form,
        // with the phone as displayed. The server holds exactly one booking for the claim, made
        // with the shop's code.
        assertEquals(1001, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("RF100", ((Appraiser) result.getSerializableExtra("RESULT_BOOKED_APPRAISER")).getCode());
        MobileAppointment appointment = (MobileAppointment) result.getSerializableExtra("RESULT_APPT_INPUT");
        assertEquals("Garcia", appointment.getLastName());
        assertEquals("(214) 555-0199", appointment.getPhoneNumber());
        assertEquals(1, standIn.server.bookings("QE1001").size());
        assertEquals("RF100", standIn.server.bookings("QE1001").get(0).path("appraiserCode").asText());
    }
}
