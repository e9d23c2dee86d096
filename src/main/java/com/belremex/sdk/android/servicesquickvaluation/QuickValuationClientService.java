/*
 * Implements the options, option-submission and claim-contact handlers against one quick-valuation
 * context. Every method calls withAuthHeader, then execute with its body, its URL and a completing
 * callback typed by an anonymous TypeReference. Calls that return nothing are typed Void, so their
 * completion only reports success or an error.
 */
package com.belremex.sdk.android.servicesquickvaluation;

import com.belremex.sdk.android.auth.CCCAPIAuthClientService;
import com.belremex.sdk.android.auth.R;
import com.belremex.sdk.android.common.config.ClaimContactHandler;
import com.belremex.sdk.android.common.config.EquipmentOptionsHandler;
import com.belremex.sdk.android.common.config.OnHandlerCompletion;
import com.belremex.sdk.android.common.config.SubmitEquipmentOptionHandler;
import com.belremex.sdk.android.domain.quickvaluation.EquipmentOptions;
import com.belremex.sdk.android.domain.quickvaluation.OptionSubmitList;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.rest.context.ENV;
import com.belremex.sdk.android.services.rest.response.AppConfigResponse;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Collections;

/**
 * REST client of the owner's quick valuation: the vehicle's equipment options, the options the
 * owner confirmed, the odometer reading and the valuation's configuration.
 */
public class QuickValuationClientService extends CCCAPIAuthClientService
        implements EquipmentOptionsHandler, SubmitEquipmentOptionHandler, ClaimContactHandler {

    /**
     * Each URL is resolved once per instance from the quick-valuation context.
     */
    private final String OPTIONS_URL;
    private final String ODOMETER_URL;
    private final String CONFIG_URL;

    public QuickValuationClientService(ENV env) {
        super(env);
        OPTIONS_URL = env.getURL(R.string.deployed_app_context_quick_valuation, R.string.dc_uri_qv_options);
        ODOMETER_URL = env.getURL(R.string.deployed_app_context_quick_valuation, R.string.dc_uri_qv_odometer);
        CONFIG_URL = env.getURL(R.string.deployed_app_context_quick_valuation, R.string.dc_uri_qv_config);
    }

    @Override
    public void getOptions(OnHandlerCompletion<EquipmentOptions, RESTErrorResponse> completion) throws Exception {
        withAuthHeader();
        // getOptions and submitOptions share OPTIONS_URL. Only the body tells them apart: null
        // here, the option list there.
        execute(null, OPTIONS_URL, completing(new TypeReference<EquipmentOptions>() {}, completion));
    }

    @Override
    public void submitOptions(OptionSubmitList options, OnHandlerCompletion<Void, RESTErrorResponse> completion) throws Exception {
        withAuthHeader();
        execute(options, OPTIONS_URL, completing(new TypeReference<Void>() {}, completion));
    }

    @Override
    public void uploadOdometer(int odometer, OnHandlerCompletion<Void, RESTErrorResponse> completion) throws Exception {
        withAuthHeader();
        // The int is boxed into a one-entry map keyed odometer; for example, 42000 becomes
        // {odometer=42000}.
        execute(Collections.singletonMap("odometer", odometer), ODOMETER_URL, completing(new TypeReference<Void>() {}, completion));
    }

    public void getQuickValuationConfig(OnHandlerCompletion<AppConfigResponse, RESTErrorResponse> completion) throws Exception {
        withAuthHeader();
        // The response reuses AppConfigResponse, the type AppConfigClientService reads, but it
        // comes from this service's own configuration URL.
        execute(null, CONFIG_URL, completing(new TypeReference<AppConfigResponse>() {}, completion));
    }
}
