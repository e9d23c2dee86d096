/*
 * Checks DataService's local image store. Each save writes metadata, the full image and a
 * thumbnail under a collection key. Reads come back either by collection or by image id.
 * DataService is obtained as a per-application instance, so each test uses a fresh random
 * collection key. The save helper is the only write path and returns the metadata whose id the
 * asserts compare.
 */
package com.belremex.sdk.android.services.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.belremex.sdk.android.domain.ImageCollection;
import com.belremex.sdk.android.domain.ImageData;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.domain.ImageThumbnail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class DataServiceTest {

    private DataService dataService;
    private String collectionKey;

    @Before
    public void setUp() throws Exception {
        dataService = DataService.getInstance(RuntimeEnvironment.getApplication());
        // The random suffix keeps each test's collection apart from images that other tests saved
        // into the same store.
        collectionKey = "quick.estimate.image.collection-" + UUID.randomUUID();
    }

    /**
     * Saves one image in the test's collection with the given order. A non-null uploadedAt becomes
     * a one-entry upload history; null leaves the history unset. The returned metadata's id after
     * saving is what the tests compare.
     */
    private ImageMetadata save(int order, byte[] jpeg, byte[] thumb, Long uploadedAt) {
        ImageMetadata metadata = new ImageMetadata();
        metadata.setOrder(order);
        metadata.setLastModified(System.currentTimeMillis());
        if (uploadedAt != null) {
            metadata.setUploadTimeStamps(new ArrayList<>(Arrays.asList(uploadedAt)));
        }
        ImageData data = new ImageData();
        data.setFullImage(jpeg);
        ImageThumbnail thumbnail = new ImageThumbnail();
        thumbnail.setThumbnail(thumb);
        dataService.saveImage(collectionKey, metadata, data, thumbnail);
        return metadata;
    }

    @Test
    public void savesImagesAndReadsThemBackWithThumbnails() {
        // Order 2 is saved before order 1, yet the collection lists order 1 first and then order
        // 2, so reads sort by order rather than by save time.
        ImageMetadata second = save(2, new byte[]{2, 2}, new byte[]{20}, null);
        ImageMetadata first = save(1, new byte[]{1, 1}, new byte[]{10}, null);

        ImageCollection collection = dataService.getImageCollection(collectionKey);
        assertEquals(2, collection.getImages().size());
        assertEquals(first.getId(), collection.getImages().get(0).getId());
        assertEquals(second.getId(), collection.getImages().get(1).getId());
        // The full image and the thumbnail are fetched by image id alone, without the collection
        // key.
        assertArrayEquals(new byte[]{1, 1}, dataService.getImageData(first.getId()).getFullImage());
        assertArrayEquals(new byte[]{20}, dataService.getImageThumbnail(second.getId()).getThumbnail());
    }

    @Test
    public void aNewPhotoOfTheSameOrderReplacesTheOldOne() {
        ImageMetadata old = save(1, new byte[]{1}, new byte[]{1}, null);
        // Saving a second, never-uploaded image with an order already taken leaves a single entry:
        // the newer one, which has a different id.
        ImageMetadata replacement = save(1, new byte[]{9}, new byte[]{9}, null);

        ImageCollection collection = dataService.getImageCollection(collectionKey);
        assertEquals(1, collection.getImages().size());
        assertEquals(replacement.getId(), collection.getImages().get(0).getId());
        assertNotEquals(old.getId(), replacement.getId());
    }

    @Test
    public void retakingAnUploadedPhotoKeepsItsIdAndUploadHistory() {
        ImageMetadata uploaded = save(1, new byte[]{1}, new byte[]{1}, 1000L);
        // The retake has no upload history. The stored entry keeps the uploaded image's id and its
        // single timestamp 1000, while the image bytes become the retake's.
        save(1, new byte[]{7}, new byte[]{7}, null);

        ImageMetadata stored = dataService.getImageCollection(collectionKey).getImages().get(0);
        assertEquals(uploaded.getId(), stored.getId());
        assertEquals(Arrays.asList(1000L), stored.getUploadTimeStamps());
        assertArrayEquals(new byte[]{7}, dataService.getImageData(uploaded.getId()).getFullImage());
    }
}
