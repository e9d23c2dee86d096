package com.belremex.qebase.activity;

import com.belremex.sdk.android.domain.IMAGE_TYPE;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.uiquickvaluation.activity.QvLsRetakePhotoLandscapeActivity;
import com.belremex.sdk.android.uiquickvaluation.util.QvDataUtil;

/**
 * Takes one of the claim's photos again, the one named by INTENT_DATA, and keeps it under the
 * same id in the claim's image collection; without INTENT_DATA it takes a new additional photo.
 */
public class LocalStorageRetakePhotoActivity extends QvLsRetakePhotoLandscapeActivity {

    @Override
    protected String collectionKey() {
        return dataService.getForType(CustomerPhotoCaptureActivity.IMAGE_COLLECTION_POINTER, String.class);
    }

    @Override
    protected ImageMetadata newPhoto() {
        ImageMetadata metadata = new ImageMetadata();
        metadata.setType(IMAGE_TYPE.ADDITIONAL);
        metadata.setAngle("");
        metadata.setOrder(QvDataUtil.getNextOrderForCollection(dataService, collectionKey()));
        metadata.setName(getString(com.belremex.qebase.R.string.additional_photo_name));
        metadata.setDescription(metadata.getName());
        return metadata;
    }
}
