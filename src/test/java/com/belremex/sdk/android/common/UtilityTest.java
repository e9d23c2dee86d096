/*
 * Exercises the adjuster contact helpers of Utility under Robolectric: a toolbar icon that opens a
 * contact dialog, the menu view built from a ContactInfoResponse, phone number formatting and the
 * mail intent. The contacts helper builds the fixture both menu tests use, with only the adjuster
 * filled in and an empty owner.
 */
package com.belremex.sdk.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belremex.sdk.android.common.adjuster.ContactInfo;
import com.belremex.sdk.android.common.adjuster.ContactInfoResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    /**
     * Builds a response whose adjuster has a claim reference padded with spaces, so the menu tests
     * can check that the displayed claim number is trimmed. Phone and email vary per test, and the
     * owner is an empty ContactInfo rather than null.
     */
    private static ContactInfoResponse contacts(String phone, String email) {
        ContactInfo adjuster = new ContactInfo();
        adjuster.setCustClmRefID(" QE1001 ");
        adjuster.setUserType("Field adjuster");
        adjuster.setRecipientName("Pat Lee");
        adjuster.setRecipientPhone(phone);
        adjuster.setRecipientEmailAddress(email);
        ContactInfoResponse response = new ContactInfoResponse();
        response.setAdjuster(adjuster);
        response.setOwner(new ContactInfo());
        return response;
    }

    @Test
    public void hamburgerIconOpensTheAdjusterContactMenu() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout toolbar = new LinearLayout(activity);
        LinearLayout icons = new LinearLayout(activity);
        // The hamburger helper looks for this id inside the toolbar, so without it there is no
        // container to hold the icon the test clicks as child 0.
        icons.setId(R.id.additional_icons);
        toolbar.addView(icons);

        Utility.addAdjusterHamburgerMenu(contacts("214-555-0199 x7", "pat@example.com"), activity, toolbar, true);
        // The first child of the container is the icon the helper added, and clicking it opens the
        // contact dialog.
        icons.getChildAt(0).performClick();

        // The dialog is never returned to the caller, so the latest one shown is taken from
        // Robolectric's shadow.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        View menu = shadowOf(dialog).getView();
        assertEquals("QE1001", ((TextView) menu.findViewById(R.id.claim_num_text)).getText().toString());
        assertEquals("Pat Lee", ((TextView) menu.findViewById(R.id.adjuster_name)).getText().toString());
        // With the extension flag true, a ten digit number with an extension is shown as the area
        // code in parentheses, then the number, then x and the extension digits.
        assertEquals("(214)555-0199x7", ((TextView) menu.findViewById(R.id.phone_num_text)).getText().toString());
    }

    @Test
    public void menuHidesBlankRowsAndFallsBackToTheGenericPhone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // A blank phone and a null email, with the last flag false, should hide the email row and
        // the logout row and show the generic number instead of the adjuster's.
        View menu = Utility.getAdjusterMenuView(contacts(" ", null), activity, false, activity.getLayoutInflater());

        assertEquals(View.GONE, menu.findViewById(R.id.adjuster_email_info).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.logout_ll).getVisibility());
        assertEquals("(800)555-0100", ((TextView) menu.findViewById(R.id.phone_num_text)).getText().toString());
    }

    @Test
    public void phoneNumbersAreFormattedOnlyWhenTheyHaveTenDigits() {
        // The same input is formatted twice: false drops the extension and true appends it. The
        // eleven digit number with a leading 1 fails the ten digit rule and comes back as its bare
        // digits.
        assertEquals("(123)456-7890", Utility.getFormattedPhoneNumber("123-456-7890 x12", false));
        assertEquals("(123)456-7890x12", Utility.getFormattedPhoneNumber("123-456-7890 x12", true));
        assertEquals("11234567890", Utility.getFormattedPhoneNumber("1-123-456-7890"));
    }

    @Test
    public void anEmailToAnAddressIsOfferedToMailApps() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        Utility.sendEmail(activity, "pat@example.com");
        // The started intent wraps the mail intent in EXTRA_INTENT, as a chooser does. The mail
        // intent's data is only the mailto: scheme, and the address travels in EXTRA_EMAIL.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", mail.getDataString());
        assertEquals("pat@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
