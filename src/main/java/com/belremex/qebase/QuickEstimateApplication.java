package com.belremex.qebase;

import android.app.Activity;
import android.app.Application;

import com.belremex.qebase.helper.LocalStorageVideoCollectionHandler;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.common.config.VideoChatConfigurator;
import com.belremex.sdk.android.common.config.VideoChatHandler;
import com.belremex.sdk.android.common.logging.SDKLoggerFactory;
import com.belremex.sdk.android.services.rest.context.ENV;
import com.belremex.sdk.android.services.rest.context.ENVFactory;
import com.belremex.sdk.android.servicesappraisersearch.AppraiserSearchClientService;
import com.belremex.sdk.android.servicesquickvaluation.QuickValuationClientService;
import com.belremex.sdk.android.servicessurvey.SurveyClientService;
import com.belremex.standin.videochat.VideoChatActivity;

/**
 * Base application of the photo-estimate apps: sets up the environment the app talks to and the
 * handlers the SDK's screens call.
 */
public class QuickEstimateApplication extends Application {

    private boolean highResPhotoCapture = true;

    @Override
    public void onCreate() {
        super.onCreate();
        SDKLoggerFactory.setDefaultAppName(getString(R.string.app_name));
        ENV env = ENVFactory.getInstance(this).getSHARED_ENV();
        SDKConfigurator.setSmartAppraiserSearchHandler(new AppraiserSearchClientService(env));
        SDKConfigurator.setSurveyHandler(new SurveyClientService(env));
        SDKConfigurator.setVideoCollectionHandler(new LocalStorageVideoCollectionHandler(this));
        QuickValuationClientService quickValuation = new QuickValuationClientService(env);
        SDKConfigurator.setEquipmentOptionsHandler(quickValuation);
        SDKConfigurator.setSubmitEquipmentOptionHandler(quickValuation);
        SDKConfigurator.setClaimContactHandler(quickValuation);
        VideoChatConfigurator.setVideoChatHandler(new VideoChatHandler() {
            @Override
            public Activity getVideoChatActivity() {
                return new VideoChatActivity();
            }
        });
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
