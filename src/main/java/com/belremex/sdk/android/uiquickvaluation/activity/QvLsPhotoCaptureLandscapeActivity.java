/*
 * Configures the inherited landscape capture so its carousel offers only the photo type of one
 * vehicle side, and stores each photo in that side's collection. init reads the collection key the
 * caller left in RunTimeVariableProvider, maps it to the side's IMAGE_TYPE name and sets omit
 * flags on the QV configuration. savePhoto and retrieveSavedPhoto then write and read that one
 * collection by carousel item id.
 */
package com.belremex.sdk.android.uiquickvaluation.activity;

import android.os.Bundle;

import com.belremex.mobile.sdk.android.qephotocapture.QEPhotoCaptureLandscapeActivity;
import com.belremex.mobile.sdk.android.qephotocapture.utils.QEImageHelper;
import com.belremex.mobile.sdk.android.qephotocapture.utils.QEPhotoCaptureConfigurationFactory;
import com.belremex.sdk.android.common.Utility;
import com.belremex.sdk.android.common.legacy.CarouselItem;
import com.belremex.sdk.android.common.legacy.SavePhotoItem;
import com.belremex.sdk.android.common.provider.RunTimeVariableProvider;
import com.belremex.sdk.android.domain.IMAGE_TYPE;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.uiquickvaluation.R;
import com.belremex.sdk.android.uiquickvaluation.util.QuickValPhotoCaptureConfigurator;

/**
 * The quick valuation's guided capture of one side of the vehicle, the side whose collection
 * RunTimeVariableProvider names: the carousel holds the vehicle photos that show that side
 * (qv_meta_image_types), and each used photo is kept in the side's collection.
 */
public class QvLsPhotoCaptureLandscapeActivity extends QEPhotoCaptureLandscapeActivity {

    /** The quick valuation's capture configuration, kept beside the claim's. */
    private static final String CONFIGURATION_KEY = "QV";

    private DataService dataService;
    private String collectionKey;

    @Override
    protected void init() {
        try {
            dataService = DataService.getInstance(this);
        } catch (Exception e) {
            throw new IllegalStateException("Unable to initialize dataservice", e);
        }
        collectionKey = RunTimeVariableProvider.getImageCollectionKey();
        String[] sideKeys = {QuickValPhotoCaptureConfigurator.getCondExtKey(this), QuickValPhotoCaptureConfigurator.getCondIntKey(this),
                QuickValPhotoCaptureConfigurator.getCondDrSideKey(this), QuickValPhotoCaptureConfigurator.getCondPassSideKey(this)};
        IMAGE_TYPE[] sideTypes = {IMAGE_TYPE.EXTERIOR, IMAGE_TYPE.INTERIOR, IMAGE_TYPE.DRIVER_SIDE, IMAGE_TYPE.PASS_SIDE};
        // The four keys pair by index with the four types. A key that matches none, such as the
        // additional photos' key, leaves side null, and then every carousel entry is omitted.
        String side = null;
        for (int i = 0; i < sideKeys.length; i++) {
            if (sideKeys[i].equals(collectionKey)) {
                side = sideTypes[i].name();
            }
        }
        String[] types = getResources().getStringArray(R.array.qv_meta_image_types);
        // One flag per entry of qv_meta_image_types, true to hide: if the array held EXTERIOR and
        // INTERIOR and the key were the interior one, the flags would be true and false.
        boolean[] omitted = new boolean[types.length];
        for (int i = 0; i < types.length; i++) {
            omitted[i] = !types[i].equals(side);
        }
        // Fetched under the QV key; reconfigure applies the types and flags set just before it.
        QEPhotoCaptureConfigurationFactory configuration = QEPhotoCaptureConfigurationFactory.getInstance(this, false, CONFIGURATION_KEY);
        configuration.setMetaImageTypes(R.array.qv_meta_image_types);
        configuration.setRuntimeOmitFlags(omitted);
        configuration.reconfigure();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (enableAdjusterClaimMenu() && getToolbar() != null) {
            Utility.addAdjusterMenu(this, this, getToolbar(), true);
        }
    }

    /**
     * Whether the toolbar shows the adjuster contact menu.
     */
    protected boolean enableAdjusterClaimMenu() {
        return false;
    }

    @Override
    public void savePhoto(SavePhotoItem item) {
        // The carousel item, looked up by the saved item's id, supplies the metadata, and the
        // collection id is then set to the side's key.
        CarouselItem carouselItem = QEPhotoCaptureConfigurationFactory.getInstance(this).getCarouselItemById(item.getId());
        ImageMetadata metadata = QEImageHelper.carouselPhoto(carouselItem);
        metadata.setCollectionId(collectionKey);
        QEImageHelper.savePhoto(dataService, collectionKey, metadata, item);
    }

    @Override
    public byte[] retrieveSavedPhoto(int position) {
        ImageMetadata stored = QEImageHelper.storedPhoto(dataService, collectionKey, getCarouselItems().get(position).getId());
        // Returns null when no photo is stored for the item at that position.
        return stored == null ? null : dataService.getImageData(stored.getId()).getFullImage();
    }

    @Override
    public void goToNextActivity() {
        // AllConditionsSummaryActivity starts this screen without asking for a result and recounts
        // the collection when it resumes.
        setResult(RESULT_OK);
        finish();
    }
}
