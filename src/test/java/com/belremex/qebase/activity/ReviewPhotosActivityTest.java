/*
 * Tests ReviewPhotosActivity and RetakeIssuePhotoActivity against the claims server that the
 * StandIn rule runs. setUp logs claim QE1003 on and mirrors its reference in AppState's static
 * fields. It also sets up the keys and stores a Front and a Rear photo in the collection that the
 * image-collection pointer names. Each test opens a screen, triggers submit, retake, delete or a
 * gallery pick, and checks the server's recorded claim, DataService and the started intents.
 * Outcomes that arrive later, such as the summary screen, are awaited with Waiting.until.
 */
package com.belremex.qebase.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.belremex.mobile.sdk.android.qephotocapture.utils.QEPhotoCaptureConfigurationFactory;
import com.belremex.qebase.R;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.qebase.data.RetakeImageitem;
import com.belremex.qebase.helper.KeyHelper;
import com.belremex.qebase.helper.Utility;
import com.belremex.sdk.android.common.legacy.CapturedPhotoInfo;
import com.belremex.sdk.android.common.provider.RunTimeVariableProvider;
import com.belremex.sdk.android.domain.IMAGE_TYPE;
import com.belremex.sdk.android.domain.ImageCollection;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.domain.VideoItem;
import com.belremex.sdk.android.domain.retake.RetakeImage;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.standin.ClaimsServer;
import com.belremex.testsupport.Claims;
import com.belremex.testsupport.Screens;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;

/**
 * Reviewing the claim's photos and sending them, and sending the photos the adjuster asked for
 * again.
 */
@RunWith(RobolectricTestRunner.class)
public class ReviewPhotosActivityTest {

    /**
     * The server is reached through standIn.server to read what a submit sent, set a claim's
     * status or stop the server.
     */
    @Rule
    public final StandIn standIn = new StandIn();
    @Rule
    public final Screens screens = new Screens();

    private final Application app = RuntimeEnvironment.getApplication();
    private DataService dataService;
    private String collection;

    @Before
    public void setUp() throws Exception {
        Claims.logOn(app, "QE1003", "Nguyen");
        // AppState's fields are static; submitRetakeSuccess is reset here, so the retake test's
        // final check reflects only its own run.
        AppState.CLAIM_REF_ID = "QE1003";
        AppState.LAST_NAME = "Nguyen";
        AppState.submitRetakeSuccess = false;
        KeyHelper.setupKeys("QE1003", app);
        dataService = DataService.getInstance(app);
        // The key is read from the pointer rather than created, so the photos saved here are in
        // the collection the review screen reads.
        collection = dataService.getForType(CustomerPhotoCaptureActivity.IMAGE_COLLECTION_POINTER, String.class);
        Claims.savePhoto(dataService, collection, "Front", 1, 1);
        Claims.savePhoto(dataService, collection, "Rear", 2, 2);
    }

