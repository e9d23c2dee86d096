/*
 * Fetches the quick valuation configuration from the server, saves it through QvDataUtil and
 * reports true or false through OnSuccess. The activity is used only to get the data service and
 * the shared environment.
 */
package com.belremex.qebase.qv;

import android.app.Activity;

import com.belremex.sdk.android.common.callback.OnSuccess;
import com.belremex.sdk.android.common.config.OnHandlerCompletion;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.services.rest.context.ENVFactory;
import com.belremex.sdk.android.services.rest.response.AppConfigResponse;
import com.belremex.sdk.android.servicesquickvaluation.QuickValuationClientService;
import com.belremex.sdk.android.uiquickvaluation.util.QvDataUtil;

/**
 * Readies the quick valuation for the claim: fetches its configuration and keeps it.
 */
public class QvController {

    private final Activity activity;

    public QvController(Activity activity) {
        this.activity = activity;
    }

    public void retrieveQuickValConfigs(final OnSuccess onSuccess) {
        try {
            // The data service lookup is inside the try, so its failure is reported as false
            // instead of thrown.
            final DataService dataService = DataService.getInstance(activity);
            new QuickValuationClientService(ENVFactory.getInstance(activity).getSHARED_ENV())
                    .getQuickValuationConfig(new OnHandlerCompletion<AppConfigResponse, RESTErrorResponse>() {
                        @Override
                        public void onSuccess(AppConfigResponse result) {
                            // The configuration is saved before true is reported, so the callback
                            // can read it.
                            QvDataUtil.saveQvConfiguration(dataService, result);
                            onSuccess.success(true);
                        }

                        @Override
                        public void onFailure(RESTErrorResponse failure) {
                            onSuccess.success(false);
                        }
                    });
        } catch (Exception e) {
            // A synchronous exception, from the data service lookup or from starting the request,
            // reports false on the calling thread before this method returns.
            onSuccess.success(false);
        }
    }
}
