/*
 * Exercises the quick valuation's additional photos grid under Robolectric, in landscape, in one
 * long test. A gallery picture is imported, a new photo is taken, the imported one is retaken, a
 * content URI of an unsupported type is rejected, and the taken photo is deleted before submit.
 * After each step the test checks both the grid's cell count and the images DataService holds
 * under the additional key. Helpers click views and drain the main looper, lay out the grid so its
 * cells exist, and drive the retake camera screen. Gallery answers the screen's content queries
 * with a file path.
 */
package com.belremex.sdk.android.uiquickvaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.belremex.qebase.appconfig.AppState;
import com.belremex.qebase.helper.KeyHelper;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.uiquickvaluation.activity.AdditionalPhotosActivity;
import com.belremex.sdk.android.uiquickvaluation.activity.AllConditionsSummaryActivity;
import com.belremex.sdk.android.uiquickvaluation.activity.QvLsRetakePhotoLandscapeActivity;
import com.belremex.sdk.android.uiquickvaluation.util.QuickValPhotoCaptureConfigurator;
import com.belremex.testsupport.Claims;
import com.belremex.testsupport.Screens;
import com.belremex.testsupport.StandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * The quick valuation's additional photos, taken, retaken, imported and deleted through their grid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class QuickValuationPhotosTest {

    @Rule
    public final StandIn standIn = new StandIn();
    @Rule
    public final Screens screens = new Screens();

    private final Application app = RuntimeEnvironment.getApplication();
    private DataService dataService;

    @Before
    public void setUp() throws Exception {
        // Camera and location permissions are granted, and placePhoneAt puts the phone at a fixed
        // position, whose latitude is later found on the taken photo.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Screens.placePhoneAt(app, 59.3293, 18.0686);
        Claims.logOn(app, "QE1001", "Smith");
        // The claim reference and keys are set for the same claim as the log-on before DataService
        // is fetched, and the fetched instance is kept for reading stored images.
        AppState.CLAIM_REF_ID = "QE1001";
        KeyHelper.setupKeys("QE1001", app);
        dataService = DataService.getInstance(app);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs whatever the click posted, so the caller's next assertion
        // sees its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Button row(AllConditionsSummaryActivity conditions, int index) {
        return (Button) ((LinearLayout) conditions.findViewById(R.id.conditions_list)).getChildAt(index);
    }

    /** A gallery that reports the file path of each picture it hands out. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{"/sdcard/Download" + uri.getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private GridView grid(AdditionalPhotosActivity screen) {
        GridView grid = screen.findViewById(R.id.additional_photo_grid);
        // A GridView has no child views until it is measured and laid out; the fixed 800 by 600
        // frame gives getChildAt a view for each visible cell to pass to performItemClick.
        grid.measure(0, 0);
        grid.layout(0, 0, 800, 600);
        return grid;
    }

    /** Taps a cell of the grid and picks an entry of the menu it opens. */
    private void pick(AdditionalPhotosActivity screen, int cell, int menuItem) {
        GridView grid = grid(screen);
        // Clicking a cell opens a popup menu. performIdentifierAction returns false when the item
        // id is not in that menu, so the assertion fails if the menu for that cell lacks the
        // entry.
        grid.performItemClick(grid.getChildAt(cell), cell, cell);
        assertTrue(ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(menuItem, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void takePhoto(Intent capture) {
        assertEquals(QvLsRetakePhotoLandscapeActivity.class.getName(), capture.getComponent().getClassName());
        assertEquals("ADDITIONAL", capture.getStringExtra("fragment_type"));
        ActivityController<QvLsRetakePhotoLandscapeActivity> camera = Robolectric.buildActivity(QvLsRetakePhotoLandscapeActivity.class, capture).setup();
        // A camera opened for a retake carries the image being replaced and needs the retake
        // button before capture; a camera opened for a new photo goes straight to capture.
        if (camera.get().getImageToRetake() != null) {
            click(camera.get(), R.id.button_retake_landscape);
        }
        click(camera.get(), R.id.capture_button);
        click(camera.get(), R.id.button_use_landscape);
        // Using the photo finishes the camera, and the controller is then taken through pause,
        // stop and destroy, so no camera activity is left running into the next step.
        assertTrue(camera.get().isFinishing());
        camera.pause().stop().destroy();
    }

    @Test
    public void additionalPhotosAreTakenRetakenImportedAndDeleted() throws Exception {
        // The additional key names the image collection read back from DataService after each
        // step.
        String key = QuickValPhotoCaptureConfigurator.getAdditionalKey(app);
        AllConditionsSummaryActivity conditions = screens.start(AllConditionsSummaryActivity.class,
                new Intent(app, AllConditionsSummaryActivity.class));
        // Row 4 of the conditions list opens the additional photos screen as a plain start, not a
        // start for result.
        row(conditions, 4).performClick();
        Intent additional = shadowOf(conditions).getNextStartedActivity();
        assertEquals(AdditionalPhotosActivity.class.getName(), additional.getComponent().getClassName());
        ActivityController<AdditionalPhotosActivity> controller = Robolectric.buildActivity(AdditionalPhotosActivity.class, additional).setup();
        AdditionalPhotosActivity screen = controller.get();
        // With no photos stored, the grid shows only the add cell. Each stored photo adds one
        // cell, so the count goes to 2 after the import and 3 after the new photo.
        assertEquals("the add cell", 1, grid(screen).getCount());

        File picture = new File(app.getFilesDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A real 40 by 30 PNG is written so the import has decodable image data to store.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pick(screen, 0, R.id.menu_item_pick_additional_photo_from_galery_qv);
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // The time is taken just before the result is delivered, so lastModified at or after it
        // shows the stored photo is stamped with the import time rather than the file's own time.
        long importedAt = System.currentTimeMillis();
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Pausing and resuming the screen is what the test relies on for the grid to show the
        // newly stored image.
        controller.pause().resume();
        assertEquals(2, grid(screen).getCount());
        ImageMetadata imported = dataService.getImageCollection(key).getImages().get(0);
        assertEquals("Additional Photo 1", imported.getName());
        assertTrue("taken in when imported", imported.getLastModified() >= importedAt);
        // The imported bytes are kept so the retake can be shown to have replaced them.
        byte[] fromGallery = dataService.getImageData(imported.getId()).getFullImage();

        // After the import, cell 1 is the add cell, so taking a photo from it appends a second
        // image.
        pick(screen, 1, R.id.menu_item_take_additional_photo_qv);
        takePhoto(shadowOf(screen).getNextStartedActivity());
        controller.pause().resume();
        List<ImageMetadata> photos = dataService.getImageCollection(key).getImages();
        assertEquals("Additional Photo 2", photos.get(1).getDescription());
        assertEquals("59.3293", photos.get(1).getLatitude());
        assertEquals(3, grid(screen).getCount());

        // Retaking cell 0 replaces the imported image in place: the count stays at 2, the id is
        // unchanged and only the bytes differ.
        pick(screen, 0, R.id.menu_item_retake_additional_photo_qv);
        takePhoto(shadowOf(screen).getNextStartedActivity());
        controller.pause().resume();
        photos = dataService.getImageCollection(key).getImages();
        assertEquals(2, photos.size());
        assertEquals(imported.getId(), photos.get(0).getId());
        assertFalse(Arrays.equals(fromGallery, dataService.getImageData(imported.getId()).getFullImage()));

        // Registering Gallery under the gallery.example authority lets the content URI below
        // resolve to it.
        Robolectric.setupContentProvider(Gallery.class, "gallery.example");
        pick(screen, 2, R.id.menu_item_pick_additional_photo_from_galery_qv);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery.example/scan.gif")));
        // The .gif path is refused with a toast, and the stored count stays at 2.
        assertEquals("Unsupported image type: scan.gif!", ShadowToast.getTextOfLatestToast());
        assertEquals(2, dataService.getImageCollection(key).getImages().size());

        // Cell 1 is the taken photo. Confirming the dialog deletes it, which leaves the imported
        // image first and the grid back at 2 cells.
        pick(screen, 1, R.id.menu_item_delete_additional_photo_qv);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(imported.getId(), dataService.getImageCollection(key).getImages().get(0).getId());
        assertEquals(2, grid(screen).getCount());

        // Submit finishes the screen, and the controller is then torn down.
        click(screen, R.id.submitButton);
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
    }
}
