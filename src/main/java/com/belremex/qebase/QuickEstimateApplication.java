package com.belremex.qebase;

import android.app.Activity;
import android.app.Application;

import com.belremex.qebase.helper.LocalStorageVideoCollectionHandler;
import com.belremex.qebase.helper.Utility;
import com.belremex.sdk.android.auth.CCCAPIAuthClientService;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.common.config.VideoChatConfigurator;
import com.belremex.sdk.android.common.config.VideoChatHandler;
import com.belremex.sdk.android.common.logging.SDKLoggerFactory;
import com.belremex.sdk.android.services.rest.context.ENV;
import com.belremex.sdk.android.services.rest.context.ENVFactory;
import com.belremex.sdk.android.servicesappraisersearch.AppraiserSearchClientService;
import com.belremex.sdk.android.servicesquickvaluation.QuickValLookupClientService;
import com.belremex.sdk.android.servicesquickvaluation.QuickValuationClientService;
import com.belremex.sdk.android.servicesquickvaluation.SalvorAssignmentClient;
import com.belremex.sdk.android.servicessurvey.SurveyClientService;
import com.belremex.sdk.android.uiquickvaluation.util.QV_MODE;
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
        final QuickValuationClientService quickValuation = new QuickValuationClientService(env);
        // The owner's quick valuation has its options and odometer from the claim; a salvage yard's
        // or a repair shop's from its inspection.
        final SalvorAssignmentClient salvor = new SalvorAssignmentClient(env);
        SDKConfigurator.setClaimContactHandler((odometer, completion) ->
                (QV_MODE.get(this) == QV_MODE.CONSUMER ? quickValuation : salvor).uploadOdometer(odometer, completion));
        SDKConfigurator.setSalvorAssignmentsHandler(salvor);
        SDKConfigurator.setQuickValAssignmentsHandler(salvor);
        SDKConfigurator.setEquipmentOptionsHandler(completion ->
                (QV_MODE.get(this) == QV_MODE.CONSUMER ? quickValuation : salvor).getOptions(completion));
        SDKConfigurator.setSubmitEquipmentOptionHandler((options, completion) ->
                (QV_MODE.get(this) == QV_MODE.CONSUMER ? quickValuation : salvor).submitOptions(options, completion));
        // SDK screens without a logout of their own log out as the app does: the owner's claim is
        // logged out, a salvage yard's or repair shop's session ends.
        SDKConfigurator.setLogoutHandler(activity -> {
            if (QV_MODE.get(this) == QV_MODE.CONSUMER) {
                Utility.logoutWithConfirmation(activity);
            } else {
                CCCAPIAuthClientService.setSSID(null);
                activity.finishAffinity();
            }
        });
        QuickValLookupClientService lookups = new QuickValLookupClientService(env);
        SDKConfigurator.setVinDecodeHandler(lookups);
        SDKConfigurator.setDrpLocationsHandler(lookups);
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
