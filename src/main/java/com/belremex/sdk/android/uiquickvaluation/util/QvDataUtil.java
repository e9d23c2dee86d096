/*
 * Reads and writes quick valuation data for the current claim through DataService. That data
 * covers photo collections by key, their upload counts and next order, comments per collection,
 * the odometer reading and the stored configuration. Collection reads go through one helper that
 * turns a null service, a missing collection or a null image list into null, so each counter
 * returns 0 instead of failing. The configuration key follows ENV's claim id at call time.
 */
package com.belremex.sdk.android.uiquickvaluation.util;

import android.content.Context;

import com.belremex.sdk.android.domain.ImageCollection;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.services.rest.context.ENV;
import com.belremex.sdk.android.services.rest.response.AppConfigResponse;

/**
 * The quick valuation's data in the local store: its photo collections and its configuration.
 */
public class QvDataUtil {

    private static final String QV_CONFIG_PREFIX = "qv.configuration-";
    private static final String COMMENT_PREFIX = "qv.comment-";

    public static int getCollectionSize(DataService dataService, String key) {
        ImageCollection collection = collection(dataService, key);
        // Counts every stored image, whether uploaded or not.
        return collection == null ? 0 : collection.getImages().size();
    }

    public static int getNumSuccessUploadsForCollection(DataService dataService, String key) {
        ImageCollection collection = collection(dataService, key);
        int uploaded = 0;
        if (collection != null) {
            for (ImageMetadata image : collection.getImages()) {
                // Only images marked as uploaded count; for example, 5 images with 3 uploaded give
                // 3.
                if (image.isUploaded()) {
                    uploaded++;
                }
            }
        }
        return uploaded;
    }

    /**
     * The odometer reading typed for the claim or inspection being made, "" when none: a salvage
     * yard's odometer step keeps it per inspection, any other in the store.
     */
    public static String getOdometerReading(Context context, DataService dataService) {
        // In salvage yard mode this reads the per-claim preference that SalvorDataUtil keeps. That
        // preference returns null when nothing was saved, which becomes "".
        if (SalvorDataUtil.salvorPcModeEnabled(context)) {
            Integer reading = SalvorDataUtil.retrieveOdometer(context);
            return reading == null ? "" : reading.toString();
        }
        String key = QuickValPhotoCaptureConfigurator.getOdometerKey(context);
        // exists is checked first, so a claim without a reading yields "" instead of calling find.
        return dataService.getPersistenceService().exists(key) ? dataService.getPersistenceService().find(key, String.class) : "";
    }

    /**
     * The order after the collection's last photo; 0 for an empty or missing collection.
     */
    public static int getNextOrderForCollection(DataService dataService, String key) {
        ImageCollection collection = collection(dataService, key);
        int next = 0;
        if (collection != null) {
            for (ImageMetadata image : collection.getImages()) {
                // Takes the highest order plus one, not the image count, so gaps in the orders do
                // not cause reuse. For example, orders 0, 1 and 4 give 5 even though only three
                // images exist.
                next = Math.max(next, image.getOrder() + 1);
            }
        }
        return next;
    }

    public static void saveCommentForCollection(DataService dataService, String key, String comment) {
        // Each collection key gets its own comment entry under the comment prefix.
        dataService.getPersistenceService().save(COMMENT_PREFIX + key, comment);
    }

    public static String getCommentForCollection(DataService dataService, String key) {
        // Returns null, not "", when no comment was saved, unlike getOdometerReading.
        return dataService.getPersistenceService().exists(COMMENT_PREFIX + key)
                ? dataService.getPersistenceService().find(COMMENT_PREFIX + key, String.class) : null;
    }

    public static AppConfigResponse getQvConfiguration(DataService dataService) {
        String key = configKey();
        return dataService.getPersistenceService().exists(key)
                ? dataService.getPersistenceService().find(key, AppConfigResponse.class) : null;
    }

    public static void saveQvConfiguration(DataService dataService, AppConfigResponse configuration) {
        dataService.getPersistenceService().save(configKey(), configuration);
    }

    public static void deleteQvConfigs(DataService dataService) {
        dataService.getPersistenceService().delete(configKey());
    }

    private static ImageCollection collection(DataService dataService, String key) {
        if (dataService == null || !dataService.imageCollectionExists(key)) {
            return null;
        }
        ImageCollection collection = dataService.getImageCollection(key);
        // A collection with a null image list is treated as missing, so callers can loop over the
        // images without a null check.
        return collection == null || collection.getImages() == null ? null : collection;
    }

    private static String configKey() {
        return QV_CONFIG_PREFIX + ENV.getClaimreferenceid();
    }
}
