/*
 * Runs ImageUploadManagerService against the server of the StandIn rule, then checks what it
 * received and what the stored photos and videos record. Each test logs on to claim QE1001 and
 * saves media under a fresh collection key. The test then polls the Report callbacks until the
 * pass ends in success or failure. The session and claim tests check that a failed pass leaves
 * photos unmarked.
 */
package com.belremex.sdk.android.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belremex.sdk.android.auth.CCCAPIAuthClientService;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.domain.VideoItem;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.standin.ClaimsServer;
import com.belremex.testsupport.Claims;
import com.belremex.testsupport.StandIn;
import com.belremex.testsupport.Waiting;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ImageUploadManagerServiceTest {

    @Rule
    public final StandIn standIn = new StandIn();
    private Application app;
    private DataService dataService;
    private String key;

    /** What an upload pass reported. */
    static class Report implements OnUploadPendingImagesCallback, OnUploadPendingVideosCallback {
        /**
         * Holds the count still pending after each photo that succeeds.
         */
        final List<Integer> pendingAfterEach = new ArrayList<>();
        /**
         * Holds the last failure message from either callback. A non-null value ends the polls in
         * the failure tests.
         */
        String failure;
        Boolean allUploaded;
        /**
         * Becomes true only when a video success reports zero still pending.
         */
        boolean videoDone;

        @Override
        public void onSuccess(ImageMetadata image, int pending) {
            pendingAfterEach.add(pending);
        }

        @Override
        public void onFailure(ImageMetadata image, String message, int pending) {
            failure = message;
        }

        @Override
        public void onFinish(boolean allUploaded) {
            this.allUploaded = allUploaded;
        }

        @Override
        public void onSuccess(VideoItem video, int pending) {
            videoDone = pending == 0;
        }

        @Override
        public void onFailure(VideoItem video, String message, int pending) {
            failure = message;
        }

        @Override
        public void onProgress(VideoItem video, long soFar, long total) {
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        dataService = DataService.getInstance(app);
        // A random key keeps each test's collection apart from the others.
        key = "quick.estimate.image.collection-" + UUID.randomUUID();
    }

    /**
     * Saves three photos whose last arguments are 3, 1 and 2. The first test expects them on the
     * server as Rear, Side, Front.
     */
    private void saveThreePhotos() {
        Claims.savePhoto(dataService, key, "Front", 1, 3);
        Claims.savePhoto(dataService, key, "Rear", 2, 1);
        Claims.savePhoto(dataService, key, "Side", 3, 2);
    }

    @Test
    public void uploadsPendingPhotosInUploadOrderAndMarksThemUploaded() {
        MCEPClientService service = Claims.logOn(app, "QE1001", "Smith");
        saveThreePhotos();
        Report report = new Report();

        new ImageUploadManagerService(dataService, service).uploadPendingImages(key, "1HGCM82633A004352", report);
        Waiting.until(() -> report.allUploaded != null);

        assertTrue(report.allUploaded);
        List<ClaimsServer.Upload> images = standIn.server.claim("QE1001").images;
        assertEquals(3, images.size());
        assertEquals("Rear", images.get(0).fields.get("imgposition"));
        assertEquals("Side", images.get(1).fields.get("imgposition"));
        assertEquals("Front", images.get(2).fields.get("imgposition"));
        // Only the last photo sent is flagged lastimg "y". The VIN and the content saved for Front
        // arrive with it.
        assertEquals("n", images.get(0).fields.get("lastimg"));
        assertEquals("y", images.get(2).fields.get("lastimg"));
        assertEquals("1HGCM82633A004352", images.get(2).fields.get("vin"));
        assertEquals("jpeg of Front", new String(images.get(2).content));
        for (ImageMetadata stored : dataService.getImageCollection(key).getImages()) {
            assertTrue(stored.isUploaded());
            // Each stored photo records exactly one upload time after a single successful pass.
            assertEquals(1, stored.getUploadTimeStamps().size());
        }
    }

    @Test
    public void uploadsAStoredVideo() throws Exception {
        MCEPClientService service = Claims.logOn(app, "QE1001", "Smith");
        File file = new File(app.getFilesDir(), "claim.mp4");
        // Writes an eight-byte file, which is checked later as the uploaded content length.
        Files.write(file.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        VideoItem video = new VideoItem();
        video.setVideoPath(file.getPath());
        video.setTitle("claim.mp4");
        video.setLastModified(System.currentTimeMillis());
        video.setVideoDuration(12);
        video.setVideoResolution("1920x1080");
        dataService.saveVideo(key, video);
        Report report = new Report();

        new ImageUploadManagerService(dataService, service).uploadPendingVideos(key, report);
        // Polls for either outcome, so a failure ends the wait instead of timing out.
        Waiting.until(() -> report.videoDone || report.failure != null);

        assertNull(report.failure);
        ClaimsServer.Upload uploaded = standIn.server.claim("QE1001").videos.get(0);
        assertEquals("claim.mp4", uploaded.fields.get("name"));
        // The duration of 12 arrives as the text "12".
        assertEquals("12", uploaded.fields.get("duration"));
        assertEquals(8, uploaded.content.length);
        assertTrue(dataService.getVideoCollection(key).getVideos().get(0).isUploaded());
    }

    @Test
    public void withoutASessionNothingIsMarkedUploaded() {
        MCEPClientService service = Claims.logOn(app, "QE1001", "Smith");
        // Replacing the session after logon makes the server answer with AUTH-401.
        CCCAPIAuthClientService.setSSID("expired-session");
        saveThreePhotos();
        Report report = new Report();

        new ImageUploadManagerService(dataService, service).uploadPendingImages(key, report);
        Waiting.until(() -> report.failure != null);

        assertTrue(report.failure, report.failure.contains("AUTH-401"));
        // By the time the failure is seen, onFinish has already reported false, and the server
        // holds no photos.
        assertFalse(report.allUploaded);
        assertTrue(standIn.server.claim("QE1001").images.isEmpty());
        for (ImageMetadata stored : dataService.getImageCollection(key).getImages()) {
            assertFalse(stored.isUploaded());
        }
    }

    @Test
    public void uploadToAClaimTheServerDoesNotKnowFails() {
        MCEPClientService service = Claims.logOn(app, "QE1001", "Smith");
        saveThreePhotos();
        Report report = new Report();

        // Uploading to claim QE9999 gets MCEP-404 from the server, and the first stored photo
        // stays unmarked.
        new ImageUploadManagerService(dataService, service).uploadPendingQEImagesStaff(key, null, "GNS01", "QE9999", report);
        Waiting.until(() -> report.failure != null);

        assertTrue(report.failure, report.failure.contains("MCEP-404"));
        assertFalse(dataService.getImageCollection(key).getImages().get(0).isUploaded());
    }
}
