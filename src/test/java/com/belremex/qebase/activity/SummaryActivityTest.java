/*
 * Exercises the claim summary screen against the standIn server: submitted-photo and
 * point-of-impact cards, the estimate and its PDF, repair-facility selection and booking, retake
 * and quick-valuation requests, the survey offer, per-claim app config and push handling. Each
 * test logs on a claim with one photo uploaded at a chosen time through logOnWithPhotoSentAt,
 * starts the summary, then waits for its background loads. When the summary answers a click by
 * starting another screen for a result, the test reads that start and feeds a result back. The
 * tree-search helpers find texts in card containers and dialogs.
 */
package com.belremex.qebase.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belremex.qebase.R;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.qebase.appconfig.ConfigLookup;
import com.belremex.qebase.helper.KeyHelper;
import com.belremex.qebase.helper.Utility;
import com.belremex.qebase.userhistory.LogoutTask;
import com.belremex.qebase.userhistory.QeDataUtil;
import com.belremex.sdk.android.domain.ImageCollection;
import com.belremex.sdk.android.domain.advancepackage.MobileAppointment;
import com.belremex.sdk.android.domain.advancepackage.appraisersearch.Appraiser;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.uiquickvaluation.activity.ConditionEquipmentMainActivity;
import com.belremex.sdk.android.uiquickvaluation.util.QuickValPhotoCaptureConfigurator;
import com.belremex.standin.ClaimsServer;
import com.belremex.standin.push.PushNotificationReceiver;
import com.belremex.testsupport.Claims;
import com.belremex.testsupport.Screens;
import com.belremex.testsupport.StandIn;
import com.belremex.testsupport.Views;
import com.belremex.testsupport.Waiting;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * The claim's summary: the submitted photos, the estimate and what follows it, the adjuster's
 * requests and the quick valuation.
 */
@RunWith(RobolectricTestRunner.class)
public class SummaryActivityTest {

    /**
     * Holds the claims server, whose per-claim records the tests edit and read back: status,
     * estimate, selected shop and appointment.
     */
    @Rule
    public final StandIn standIn = new StandIn();
    @Rule
    public final Screens screens = new Screens();

    /**
     * The field is initialised per test instance, and JUnit creates a new instance for each test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** FileProvider keeps the files folder it first saw; each test has its own. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // Reflection reaches FileProvider's private static cache of path strategies; clearing it
        // makes the provider resolve roots against the current test's files folder instead of the
        // first one it saw.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The claim is logged on, with one photo sent at the given time. */
    private DataService logOnWithPhotoSentAt(String claim, String lastName, long sentAt) throws Exception {
        // The claim is logged on and mirrored into the static AppState, with retake state cleared
        // so earlier tests leave no requests behind.
        Claims.logOn(app, claim, lastName);
        AppState.CLAIM_REF_ID = claim;
        AppState.LAST_NAME = lastName;
        AppState.issuePhotoList.clear();
        AppState.submitRetakeSuccess = false;
        KeyHelper.setupKeys(claim, app);
        DataService dataService = DataService.getInstance(app);
        // The collection pointer is read only after setupKeys has run for this claim.
        String collection = dataService.getForType(CustomerPhotoCaptureActivity.IMAGE_COLLECTION_POINTER, String.class);
        Claims.savePhoto(dataService, collection, "Front", 1, 1);
        ImageCollection images = dataService.getImageCollection(collection);
        // Both the upload-timestamp list and the last-upload time are set to sentAt, which dates
        // the summary's photo cards; the collection is saved back so the summary reads the change.
        images.getImages().get(0).setUploadTimeStamps(new ArrayList<>(Collections.singletonList(sentAt)));
        images.getImages().get(0).setLastUploaded(sentAt);
        dataService.saveImageCollection(collection, images);
        return dataService;
    }

