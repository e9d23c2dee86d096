/*
 * Runs the customer's guided capture on the comment-enabled landscape capture screen. Each used
 * photo is stored in the image collection whose key the data service keeps under
 * IMAGE_COLLECTION_POINTER. init picks the vehicle type from the intent's body type and opens the
 * data service. savePhoto and the lookups match carousel items to stored images through the image
 * order field, which holds the item id. Comments are kept in a map by item id and are also written
 * onto the stored image when one exists.
 */
package com.belremex.qebase.activity;

import android.text.TextUtils;

import com.belremex.mobile.sdk.android.qephotocapture.QEPhotoCaptureCommentLandscapeActivity;
import com.belremex.mobile.sdk.android.qephotocapture.utils.QEImageHelper;
import com.belremex.mobile.sdk.android.qephotocapture.utils.QEPhotoCaptureConfigurationFactory;
import com.belremex.qebase.QuickEstimateApplication;
import com.belremex.sdk.android.common.legacy.CarouselItem;
import com.belremex.sdk.android.common.legacy.SavePhotoItem;
import com.belremex.sdk.android.domain.ImageCollection;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.services.data.DataService;

import java.util.HashMap;
import java.util.Map;

/**
 * The customer's guided capture of the claim photos: each used photo goes into the claim's image
 * collection, with the comment the customer gave it; at the end the capture returns RESULT_OK.
 */
public class CustomerPhotoCaptureActivity extends QEPhotoCaptureCommentLandscapeActivity {

    /**
     * init matches this extra against the vehicle type names without regard to case.
     */
    public static final String EXTRA_BODY_TYPE = "put_extra_body_type";
    /** The key under which the claim's image collection key is kept. */
    public static final String IMAGE_COLLECTION_POINTER = "quick.estimate.image.collection";

    /**
     * Comments in this map live only as long as this activity instance; retrieveComment falls back
     * to the stored image.
     */
    private final Map<Integer, String> comments = new HashMap<>();
    private DataService dataService;

    @Override
    protected void init() {
        String bodyType = getIntent().getStringExtra(EXTRA_BODY_TYPE);
        // Defaults to SEDAN when the extra is missing or matches no type. For example, "sedan" in
        // any case picks SEDAN.
        QEPhotoCaptureConfigurationFactory.VEHICLE_TYPE vehicleType = QEPhotoCaptureConfigurationFactory.VEHICLE_TYPE.SEDAN;
        for (QEPhotoCaptureConfigurationFactory.VEHICLE_TYPE type : QEPhotoCaptureConfigurationFactory.VEHICLE_TYPE.values()) {
            if (type.toString().equalsIgnoreCase(bodyType)) {
                vehicleType = type;
            }
        }
        QEPhotoCaptureConfigurationFactory.getInstance(this, true).setVehicleType(vehicleType);
        try {
            dataService = DataService.getInstance(this);
        } catch (Exception e) {
            throw new IllegalStateException("Unable to initialize dataservice", e);
        }
    }

    private String collectionKey() {
        // The key is read on every call, so a changed pointer takes effect at the next save or
        // lookup.
        return dataService.getForType(IMAGE_COLLECTION_POINTER, String.class);
    }

    private int currentItemId() {
        return getCarouselItems().get(getCurrentPosition()).getId();
    }

    @Override
    public void savePhoto(SavePhotoItem item) {
        CarouselItem carouselItem = QEPhotoCaptureConfigurationFactory.getInstance(this).getCarouselItemById(item.getId());
        ImageMetadata metadata = QEImageHelper.carouselPhoto(carouselItem);
        // The comment typed before capture, the retake flag and the application's high-res setting
        // all travel with the photo.
        metadata.setRetakeEnabledFlag(carouselItem.getRetakeEnabledFlag());
        metadata.setComment(comments.get(carouselItem.getId()));
        metadata.setHighRes(((QuickEstimateApplication) getApplication()).isHighResPhotoCapture());
        QEImageHelper.savePhoto(dataService, collectionKey(), metadata, item);
    }

    @Override
    public byte[] retrieveSavedPhoto(int position) {
        ImageMetadata stored = QEImageHelper.storedPhoto(dataService, collectionKey(), getCarouselItems().get(position).getId());
        // The metadata found by item id leads to the image data through the metadata's own id.
        return stored == null ? null : dataService.getImageData(stored.getId()).getFullImage();
    }

    @Override
    public void goToNextActivity() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Keeps the comment for the current photo, also on the photo when it is stored already. An
     * empty comment is not kept.
     */
    @Override
    public void saveComment(String comment) {
        int itemId = currentItemId();
        // An empty or null comment becomes null. It is removed from the map and cleared on any
        // stored image.
        String kept = TextUtils.isEmpty(comment) ? null : comment;
        if (kept == null) {
            comments.remove(itemId);
        } else {
            comments.put(itemId, kept);
        }
        ImageCollection collection = dataService.getImageCollection(collectionKey());
        if (collection != null) {
            for (ImageMetadata image : collection.getImages()) {
                // The whole collection is saved again for each image that matches the item id.
                if (image.getOrder() == itemId) {
                    image.setComment(kept);
                    dataService.saveImageCollection(collectionKey(), collection);
                }
            }
        }
    }

    @Override
    public String retrieveComment() {
        int itemId = currentItemId();
        // Because empty comments are never kept in the map, a hit here is always a comment that
        // was typed. Without a hit, the stored image's comment, or null, is returned.
        if (comments.containsKey(itemId)) {
            return comments.get(itemId);
        }
        ImageMetadata stored = QEImageHelper.storedPhoto(dataService, collectionKey(), itemId);
        return stored == null ? null : stored.getComment();
    }
}
