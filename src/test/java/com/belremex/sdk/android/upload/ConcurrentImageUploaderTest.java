/*
 * Runs ConcurrentImageUploader.uploadAll against the server of the StandIn rule, then checks what
 * the server received and what the stored photos record. Each test logs on to claim QE1001, saves
 * three photos under a fresh collection key and polls until onFinish has reported. finishInto
 * keeps that report in a one-element array, which stays null until then.
 */
package com.belremex.sdk.android.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belremex.sdk.android.domain.ImageMetadata;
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

import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ConcurrentImageUploaderTest {

    @Rule
    public final StandIn standIn = new StandIn();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
    }

    /** Keeps what onFinish reports. */
    private static OnUploadPendingImagesCallback finishInto(Boolean[] finished) {
        return new OnUploadPendingImagesCallback() {
            @Override
            public void onSuccess(ImageMetadata image, int pending) {
            }

            @Override
            public void onFailure(ImageMetadata image, String message, int pending) {
            }

            @Override
            public void onFinish(boolean allUploaded) {
                finished[0] = allUploaded;
            }
        };
    }

    @Test
    public void uploadsAllPendingPhotosAndSendsTheLastInUploadOrderLast() throws Exception {
        MCEPClientService service = Claims.logOn(app, "QE1001", "Smith");
        DataService dataService = DataService.getInstance(app);
        // A random key keeps each test's photo collection apart from the others.
        String key = "quick.estimate.image.collection-" + UUID.randomUUID();
        // Front is saved with 3 as its last argument and is expected to arrive last.
        Claims.savePhoto(dataService, key, "Front", 1, 3);
        Claims.savePhoto(dataService, key, "Rear", 2, 1);
        Claims.savePhoto(dataService, key, "Side", 3, 2);
        Boolean[] finished = {null};

        new ConcurrentImageUploader(dataService, service).uploadAll(key, "1HGCM82633A004352", finishInto(finished));
        Waiting.until(() -> finished[0] != null);

        assertTrue(finished[0]);
        List<ClaimsServer.Upload> images = standIn.server.claim("QE1001").images;
        assertEquals(3, images.size());
        // Front is third on the server and is the only photo flagged lastimg "y".
        assertEquals("Front", images.get(2).fields.get("imgposition"));
        assertEquals("y", images.get(2).fields.get("lastimg"));
        for (ImageMetadata stored : dataService.getImageCollection(key).getImages()) {
            assertTrue(stored.isUploaded());
        }
    }

    @Test
    public void aPhotoThatCannotBeSentHoldsTheLastBackAndKeepsTheOthersSent() throws Exception {
        MCEPClientService service = Claims.logOn(app, "QE1001", "Smith");
        DataService dataService = DataService.getInstance(app);
        String key = "quick.estimate.image.collection-" + UUID.randomUUID();
        // Front's image data is deleted so that it cannot be sent.
        ImageMetadata front = Claims.savePhoto(dataService, key, "Front", 1, 1);
        Claims.savePhoto(dataService, key, "Rear", 2, 2);
        Claims.savePhoto(dataService, key, "Side", 3, 3);
        dataService.getPersistenceService().delete(front.getId() + ".ImageData");
        Boolean[] finished = {null};

        // The VIN is null here.
        new ConcurrentImageUploader(dataService, service).uploadAll(key, null, finishInto(finished));
        Waiting.until(() -> finished[0] != null);

        // The pass reports false. Only Rear reached the server, so Side, the last in upload order,
        // was held back.
        assertFalse(finished[0]);
        assertEquals("Rear", standIn.server.claim("QE1001").images.get(0).fields.get("imgposition"));
        assertEquals(1, standIn.server.claim("QE1001").images.size());
        // Rear, the second photo saved, stays marked as uploaded even though the pass failed.
        assertTrue("kept as sent", dataService.getImageCollection(key).getImages().get(1).isUploaded());
    }
}
