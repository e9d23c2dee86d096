/*
 * Drives CustomerPhotoCaptureActivity and its help and retake screens through the Screens rule,
 * then checks what ends up in DataService. setUp grants the camera and location permissions and
 * places the phone at fixed coordinates. It also points the activity's image-collection pointer at
 * a fresh random key, so each test starts with no stored collection. After each click the tests
 * idle the main looper, so the activity's posted work runs before the asserts.
 */
package com.belremex.qebase.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.belremex.mobile.sdk.android.qephotocapture.QELandscapeOverlayActivity;
import com.belremex.mobile.sdk.android.qephotocapture.utils.QEImageHelper;
import com.belremex.sdk.android.common.legacy.CapturedPhotoInfo;
import com.belremex.sdk.android.domain.ImageCollection;
import com.belremex.sdk.android.domain.ImageData;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.qephotocapture.R;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.testsupport.Claims;
import com.belremex.testsupport.Screens;
import com.belremex.testsupport.Views;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.UUID;

/**
 * Every test runs with the land resource qualifier, so the activities inflate their landscape
 * resources.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class CustomerPhotoCaptureActivityTest {

    @Rule
    public final Screens screens = new Screens();

    private Application app;
    private DataService dataService;
    private String key;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // The latitude placed here is read back as the string "32.7767" on the stored Front photo.
        Screens.placePhoneAt(app, 32.7767, -96.797);
        dataService = DataService.getInstance(app);
        // A random key keeps collections saved by earlier tests out of view; the activity saves
        // under whatever key this pointer holds, which is why the tests can read the result with
        // key.
        key = "quick.estimate.image.collection-" + UUID.randomUUID();
        dataService.saveForType(CustomerPhotoCaptureActivity.IMAGE_COLLECTION_POINTER, key);
    }

    private CustomerPhotoCaptureActivity start() {
        return screens.start(CustomerPhotoCaptureActivity.class,
                new Intent(app, CustomerPhotoCaptureActivity.class).putExtra("put_extra_body_type", "SUV"));
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Without idling, work the click posts to the main looper would not have run when the next
        // assert checks the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void capturesEveryCarouselPhotoThenReturnsOk() {
        CustomerPhotoCaptureActivity activity = start();
        // A new collection starts at the first of the seven carousel photos.
        assertEquals("1 of 7", text(activity, R.id.number_of_photo));

        click(activity, R.id.capture_button);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.retake_use_container).getVisibility());
        // Retaking right after a capture hides the retake/use bar. The null collection shows that
        // the discarded picture did not even create a stored collection.
        click(activity, R.id.button_retake_landscape);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.retake_use_container).getVisibility());
        assertNull("a retaken picture is not kept", dataService.getImageCollection(key));

        // Each round takes and uses one photo, so the counter moves from "1 of 7" to "7 of 7";
        // only after the seventh does Continue become visible.
        for (int photo = 1; photo <= 7; photo++) {
            assertEquals(photo + " of 7", text(activity, R.id.number_of_photo));
            click(activity, R.id.capture_button);
            click(activity, R.id.button_use_landscape);
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_continue).getVisibility());
        click(activity, R.id.button_continue);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        ImageCollection collection = dataService.getImageCollection(key);
        assertEquals(7, collection.getImages().size());
        // The first stored image is the Front photo, with upload order 1 and the latitude from
        // placePhoneAt. Its full image and thumbnail are looked up separately by the metadata id.
        // Index 3 is the fourth carousel photo, described "Pass. Side".
        ImageMetadata front = collection.getImages().get(0);
        assertEquals("Front", front.getName());
        assertEquals("Front", front.getAngle());
        assertEquals(1, front.getImageUploadOrder());
        assertEquals("32.7767", front.getLatitude());
        assertTrue(dataService.getImageData(front.getId()).getFullImage().length > 0);
        assertTrue(dataService.getImageThumbnail(front.getId()).getThumbnail().length > 0);
        assertEquals("Pass. Side", collection.getImages().get(3).getDescription());
    }

    @Test
    public void aCommentTypedForAPhotoIsKeptWithItButAnEmptyOneIsNot() {
        CustomerPhotoCaptureActivity activity = start();
        click(activity, R.id.capture_button);
        // The comment icon is the first child of additional_icons and is visible once a photo has
        // been captured.
        View commentIcon = ((android.view.ViewGroup) activity.findViewById(R.id.additional_icons)).getChildAt(0);
        assertEquals(View.VISIBLE, commentIcon.getVisibility());

        commentIcon.performClick();
        ((TextView) activity.findViewById(R.id.CommentCap_input)).setText("Dent on the bumper");
        // The counter shows the typed length over the limit: "Dent on the bumper" has 18
        // characters, which gives "18/250".
        assertEquals("18/250", text(activity, R.id.commentCap_counter));
        for (int id : new int[]{R.id.CommentCap_input, R.id.commentCap_counter}) {
            // 4.5:1 is the WCAG AA minimum contrast for normal-size text; both the input and the
            // counter must reach it against white.
            assertTrue("readable on the white box", ColorUtils.calculateContrast(
                    ((TextView) activity.findViewById(id)).getCurrentTextColor(), Color.WHITE) >= 4.5);
        }
        click(activity, R.id.CommentCapOkButton);
        click(activity, R.id.button_use_landscape);

        // The second photo opens the comment box but confirms it empty; it is then stored with a
        // null comment rather than an empty string.
        click(activity, R.id.capture_button);
        commentIcon.performClick();
        click(activity, R.id.CommentCapOkButton);
        click(activity, R.id.button_use_landscape);

        ImageCollection collection = dataService.getImageCollection(key);
        assertEquals("Dent on the bumper", collection.getImages().get(0).getComment());
        assertNull(collection.getImages().get(1).getComment());
    }

    @Test
    public void helpShowsTheCurrentPhotosTitleTextAndImage() {
        CustomerPhotoCaptureActivity activity = start();
        // Robolectric records the help intent without launching it, so the test starts the overlay
        // itself from that intent.
        click(activity, R.id.toolbar_help);

        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(QELandscapeOverlayActivity.class.getName(), help.getComponent().getClassName());
        QELandscapeOverlayActivity overlay = screens.start(QELandscapeOverlayActivity.class, help);
        assertEquals("Front", text(overlay, R.id.titleTextView));
        assertTrue(text(overlay, R.id.overlayDescriptionTextView).startsWith("Stand about 8 feet in front"));
        // getCreatedFromResId proves that the overlay image was loaded from the carousel_front
        // drawable.
        assertEquals(R.drawable.carousel_front,
                shadowOf(((ImageView) overlay.findViewById(R.id.overlayImageView)).getDrawable()).getCreatedFromResId());

        Views.withText(overlay, "Close").performClick();
        assertTrue(overlay.isFinishing());
    }

    @Test
    public void withoutTheCameraPermissionTheCaptureFinishes() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);

        // Only create() runs, with no extras, so the finish happens during onCreate when the
        // camera permission is missing.
        CustomerPhotoCaptureActivity activity = Robolectric.buildActivity(CustomerPhotoCaptureActivity.class).create().get();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void retakingAStoredPhotoKeepsItUnderTheSameId() {
        // An 8x8 red image is stored as the original, so any new capture yields different JPEG
        // bytes and the final compare shows the overwrite.
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ImageMetadata stored = Claims.savePhoto(dataService, key, "Front", 0, 1);
        ImageData original = new ImageData();
        original.setId(stored.getId());
        original.setFullImage(QEImageHelper.compressAsJPEG(red, 80).toByteArray());
        dataService.saveImageData(original);
        CapturedPhotoInfo info = new CapturedPhotoInfo();
        // The info carries only the stored photo's id, and the retake screen works from that id.
        info.setId(stored.getId());

        LocalStorageRetakePhotoActivity retake = screens.start(LocalStorageRetakePhotoActivity.class,
                new Intent(app, LocalStorageRetakePhotoActivity.class).putExtra("INTENT_DATA", info));
        assertEquals("Retake photo", text(retake, R.id.txtHeader));
        click(retake, R.id.button_retake_landscape);
        click(retake, R.id.capture_button);
        click(retake, R.id.button_use_landscape);

        assertTrue(retake.isFinishing());
        ImageCollection collection = dataService.getImageCollection(key);
        assertEquals(1, collection.getImages().size());
        assertEquals(stored.getId(), collection.getImages().get(0).getId());
        // One photo, the same id and different bytes together show that the retake replaced the
        // image in place rather than adding a photo.
        assertFalse(Arrays.equals(original.getFullImage(), dataService.getImageData(stored.getId()).getFullImage()));
    }
}