    /**
     * Advances the main looper thirty times by 100 ms, three seconds in all, calling Waiting.until
     * with an always-true condition before the first step and after each one.
     */
    private void settle() {
        Waiting.until(() -> true);
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Waiting.until(() -> true);
        }
    }

    @Test
    public void showsTheSentPhotosAndTheReadyEstimate() throws Exception {
        long sentAt = System.currentTimeMillis() - 60_000;
        DataService dataService = logOnWithPhotoSentAt("QE1002", "Garcia", sentAt);
        // Point of impact 3 is saved so the summary also shows its point-of-impact card beside the
        // photo card.
        QeDataUtil.savePoi(dataService, 3);
        SummaryActivity summary = screens.start(SummaryActivity.class, new Intent(app, SummaryActivity.class));
        settle();

        // Card titles are the upload day formatted as "MMM dd" in the US locale, then " | ", then
        // the card's string resource; the point-of-impact title below follows the same pattern.
        String cardTitle = new SimpleDateFormat("MMM dd", Locale.US).format(new Date(sentAt)) + " | "
                + app.getString(R.string.photos_sbumitted_card_title);
        assertNotNull(Views.withText(summary.findViewById(R.id.summary_submitted_photos_container), cardTitle));
        Waiting.until(() -> Views.withText(summary, app.getString(R.string.view_estimate)) != null
                && Views.withText(summary, app.getString(R.string.view_estimate)).isShown());
        // The estimate total 2450.75 is shown with currency formatting as "$2,450.75" inside a
        // longer text, so a substring search is used.
        assertNotNull(findTextContaining(summary.findViewById(R.id.estimate_available_card_container), "$2,450.75"));
        Waiting.until(() -> Views.withText(summary.findViewById(R.id.heatmap_card_container), "Front bumper damage") != null);
        String poiTitle = new SimpleDateFormat("MMM dd", Locale.US).format(new Date(sentAt)) + " | "
                + app.getString(R.string.poi_card_title);
        assertNotNull(Views.withText(summary.findViewById(R.id.summary_submitted_photos_container), poiTitle));
        settle();
        // After a second settle the heat map card must still appear exactly once, so repeated
        // loads must not add a duplicate.
        assertEquals("one heat map card", 1, countTexts(summary.findViewById(R.id.heatmap_card_container), "Front bumper damage"));
        // The swipe refresher must stop spinning once every load has finished.
        assertFalse("loading ends",
                ((SwipeRefreshLayout) summary.findViewById(R.id.summary_swipe_container)).isRefreshing());
    }

    private static int countTexts(View root, String text) {
        // Counts exact text matches in a depth-first walk that includes the root itself; a view
        // that is not a TextView adds zero but is still searched when it is a ViewGroup.
        int count = root instanceof TextView && text.contentEquals(((TextView) root).getText()) ? 1 : 0;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                count += countTexts(((android.view.ViewGroup) root).getChildAt(i), text);
            }
        }
        return count;
    }

    /**
     * Returns the first TextView, in depth-first pre-order, whose text contains the given string,
     * or null when none does.
     */
    private static TextView findTextContaining(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                TextView found = findTextContaining(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theAdjustersRetakeRequestLeadsToTheRetakeScreen() throws Exception {
        logOnWithPhotoSentAt("QE1003", "Nguyen", System.currentTimeMillis() - 60_000);
        SummaryActivity summary = screens.start(SummaryActivity.class, new Intent(app, SummaryActivity.class));
        Waiting.until(() -> findTextContaining(summary.findViewById(R.id.summary_retake_photos_container), "Blurry photos:") != null);
        // QE1003's server record asks for one photo to be retaken for the reason "Blurry photos".
        assertEquals(1, AppState.issuePhotoList.get("Blurry photos").size());

        Views.withText(summary.findViewById(R.id.summary_retake_photos_container),
                app.getString(R.string.push_notification_retake_button_text)).performClick();
        Intent retake = shadowOf(summary).getNextStartedActivity();
        assertEquals(RetakeIssuePhotoActivity.class.getName(), retake.getComponent().getClassName());
    }

    /**
     * Builds the appraiser object that both the shop-selection and booking results carry.
     */
    private static Appraiser mainStreetCollision() {
        Appraiser shop = new Appraiser();
        shop.setCode("RF100");
        shop.setName("Main Street Collision");
        return shop;
    }

    /** Find a repair facility, and the search screen answers. */
    private static void searchShops(SummaryActivity summary, int resultCode, Intent result) {
        // The find button starts the search screen for a result, and the given result code and
        // data are delivered back to the summary as its answer.
        summary.findViewById(R.id.summary_find_rf_button).performClick();
        Intent search = shadowOf(summary).getNextStartedActivityForResult().intent;
        shadowOf(summary).receiveResult(search, resultCode, result);
    }

    @Test
    public void theChosenRepairFacilityIsSentShownAndCanBeDropped() throws Exception {
        logOnWithPhotoSentAt("QE1002", "Garcia", System.currentTimeMillis() - 60_000);
        SummaryActivity summary = screens.start(SummaryActivity.class, new Intent(app, SummaryActivity.class));
        settle();

        // Result code 1002 with INTENT_RESULT_SELECTED_SHOP is the selection path, and the summary
        // sends the chosen shop to the server.
        searchShops(summary, 1002, new Intent().putExtra("INTENT_RESULT_SELECTED_SHOP", mainStreetCollision()));
        ClaimsServer.Claim claim = standIn.server.claim("QE1002");
        Waiting.until(() -> Views.withText(summary, "Main Street Collision") != null);
        assertEquals("RF100", claim.selectedShop.path("code").asText());

        summary.findViewById(R.id.shop_deselect_button).performClick();
        // Deselecting first asks for confirmation in a dialog that names the shop. The positive
        // button clears the shop both on the server and on the screen, which the final wait checks
        // together.
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(findTextContaining(confirm.getWindow().getDecorView(), "Main Street Collision"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Waiting.until(() -> claim.selectedShop == null && Views.withText(summary, "Main Street Collision") == null);
    }

    @Test
    public void aBookedAppointmentIsSentAndShownOnItsCard() throws Exception {
        logOnWithPhotoSentAt("QE1002", "Garcia", System.currentTimeMillis() - 60_000);
        SummaryActivity summary = screens.start(SummaryActivity.class, new Intent(app, SummaryActivity.class));
        settle();
        MobileAppointment appointment = new MobileAppointment();
        appointment.setAppraiserCode("RF100");
        appointment.setAppointmentStartTime("2026-12-18T09:00");
        appointment.setAppointmentEndTime("2026-12-18T11:00");

        // Result code 1001 with a booked appraiser and an appointment is the booking path, unlike
        // the selection path's 1002.
        searchShops(summary, 1001, new Intent().putExtra("RESULT_BOOKED_APPRAISER", mainStreetCollision())
                .putExtra("RESULT_APPT_INPUT", appointment));
        // The appointment card joins the start and end times with " - ".
        Waiting.until(() -> Views.withText(summary, "2026-12-18T09:00 - 2026-12-18T11:00") != null);
        assertEquals("RF100", standIn.server.claim("QE1002").appointment.path("appraiserCode").asText());
        // Once an appointment is booked, the find-facility button is hidden.
        assertEquals(View.GONE, summary.findViewById(R.id.summary_find_rf_button).getVisibility());
    }

    /** View the estimate; the viewer it opens. */
    private static Intent viewEstimate(SummaryActivity summary) {
        // The PDF is downloaded before the viewer opens, so the looper is advanced in 500 ms
        // steps, and any start that is not ACTION_VIEW is popped and skipped.
        summary.findViewById(R.id.estimate_view_button).performClick();
        Intent[] viewer = {null};
        Waiting.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            viewer[0] = shadowOf(summary).getNextStartedActivity();
            return viewer[0] != null && Intent.ACTION_VIEW.equals(viewer[0].getAction());
        });
        return viewer[0];
    }

    private String estimatePdfText() throws Exception {
        // Every claim's estimate PDF is written to the same name in the "EstimateDoc" directory,
        // so the file on disk is whichever claim was viewed last.
        java.io.File pdf = new java.io.File(SummaryActivity.getDirectory(app, "EstimateDoc"), AppState.ESTIMATE_PDF_NAME);
        return new String(java.nio.file.Files.readAllBytes(pdf.toPath()));
    }

    @Test
    public void theEstimatePdfIsDownloadedAndOpenedInAViewer() throws Exception {
        logOnWithPhotoSentAt("QE1002", "Garcia", System.currentTimeMillis() - 60_000);
        SummaryActivity summary = screens.start(SummaryActivity.class, new Intent(app, SummaryActivity.class));
        settle();

        Intent viewer = viewEstimate(summary);
        assertEquals("application/pdf", viewer.getType());
        // "%PDF" is the header every PDF file begins with, which shows a real document was saved.
        assertTrue(estimatePdfText().startsWith("%PDF"));

        summary.findViewById(R.id.estimate_share_button).performClick();
        // Sharing opens a chooser for a result that wraps an ACTION_SEND_MULTIPLE intent; its
        // first stream must be the same content URI the viewer was given.
        Intent chooser = shadowOf(summary).getNextStartedActivityForResult().intent;
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(viewer.getData(), share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0));
    }

    @Test
    public void afterALogoutTheNextClaimSeesItsOwnEstimatePdf() throws Exception {
        logOnWithPhotoSentAt("QE1002", "Garcia", System.currentTimeMillis() - 60_000);
        SummaryActivity first = screens.start(SummaryActivity.class, new Intent(app, SummaryActivity.class));
        settle();
        viewEstimate(first);
        assertTrue(estimatePdfText().contains("QE1002"));
        // The claim-ref key is set so that its removal can show the logout task has finished.
        Utility.getPreferences(app).edit().putString(app.getString(R.string.shared_pref_claim_ref_key), "QE1002").apply();
        new LogoutTask(first, false, false).execute();
        Waiting.until(() -> !Utility.getPreferences(app).contains(app.getString(R.string.shared_pref_claim_ref_key)));

        // QE1001 is given the same estimate as QE1002, so only the claim id in the PDF text tells
        // the two files apart; the second view must not reuse QE1002's saved file.
        standIn.server.claim("QE1001").estimate = standIn.server.claim("QE1002").estimate;
        logOnWithPhotoSentAt("QE1001", "Smith", System.currentTimeMillis() - 60_000);
        SummaryActivity second = screens.start(SummaryActivity.class, new Intent(app, SummaryActivity.class));
        settle();
        viewEstimate(second);
        assertTrue(estimatePdfText().contains("QE1001"));
    }

    @Test
    public void aSentPhotoOpensFullScreenAndTheValuationPhotosShowOnceReviewed() throws Exception {
        long sentAt = System.currentTimeMillis() - 60_000;
        DataService dataService = logOnWithPhotoSentAt("QE1001", "Smith", sentAt);
        // The valuation's exterior photo is saved under the condition-exterior collection key with
        // the same upload time, so it is grouped with the claim photo.
        String exterior = QuickValPhotoCaptureConfigurator.getCondExtKey(app);
        Claims.savePhoto(dataService, exterior, "Exterior front", 1, 1);
        ImageCollection qvPhotos = dataService.getImageCollection(exterior);
        qvPhotos.getImages().get(0).setUploadTimeStamps(new ArrayList<>(Collections.singletonList(sentAt)));
        dataService.saveImageCollection(exterior, qvPhotos);
        // This server status makes the summary show the quick-valuation photos section.
        standIn.server.claim("QE1001").status = "QV_REVIEW_INSPECTION";
        SummaryActivity summary = screens.start(SummaryActivity.class, new Intent(app, SummaryActivity.class));
        Waiting.until(() -> Views.withText(summary.findViewById(R.id.summary_qv_photos_container),
                app.getString(R.string.summary_qv_photo_title)) != null);

        android.widget.GridView photos = summary.findViewById(R.id.summary_submitted_photos_container).findViewById(R.id.summary_photo_view);
        // Position 1 is the second photo in the grid. The full-screen viewer opens at that index,
        // and its pager holds both photos.
        photos.performItemClick(photos.getChildAt(1), 1, 1);
        Intent fullScreen = shadowOf(summary).getNextStartedActivity();
        assertEquals(ImageCollectionViewActivity.class.getName(), fullScreen.getComponent().getClassName());
        assertEquals(1, fullScreen.getIntExtra(ImageCollectionViewActivity.INTENT_SELECTED_POSITION, -1));
        ImageCollectionViewActivity viewer = screens.start(ImageCollectionViewActivity.class, fullScreen);
        androidx.viewpager.widget.ViewPager pager = viewer.findViewById(R.id.image_collection_pager);
        assertEquals("the claim photo and the valuation photo sent together", 2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void aQuickValuationRequestOffersToStartIt() throws Exception {
        logOnWithPhotoSentAt("QE1001", "Smith", System.currentTimeMillis() - 60_000);
        // This status makes the summary reveal the quick-valuation section with its start button.
        standIn.server.claim("QE1001").status = "QV_WAIT_IMG";
        SummaryActivity summary = screens.start(SummaryActivity.class, new Intent(app, SummaryActivity.class));
        Waiting.until(() -> summary.findViewById(R.id.qv_summary_container_wrapper).getVisibility() == View.VISIBLE);

        Views.withText(summary, app.getString(R.string.summary_qv_start)).performClick();
        settle();
        // The start button launches the condition-equipment screen for a result.
        Intent qv = shadowOf(summary).getNextStartedActivityForResult().intent;
        assertEquals(ConditionEquipmentMainActivity.class.getName(), qv.getComponent().getClassName());
    }

    @Test
    public void afterSendingPhotosTheSurveyIsOfferedOnce() throws Exception {
        logOnWithPhotoSentAt("QE1001", "Smith", System.currentTimeMillis() - 60_000);
        screens.start(SummaryActivity.class, new Intent(app, SummaryActivity.class)
                .putExtra(SummaryActivity.INTENT_FROM_PHOTO_SUBMIT, true));
        // Five seconds of looper time let the delayed survey dialog appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AlertDialog survey = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.survey_option_title), shadowOf(survey).getTitle().toString());
        survey.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting the survey starts the survey screen from the application context, so the start
        // is read from the application, not the activity.
        assertEquals(SurveyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        screens.start(SummaryActivity.class, new Intent(app, SummaryActivity.class)
                .putExtra(SummaryActivity.INTENT_FROM_PHOTO_SUBMIT, true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The same dialog object is still the latest one, so the second submission showed no new
        // survey offer.
        assertEquals("not offered again", survey, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theServersAppConfigForTheClaimOverridesTheDefaults() throws Exception {
        logOnWithPhotoSentAt("QE1001", "Smith", System.currentTimeMillis() - 60_000);
        // Before the summary loads the server's config, the survey default is on.
        assertTrue(ConfigLookup.surveyEnabled(app));
        screens.start(SummaryActivity.class, new Intent(app, SummaryActivity.class));
        // QE1001's config from the server turns the survey off; shareEstimate, which that config
        // leaves out, keeps its default.
        Waiting.until(() -> !ConfigLookup.surveyEnabled(app));
        assertTrue("not in the server's config", ConfigLookup.shareEstimate(app));

        // The override applies only to the claim it was loaded for, so switching the current claim
        // brings the defaults back.
        AppState.CLAIM_REF_ID = "QE1002";
        assertTrue("another claim keeps the defaults", ConfigLookup.surveyEnabled(app));
    }

    @Test
    public void aPushOnTheSummaryShowsItsMessageAndRefreshesWhenDismissed() throws Exception {
        logOnWithPhotoSentAt("QE1001", "Smith", System.currentTimeMillis() - 60_000);
        SummaryActivity summary = screens.start(SummaryActivity.class, new Intent(app, SummaryActivity.class));
        settle();
        // The status changes only after the first load, so the valuation section can appear only
        // through a later refresh.
        standIn.server.claim("QE1001").status = "QV_WAIT_IMG";

        // The broadcast is limited to the app's own package; the summary shows a dialog titled
        // with eventTitle, and dismissing it reloads the claim.
        app.sendBroadcast(new Intent(PushNotificationReceiver.ACTION).setPackage(app.getPackageName())
                .putExtra("eventType", "QE_EST_AVAIL").putExtra("eventTitle", "Claim update"));
        Waiting.until(() -> ShadowDialog.getLatestDialog() != null
                && Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Claim update") != null);
        ShadowDialog.getLatestDialog().dismiss();
        Waiting.until(() -> summary.findViewById(R.id.qv_summary_container_wrapper).getVisibility() == View.VISIBLE);
    }
}
