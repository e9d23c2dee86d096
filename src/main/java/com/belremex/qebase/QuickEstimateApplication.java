package com.belremex.qebase;

import android.app.Application;

import com.belremex.sdk.android.common.logging.SDKLoggerFactory;
import com.belremex.sdk.android.services.rest.context.ENVFactory;

/**
 * Base application of the photo-estimate apps: sets up the environment the app talks to.
 */
public class QuickEstimateApplication extends Application {

    private boolean highResPhotoCapture = true;

    @Override
    public void onCreate() {
        super.onCreate();
        SDKLoggerFactory.setDefaultAppName(getString(R.string.app_name));
        ENVFactory.getInstance(this);
    }

    /**
     * The insurance company whose claims the app serves.
     */
    public void setCompanyCode(String companyCode) {
        ENVFactory.getInstance(this).setCompanyCode(companyCode);
    }

    public boolean isHighResPhotoCapture() {
        return highResPhotoCapture;
    }

    public void setHighResPhotoCapture(boolean highResPhotoCapture) {
        this.highResPhotoCapture = highResPhotoCapture;
    }
}
