package com.belremex.qebase.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belremex.mobile.sdk.android.qephotocapture.QERetakePhotoLandscapeActivity;
import com.belremex.sdk.android.common.legacy.CapturedPhotoInfo;
import com.belremex.sdk.android.common.legacy.SavePhotoItem;
import com.belremex.sdk.android.domain.IMAGE_TYPE;
import com.belremex.sdk.android.domain.ImageCollection;
import com.belremex.sdk.android.domain.ImageData;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.domain.ImageThumbnail;
import com.belremex.sdk.android.services.data.DataService;

/**
 * Takes one photo again, the one named by INTENT_DATA, and keeps it under the same id in the
 * claim's image collection; without INTENT_DATA it takes a new additional photo. EXTRA_COLLECTION_KEY
 * names another collection to keep it in.
 */
public class LocalStorageRetakePhotoActivity extends QERetakePhotoLandscapeActivity {

    public static final String INTENT_DATA = "INTENT_DATA";
    public static final String EXTRA_COLLECTION_KEY = "EXTRA_COLLECTION_KEY";

    private DataService dataService;
    private ImageMetadata retaken;

    @Override
    protected void init() {
        try {
            dataService = DataService.getInstance(this);
        } catch (Exception e) {
            throw new IllegalStateException("Unable to initialize dataservice", e);
        }
        CapturedPhotoInfo info = (CapturedPhotoInfo) getIntent().getSerializableExtra(INTENT_DATA);
        ImageCollection collection = dataService.getImageCollection(collectionKey());
        if (info != null && info.getId() != null && collection != null) {
            for (ImageMetadata image : collection.getImages()) {
                if (info.getId().equals(image.getId())) {
                    retaken = image;
                }
            }
        }
    }

    private String collectionKey() {
        if (getIntent().hasExtra(EXTRA_COLLECTION_KEY)) {
            return getIntent().getStringExtra(EXTRA_COLLECTION_KEY);
        }
        return dataService.getForType(CustomerPhotoCaptureActivity.IMAGE_COLLECTION_POINTER, String.class);
    }

    @Override
    public Bitmap getImageToRetake() {
        if (retaken == null) {
            return null;
        }
        byte[] jpeg = dataService.getImageData(retaken.getId()).getFullImage();
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    @Override
    public int getImagePosition() {
        return retaken == null ? -1 : retaken.getOrder();
    }

    @Override
    public void saveImage(SavePhotoItem photo) {
        ImageMetadata metadata = retaken;
        if (metadata == null) {
            metadata = new ImageMetadata();
            metadata.setType(IMAGE_TYPE.ADDITIONAL);
            metadata.setAngle("");
            ImageCollection collection = dataService.getImageCollection(collectionKey());
            int order = 0;
            if (collection != null) {
                for (ImageMetadata image : collection.getImages()) {
                    order = Math.max(order, image.getOrder() + 1);
                }
            }
            metadata.setOrder(order);
            metadata.setName(getString(com.belremex.qebase.R.string.additional_photo_name));
            metadata.setDescription(metadata.getName());
        }
        metadata.setLatitude(String.valueOf(photo.getLatitude()));
        metadata.setLongitude(String.valueOf(photo.getLongitude()));
        metadata.setLastModified(System.currentTimeMillis());
        ImageData data = new ImageData();
        data.setFullImage(photo.getFullSizeImage());
        ImageThumbnail thumbnail = new ImageThumbnail();
        thumbnail.setThumbnail(photo.getThumbnail());
        dataService.saveImage(collectionKey(), metadata, data, thumbnail);
    }
}