    private Intent waitForSummary() {
        // A one-element array lets the lambda keep the intent it found. Each poll takes the next
        // started intent, so any other screen started first is consumed and then fails the class
        // check.
        Intent[] next = {null};
        Waiting.until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(SummaryActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    @Test
    public void submittingSendsThePhotosAndTheClaimDetailsThenShowsTheSummary() {
        // The VIN is saved with true, and that flag shows up as vinscanSuccess "Y" in the claim
        // details the server receives.
        Utility.saveVINValue(app, "1HGCM82633A004352", true);
        ClaimsServer.Claim claim = standIn.server.claim("QE1003");
        claim.status = "QV_WAIT_IMG";
        ReviewPhotosActivity review = screens.start(ReviewPhotosActivity.class, new Intent(app, ReviewPhotosActivity.class));
        // Opening the review screen stores the review-screen preference key. A successful submit
        // removes it and stores shared_pref_key instead, as the last two asserts check.
        assertTrue(Utility.getPreferences(app).contains(app.getString(R.string.shared_pref_key_for_review_screen)));
        assertTrue("photos wait to be sent", review.findViewById(R.id.review_submit_button).isEnabled());

        review.findViewById(R.id.review_submit_button).performClick();
        Intent summary = waitForSummary();

        // Both stored photos, Front and Rear, reach the server.
        assertEquals(2, claim.images.size());
        assertEquals("Y", claim.details.path("vinscanSuccess").asText());
        assertTrue(summary.getBooleanExtra(SummaryActivity.INTENT_FROM_PHOTO_SUBMIT, false));
        assertTrue(Utility.getPreferences(app).contains(app.getString(R.string.shared_pref_key)));
        assertFalse(Utility.getPreferences(app).contains(app.getString(R.string.shared_pref_key_for_review_screen)));
    }

    @Test
    public void theRetakeScreenShowsThePhotosAskedForAndSendsTheRetakenOneInRetakeMode() {
        ImageCollection photos = dataService.getImageCollection(collection);
        // The Front photo gets the meta type of carousel item 0. Both photos are marked as
        // uploaded at their last change, so nothing counts as new and submit starts disabled.
        photos.getImages().get(0).setType(QEPhotoCaptureConfigurationFactory.getInstance(app, true).getCarouselItemById(0).getMetaType());
        for (ImageMetadata sent : photos.getImages()) {
            sent.setLastUploaded(sent.getLastModified());
        }
        dataService.saveImageCollection(collection, photos);
        String frontId = photos.getImages().get(0).getId();
        RetakeImage front = new RetakeImage();
        front.setRetakeReason("Blurry photos");
        front.setLabel("Front");
        front.setRetakeComments("The front photo is out of focus.");
        AppState.issuePhotoList.clear();
        // The issue list is keyed by reason. One Front entry under "Blurry photos" gives a grid
        // with one cell and the blurry-photos title.
        AppState.issuePhotoList.put("Blurry photos", Collections.singletonList(front));
        // The screen is built through an ActivityController, so the test can stop it while the
        // camera screen runs and restart it afterwards.
        ActivityController<RetakeIssuePhotoActivity> screen = Robolectric.buildActivity(RetakeIssuePhotoActivity.class,
                new Intent(app, RetakeIssuePhotoActivity.class).putExtra(ReviewPhotosActivity.EXTRA_RETAKE_MODE, ReviewPhotosActivity.EXTRA_RETAKE_MODE)).setup();
        RetakeIssuePhotoActivity retake = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("nothing new to send", retake.findViewById(R.id.review_submit_button).isEnabled());

        GridView grid = retake.findViewById(R.id.retake_photo__grid_view);
        assertEquals(1, grid.getAdapter().getCount());
        // Clicking the single cell starts the retake camera for the flagged photo's id, and the
        // cell keeps the adjuster's comment.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent toCamera = shadowOf(app).getNextStartedActivity();
        assertEquals("the flagged photo is taken again", frontId,
                ((CapturedPhotoInfo) toCamera.getSerializableExtra(LocalStorageRetakePhotoActivity.INTENT_DATA)).getId());
        assertEquals("The front photo is out of focus.", ((RetakeImageitem) grid.getAdapter().getItem(0)).getRetakeComments());
        assertEquals(app.getString(R.string.summary_retake_blurry_photos_title),
                ((android.widget.TextView) retake.findViewById(R.id.retake_issue_photo_title)).getText().toString());
        // The retake screen is stopped as if the camera covered it; the permissions are granted
        // before the camera screen starts.
        screen.pause().stop();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocalStorageRetakePhotoActivity camera = screens.start(LocalStorageRetakePhotoActivity.class, toCamera);
        camera.findViewById(R.id.button_retake_landscape).performClick();
        camera.findViewById(R.id.capture_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        camera.findViewById(R.id.button_use_landscape).performClick();
        // Restarting and resuming makes the screen look at the photos again; the retaken one is
        // now newer than its upload, so submit becomes enabled.
        screen.restart().resume();
        assertTrue("the retaken photo waits to be sent", retake.findViewById(R.id.review_submit_button).isEnabled());

        retake.findViewById(R.id.review_submit_button).performClick();
        waitForSummary();
        // Only the retaken photo is sent, so the server holds one image, and the retake flag is
        // set.
        assertEquals(1, standIn.server.claim("QE1003").images.size());
        assertTrue(AppState.submitRetakeSuccess);
        // This controller is not managed by the Screens rule, so the test tears it down itself.
        screen.pause().stop().destroy();
    }

    @Test
    public void theVideosGoWithThePhotosAndTheSummaryOpensOnce() throws Exception {
        standIn.server.claim("QE1003").status = "QV_WAIT_IMG";
        for (String name : new String[]{"walkaround.mp4", "damage.mp4"}) {
            File file = new File(app.getFilesDir(), name);
            // A few bytes are enough as file content, because only the upload of the video files
            // is checked.
            Files.write(file.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
            VideoItem video = new VideoItem();
            video.setVideoPath(file.getPath());
            video.setTitle(name);
            video.setLastModified(System.currentTimeMillis());
            // The videos go into the run-time video collection, which the review submit sends
            // along with the photos.
            dataService.saveVideo(RunTimeVariableProvider.getVideoCollectionKey(), video);
        }
        ReviewPhotosActivity review = screens.start(ReviewPhotosActivity.class, new Intent(app, ReviewPhotosActivity.class));

        review.findViewById(R.id.review_submit_button).performClick();
        waitForSummary();
        assertEquals(2, standIn.server.claim("QE1003").videos.size());
        // After the summary, the test waits three more seconds of wall-clock time; a second start
        // of the summary would then appear as a non-null next intent.
        long end = System.currentTimeMillis() + 3_000;
        Waiting.until(() -> System.currentTimeMillis() > end);
        assertNull("one summary", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void withoutTheServerTheSubmissionFailsAndCanBeTriedAgain() {
        ReviewPhotosActivity review = screens.start(ReviewPhotosActivity.class, new Intent(app, ReviewPhotosActivity.class));
        // The server is stopped only after the screen has opened, so it is the submit that fails.
        // The button is enabled again, an error dialog shows and no summary is started.
        standIn.server.stop();

        review.findViewById(R.id.review_submit_button).performClick();
        Waiting.until(() -> review.findViewById(R.id.review_submit_button).isEnabled());
        assertTrue(Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                app.getString(R.string.unable_to_complete_request_message)) != null);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The grid of the review section of one photo type. */
    private GridView section(ReviewPhotosActivity review, String title) {
        // The search walks up from the title's text view to the enclosing LinearLayout with the id
        // fragment_review_photos_base_ll, and then takes that section's grid. The title must sit
        // inside such a layout for the loop to end.
        View sectionView = Views.withText(review, title);
        while (!(sectionView instanceof android.widget.LinearLayout && sectionView.getId() == R.id.fragment_review_photos_base_ll)) {
            sectionView = (View) sectionView.getParent();
        }
        return sectionView.findViewById(R.id.review_photo_view);
    }

    @Test
    public void aReviewedPhotoIsRetakenOrAnAddedOneDeleted() {
        ImageCollection photos = dataService.getImageCollection(collection);
        // Front is typed VEHICLE and so goes to the Vehicle section. Rear keeps its type and
        // appears under Additional photos, whose grid also ends with an add cell, which gives the
        // count of 2.
        photos.getImages().get(0).setType(IMAGE_TYPE.VEHICLE);
        dataService.saveImageCollection(collection, photos);
        String frontId = photos.getImages().get(0).getId();
        ReviewPhotosActivity review = screens.start(ReviewPhotosActivity.class, new Intent(app, ReviewPhotosActivity.class));

        GridView vehicle = section(review, "Vehicle");
        vehicle.performItemClick(vehicle.getChildAt(0), 0, 0);
        Intent retake = shadowOf(app).getNextStartedActivity();
        assertEquals(LocalStorageRetakePhotoActivity.class.getName(), retake.getComponent().getClassName());
        assertEquals(frontId, ((CapturedPhotoInfo) retake.getSerializableExtra(LocalStorageRetakePhotoActivity.INTENT_DATA)).getId());

        GridView additional = section(review, "Additional photos");
        assertEquals("the Rear photo and the add cell", 2, additional.getAdapter().getCount());
        additional.performItemClick(additional.getChildAt(0), 0, 0);
        // Delete is chosen from the cell's popup menu and then confirmed in the dialog; afterwards
        // only the Front photo is stored and the grid holds just the add cell.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menu_item_delete_additional_photo, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, dataService.getImageCollection(collection).getImages().size());
        assertEquals(1, additional.getAdapter().getCount());
    }

    @Test
    public void aPhotoFromTheGalleryIsAddedAfterTheClaimsPhotos() throws Exception {
        ImageCollection photos = dataService.getImageCollection(collection);
        for (ImageMetadata photo : photos.getImages()) {
            // With both photos typed VEHICLE, the Additional photos grid holds only the add cell
            // at position 0, whose popup offers the gallery pick.
            photo.setType(IMAGE_TYPE.VEHICLE);
        }
        dataService.saveImageCollection(collection, photos);
        File picture = new File(app.getFilesDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 40x30 PNG in the app's files directory serves as the picked gallery image.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ReviewPhotosActivity review = screens.start(ReviewPhotosActivity.class, new Intent(app, ReviewPhotosActivity.class));

        GridView additional = section(review, "Additional photos");
        additional.performItemClick(additional.getChildAt(0), 0, 0);
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menu_item_pick_additional_photo_from_galery, 0);
        // The picker's result is delivered by hand as RESULT_OK, with the file's Uri as data.
        shadowOf(review).receiveResult(shadowOf(review).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));

        photos = dataService.getImageCollection(collection);
        assertEquals(3, photos.getImages().size());
        assertEquals("Front", photos.getImages().get(0).getName());
        // The picked photo is stored third, with order 3, and Front stays first.
        assertEquals(3, photos.getImages().get(2).getOrder());
    }
}
