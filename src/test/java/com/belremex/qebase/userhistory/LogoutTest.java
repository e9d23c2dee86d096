/*
 * Sets up a logged-on claim the way the app keeps it: global AppState fields, keys, a stored claim
 * ref, a rating-prompt flag, a history entry and adjuster contact info. It then opens the summary
 * screen and logs out through the contact menu dialog and its confirmation. It waits until
 * LoginActivity has been started. It then checks that the summary screen finishes, the stored
 * claim ref is removed, and the rating flag and history entry remain.
 */
package com.belremex.qebase.userhistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.belremex.qebase.R;
import com.belremex.qebase.activity.LoginActivity;
import com.belremex.qebase.activity.SummaryActivity;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.qebase.helper.KeyHelper;
import com.belremex.qebase.helper.Utility;
import com.belremex.sdk.android.common.adjuster.ContactInfo;
import com.belremex.sdk.android.common.adjuster.ContactInfoResponse;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.testsupport.Claims;
import com.belremex.testsupport.Screens;
import com.belremex.testsupport.StandIn;
import com.belremex.testsupport.Views;
import com.belremex.testsupport.Waiting;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Rule
    public final StandIn standIn = new StandIn();
    @Rule
    public final Screens screens = new Screens();

    @Test
    public void loggingOutFromTheContactMenuForgetsTheClaimButKeepsItsHistoryAndRatingAnswer() {
        Application app = RuntimeEnvironment.getApplication();
        Claims.logOn(app, "QE1001", "Smith");
        AppState.CLAIM_REF_ID = "QE1001";
        AppState.LAST_NAME = "Smith";
        KeyHelper.setupKeys("QE1001", app);
        // The rating flag's key starts with the claim id; the test checks that it survives logout.
        Utility.getPreferences(app).edit()
                .putString(app.getString(R.string.shared_pref_claim_ref_key), "QE1001")
                .putBoolean("QE1001RATINGS_PROMPT_SP_KEY", true).apply();
        // A history entry for the claim, which must still be first in the list after logout.
        Utility.addUserInfoHistory(app, new UserInfoHistory("QE1001", System.currentTimeMillis()));
        ContactInfo adjuster = new ContactInfo();
        adjuster.setRecipientName("Jordan Reyes");
        ContactInfoResponse contacts = new ContactInfoResponse();
        contacts.setAdjuster(adjuster);
        // Contact info with an adjuster; the menu shows the adjuster's name, which the test uses
        // to confirm that the right dialog opened.
        SDKConfigurator.setContactInfoResponse(contacts);
        SummaryActivity summary = screens.start(SummaryActivity.class, new Intent(app, SummaryActivity.class));

        ((ViewGroup) summary.findViewById(R.id.additional_icons)).getChildAt(0).performClick();
        // The first additional icon opens a platform AlertDialog, found through ShadowAlertDialog.
        android.app.AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(Views.withText(menu.getWindow().getDecorView(), "Jordan Reyes"));
        menu.findViewById(R.id.logout_ll).performClick();
        // Runs queued work so the confirmation dialog is showing before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The confirmation is an androidx AlertDialog, so it is found through ShadowDialog and
        // cast.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A one-element array, because the lambda below can only capture effectively final locals.
        Intent[] login = {null};
        Waiting.until(() -> {
            // getNextStartedActivity takes the started intents one at a time, so other activities
            // are skipped until LoginActivity's intent appears, and once found it stays held.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName())) {
                login[0] = next;
            }
            return login[0] != null;
        });
        assertTrue(summary.isFinishing());
        assertFalse(Utility.getPreferences(app).contains(app.getString(R.string.shared_pref_claim_ref_key)));
        assertTrue(Utility.getPreferences(app).getBoolean("QE1001RATINGS_PROMPT_SP_KEY", false));
        assertEquals("QE1001", Utility.getLoggedUserInfoHistory(app).getUserInfoHistoryList().get(0).getClaimID());
    }
}
