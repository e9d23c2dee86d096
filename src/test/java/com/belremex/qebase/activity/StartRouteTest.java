/*
 * Drives the start screen's routing end to end under Robolectric, with the standIn rule's server
 * answering claim calls. Robolectric only records screen starts, so each test takes the recorded
 * intent and starts it by hand through the screens rule. It then advances the main looper until
 * the next expected screen appears. Static AppState is reset before each test, and each test
 * arranges its route through preferences, push extras or a deep link before starting the splash
 * screen. A new claim passes through login, splash, VIN scan, point of impact, photo capture and
 * review.
 */
package com.belremex.qebase.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.belremex.qebase.R;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.qebase.helper.Utility;
import com.belremex.qebase.userhistory.QeDataUtil;
import com.belremex.qebase.userhistory.UserInfoHistory;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.domain.legacy.TcorResponse;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.vindecoding.PreVinScanActivity;
import com.belremex.standin.videochat.VideoChatActivity;
import com.belremex.testsupport.Screens;
import com.belremex.testsupport.StandIn;
import com.belremex.testsupport.Waiting;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/**
 * The start screen's routes: a new user logs on and goes through the claim's steps; a returning
 * user resumes where the claim stands.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRouteTest {

    /**
     * Provides the server that answers login, claim, estimate and contact requests; one test stops
     * it to make a request fail.
     */
    @Rule
    public final StandIn standIn = new StandIn();
    /**
     * Starts activities from intents, because Robolectric does not launch the screen an intent
     * names.
     */
    @Rule
    public final Screens screens = new Screens();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // AppState fields are static and outlive a single test in the same process, so a claim or
        // a retake list left by one test would change what the next one sees.
        AppState.CLAIM_REF_ID = null;
        AppState.LAST_NAME = null;
        AppState.issuePhotoList.clear();
    }

    /**
     * Pops the oldest start that the application recorded, or returns null when none is queued, so
     * each call consumes one start.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Lets time pass, as the start screen waits before it moves on, until a screen starts. */
    /** Waits until the given screen starts; other screens started meanwhile are passed over. */
    private Intent waitForStart(Class<?> screen) {
        // A one-element array lets the lambda hand its result out, since a lambda may capture only
        // effectively final locals.
        Intent[] next = {null};
        Waiting.until(() -> {
            // Each poll moves the main looper's clock on by 100 ms, so delayed posts such as the
            // splash screen's wait can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent started = nextStarted();
            // A start for any other screen is popped and dropped here, so a later nextStarted call
            // will not see it.
            if (started != null && screen.getName().equals(started.getComponent().getClassName())) {
                next[0] = started;
            }
            return next[0] != null;
        });
        return next[0];
    }

    private Intent waitForNextStarted() {
        Intent[] next = {null};
        Waiting.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Unlike waitForStart, this accepts whatever screen starts first, and callers then
            // assert its class themselves.
            return (next[0] = nextStarted()) != null;
        });
        return next[0];
    }

    /**
     * The form is filled and submitted without waiting, so callers follow with a wait for the
     * resulting start or for an error.
     */
    private LoginActivity logIn(String claim, String lastName, boolean acceptTerms) {
        LoginActivity login = screens.start(LoginActivity.class, new Intent(app, LoginActivity.class));
        ((EditText) login.findViewById(R.id.claim_ref_input)).setText(claim);
        ((EditText) login.findViewById(R.id.last_name_input)).setText(lastName);
        ((CheckBox) login.findViewById(R.id.consent_checkbox)).setChecked(acceptTerms);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    @Test
    public void aNewUserLogsOnScansTheVinGivesThePointOfImpactAndGoesOnToThePhotos() throws Exception {
        SplashActivity splash = screens.start(SplashActivity.class, new Intent(app, SplashActivity.class));
        // Three seconds pass at once before polling begins, so the splash delay has elapsed when
        // the first check runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitForStart(LoginActivity.class);
        assertTrue(splash.isFinishing());

        LoginActivity login = logIn("QE1001", "Smith", true);
        // After a successful login the route returns to the splash screen, which decides the next
        // step; by then the claim id is saved in preferences and first in the logged-user history.
        Intent toSplash = waitForStart(SplashActivity.class);
        assertTrue(login.isFinishing());
        assertEquals("QE1001", Utility.getPreferences(app).getString(app.getString(R.string.shared_pref_claim_ref_key), null));
        assertEquals("QE1001", Utility.getLoggedUserInfoHistory(app).getUserInfoHistoryList().get(0).getClaimID());

        screens.start(SplashActivity.class, toSplash);
        Intent toVin = waitForStart(ScanVINActivity.class);
        // The second splash pass fetched the claim's contact info from the server and kept it in
        // SDKConfigurator.
        assertEquals("the claim's adjuster, for the contact menus", "Jordan Reyes",
                SDKConfigurator.getContactInfoResponse().getAdjuster().getRecipientName());

        ScanVINActivity scan = screens.start(ScanVINActivity.class, toVin);
        ShadowActivity.IntentForResult preScan = shadowOf(scan).getNextStartedActivityForResult();
        // The manual-entry result still carries the VIN, and the screen saves it and hands control
        // back to the splash screen.
        shadowOf(scan).receiveResult(preScan.intent, PreVinScanActivity.RESULT_MANUAL,
                new Intent().putExtra(PreVinScanActivity.EXTRA_VIN_VALUE, "1HGCM82633A004352"));
        Intent back = waitForStart(SplashActivity.class);
        assertEquals("1HGCM82633A004352", Utility.getSavedVINValue(app));

        screens.start(SplashActivity.class, back);
        Intent toPoi = waitForStart(POIActivity.class);
        POIActivity poi = screens.start(POIActivity.class, toPoi);
        GridView points = poi.findViewById(R.id.poi_grid);
        // The click on grid position 2 is expected to save point of impact 3.
        points.performItemClick(points.getChildAt(2), 2, 2);
        assertEquals(Integer.valueOf(3), QeDataUtil.getSavedPoi(DataService.getInstance(app)));

        SplashActivity again = screens.start(SplashActivity.class, waitForStart(SplashActivity.class));
        Intent capture = waitForStart(CustomerPhotoCaptureActivity.class);

        // The splash screen started photo capture for a result, so the answer must go back to that
        // same splash instance; RESULT_OK with no data moves the route to review.
        shadowOf(again).receiveResult(capture, Activity.RESULT_OK, null);
        waitForStart(ReviewPhotosActivity.class);
    }

    @Test
    public void aMandatoryVideoIsTakenAfterThePhotosAndBeforeTheReview() {
        logIn("QE1001", "Smith", true);
        waitForNextStarted();
        // Removing the VIN and point-of-impact keys makes the splash skip those steps. The video
        // key, set to its own name, plus a per-claim flag keyed as the prefix followed by the
        // claim id ("VIDEO_MANDATORYQE1001") make video mandatory for this claim.
        Utility.getPreferences(app).edit()
                .remove(app.getString(R.string.shared_pref_key_for_vin_screen))
                .remove(app.getString(R.string.shared_pref_key_for_poi_screen))
                .putString(app.getString(R.string.shared_pref_key_for_video_screen), app.getString(R.string.shared_pref_key_for_video_screen))
                .putString("VIDEO_MANDATORY" + "QE1001", "true").apply();

        SplashActivity splash = screens.start(SplashActivity.class, new Intent(app, SplashActivity.class));
        shadowOf(splash).receiveResult(waitForStart(CustomerPhotoCaptureActivity.class), Activity.RESULT_OK, null);

        // The video screen is told by its extras that it comes from photo capture and must open
        // review when done.
        Intent video = waitForStart(VideoCaptureActivity.class);
        assertTrue(video.getBooleanExtra("from_photocapture_to_video", false));
        assertTrue(video.getBooleanExtra(VideoCaptureActivity.START_REVIEW_ACTIVITY, false));
    }

    @Test
    public void theLoginRefusesAWrongLastNameAndUnacceptedTerms() {
        LoginActivity login = logIn("QE1001", "Smith", false);
        TextView error = login.findViewById(R.id.login_error);
        // Unaccepted terms are refused before any request, so the message is already set when the
        // click returns.
        assertEquals(app.getString(R.string.login_terms_required), error.getText().toString());

        ((CheckBox) login.findViewById(R.id.consent_checkbox)).setChecked(true);
        ((EditText) login.findViewById(R.id.last_name_input)).setText("Jones");
        login.findViewById(R.id.login_button).performClick();
        // A wrong last name is only refused after the server answers, hence the poll on the error
        // text's prefix.
        Waiting.until(() -> error.getText().toString().startsWith(app.getString(R.string.login_failure_title)));
        // A refused login starts no screen and saves no claim id.
        assertNull(nextStarted());
        assertFalse(Utility.getPreferences(app).contains(app.getString(R.string.shared_pref_claim_ref_key)));
    }

    @Test
    public void aRetakePushOpensTheSummaryWithTheRequestedPhotosByReason() {
        logIn("QE1003", "Nguyen", true);
        waitForNextStarted();
        // The retake payload holds three photos under two reasons. Grouping by retakeReason gives
        // "Blurry photos" with two labels and "Dim photos" with one, as asserted below.
        Intent push = new Intent(app, SplashActivity.class)
                .putExtra("eventType", "QE_RETAKE_REQ")
                .putExtra("retake", "[{\"retakeReason\":\"Blurry photos\",\"label\":\"Front\"},"
                        + "{\"retakeReason\":\"Blurry photos\",\"label\":\"Rear\"},{\"retakeReason\":\"Dim photos\",\"label\":\"VIN\"}]")
                .putExtra("requestVideo", "{\"videoRequested\":true}");
        screens.start(SplashActivity.class, push);

        assertEquals(SummaryActivity.class.getName(), waitForNextStarted().getComponent().getClassName());
        assertEquals(2, AppState.issuePhotoList.get("Blurry photos").size());
        assertEquals(1, AppState.issuePhotoList.get("Dim photos").size());
        // The requestVideo JSON is parsed into AppState.requestedVideo.
        assertTrue(AppState.requestedVideo.isVideoRequested());
    }

    @Test
    public void submittedPhotosResumeOnTheSummaryWithTheEstimateKept() throws Exception {
        logIn("QE1002", "Garcia", true);
        waitForNextStarted();
        // Setting this key, here to its own name, puts the claim past photo submission, so the
        // splash goes straight to the summary.
        Utility.getPreferences(app).edit().putString(app.getString(R.string.shared_pref_key), app.getString(R.string.shared_pref_key)).apply();

        screens.start(SplashActivity.class, new Intent(app, SplashActivity.class));
        assertEquals(SummaryActivity.class.getName(), waitForNextStarted().getComponent().getClassName());
        TcorResponse estimate = DataService.getInstance(app).getPersistenceService().find(AppState.ESTIMATE_KEY, TcorResponse.class);
        // The splash fetched QE1002's estimate and persisted it under ESTIMATE_KEY; the amount is
        // compared within 0.001.
        assertEquals(2450.75, estimate.getTotalAmount(), 0.001);
        // The summary can tell from this static flag that it was reached from the splash screen.
        assertTrue(AppState.FLAG_HOP_FROM_SPLASH_SCREEN);
    }

    @Test
    public void submittedPhotosWithoutAnEstimateStillOpenTheSummary() {
        logIn("QE1001", "Smith", true);
        waitForNextStarted();
        Utility.getPreferences(app).edit().putString(app.getString(R.string.shared_pref_key), app.getString(R.string.shared_pref_key)).apply();

        screens.start(SplashActivity.class, new Intent(app, SplashActivity.class));
        assertEquals(SummaryActivity.class.getName(), waitForNextStarted().getComponent().getClassName());
        // QE1001 has no estimate, and the summary must still be started exactly once, with no
        // second start queued behind it.
        assertNull("opened once", nextStarted());
    }

    @Test
    public void submittedPhotosOpenTheSummaryWhenTheEstimateCannotBeAskedFor() {
        logIn("QE1002", "Garcia", true);
        waitForNextStarted();
        Utility.getPreferences(app).edit().putString(app.getString(R.string.shared_pref_key), app.getString(R.string.shared_pref_key)).apply();
        // With the server stopped, the estimate request fails, and the route must still end on the
        // summary.
        standIn.server.stop();

        screens.start(SplashActivity.class, new Intent(app, SplashActivity.class));
        assertEquals(SummaryActivity.class.getName(), waitForNextStarted().getComponent().getClassName());
    }

    @Test
    public void aPushOfAnotherKindGoesOnAsAPlainStart() {
        logIn("QE1001", "Smith", true);
        waitForNextStarted();

        // An eventType that the splash does not handle falls through to the plain route, which for
        // this fresh login begins at the VIN step.
        screens.start(SplashActivity.class, new Intent(app, SplashActivity.class).putExtra("eventType", "CLAIM_CLOSED"));
        assertEquals(ScanVINActivity.class.getName(), waitForNextStarted().getComponent().getClassName());
    }

    @Test
    public void anExpiredSessionLogsOutAndExpiredClaimsLoseTheirPhotos() throws Exception {
        logIn("QE1001", "Smith", true);
        waitForNextStarted();
        DataService dataService = DataService.getInstance(app);
        // A claim's photos are stored under the image-collection key, a hyphen and the lowercased
        // claim id.
        String oldClaimPhotos = app.getString(R.string.image_collection_key) + "-qe0999";
        dataService.saveForType("marker", "x");
        dataService.getPersistenceService().save(oldClaimPhotos, "photos");
        // Sixty days back dates both the session and QE0999's history entry far enough to count as
        // expired in this test.
        long longAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(60);
        Utility.addUserInfoHistory(app, new UserInfoHistory("QE0999", longAgo));
        Utility.getPreferences(app).edit().putLong(app.getString(R.string.shared_pref_last_login_time), longAgo).apply();

        screens.start(SplashActivity.class, new Intent(app, SplashActivity.class));
        assertEquals(LoginActivity.class.getName(), waitForNextStarted().getComponent().getClassName());
        // The expired claim's photos are already deleted by the time login starts, while the
        // logout below finishes later.
        assertFalse(dataService.getPersistenceService().exists(oldClaimPhotos));
        // The logout runs in the background; the claims' history outlives it.
        Waiting.until(() -> !Utility.getPreferences(app).contains(app.getString(R.string.shared_pref_claim_ref_key))
                && Utility.getLoggedUserInfoHistory(app).getUserInfoHistoryList().size() == 1);
        // Only the current claim's history entry survives; QE0999's entry is gone.
        assertEquals("QE1001", Utility.getLoggedUserInfoHistory(app).getUserInfoHistoryList().get(0).getClaimID());
    }

    @Test
    public void aVideoChatLinkOpensTheCallForALoggedOnClaim() {
        logIn("QE1001", "Smith", true);
        waitForNextStarted();
        // The claim id and last name in the link match the logged-on claim, so the call opens
        // without a new login.
        Intent link = new Intent(app, SplashActivity.class).setData(android.net.Uri.parse(
                "https://photoestimate.link/?session=abc&pin=123&agent=Ana&company=Belremex&claimId=QE1001&lastName=Smith"));
        screens.start(SplashActivity.class, link);

        assertEquals(VideoChatActivity.class.getName(), waitForNextStarted().getComponent().getClassName());
        // The saved call address is built from the link's session value as the path segment and
        // its pin as the pin query value.
        assertEquals("https://guest.sightcall.com/call/abc?pin=123",
                Utility.getPreferences(app).getString(Utility.DEEP_LINK_SIGHT_CALL_URL, null));
    }
}
