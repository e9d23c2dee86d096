/*
 * Decides in init whether the capture replaces a stored photo or adds a new one. It looks up the
 * id from the INTENT_DATA info in the current collection and keeps the match. The image offered
 * for retake, the position and the metadata passed to saveImage all follow from that match;
 * without one, newPhoto builds the metadata from the info.
 */
package com.belremex.sdk.android.uiquickvaluation.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belremex.mobile.sdk.android.qephotocapture.QERetakePhotoLandscapeActivity;
import com.belremex.mobile.sdk.android.qephotocapture.utils.QEImageHelper;
import com.belremex.sdk.android.common.legacy.CapturedPhotoInfo;
import com.belremex.sdk.android.common.legacy.SavePhotoItem;
import com.belremex.sdk.android.common.provider.RunTimeVariableProvider;
import com.belremex.sdk.android.domain.IMAGE_TYPE;
import com.belremex.sdk.android.domain.ImageCollection;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.services.data.DataService;

/**
 * Takes one photo for the collection that RunTimeVariableProvider names: again, under the same id,
 * for the stored photo that INTENT_DATA names; else a new photo with the order and labels
 * INTENT_DATA gives.
 */
public class QvLsRetakePhotoLandscapeActivity extends QERetakePhotoLandscapeActivity {

    public static final String INTENT_DATA = "INTENT_DATA";

    protected DataService dataService;
    protected CapturedPhotoInfo info;
    private ImageMetadata retaken;

    @Override
    protected void init() {
        try {
            dataService = DataService.getInstance(this);
        } catch (Exception e) {
            throw new IllegalStateException("Unable to initialize dataservice", e);
        }
        info = (CapturedPhotoInfo) getIntent().getSerializableExtra(INTENT_DATA);
        ImageCollection collection = dataService.getImageCollection(collectionKey());
        // A missing info, an info without an id or an absent collection all leave retaken null, so
        // the photo is saved as new.
        if (info != null && info.getId() != null && collection != null) {
            for (ImageMetadata image : collection.getImages()) {
                if (info.getId().equals(image.getId())) {
                    retaken = image;
                }
            }
        }
    }

    /**
     * Read on every call rather than cached, so each use sees the key currently published.
     */
    protected String collectionKey() {
        return RunTimeVariableProvider.getImageCollectionKey();
    }

    /**
     * The metadata of a photo that is not yet stored.
     */
    protected ImageMetadata newPhoto() {
        ImageMetadata metadata = new ImageMetadata();
        metadata.setType(IMAGE_TYPE.QV_ADDITIONAL);
        // newPhoto reads from info, so saving with neither a match nor the INTENT_DATA extra fails
        // here.
        metadata.setOrder(info.getOrder());
        metadata.setName(info.getDescription());
        metadata.setDescription(info.getDescription());
        metadata.setAngle(info.getAngle());
        metadata.setCollectionId(collectionKey());
        return metadata;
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
        // -1 when no stored photo matched.
        return retaken == null ? -1 : retaken.getOrder();
    }

    @Override
    public void saveImage(SavePhotoItem photo) {
        // Reusing the stored metadata keeps its id, so the photo is saved under the id of the one
        // it retakes.
        QEImageHelper.savePhoto(dataService, collectionKey(), retaken != null ? retaken : newPhoto(), photo);
    }
}
