/*
 * Implements the smart appraiser search handler as three calls: smart search, schedule lookup and
 * appointment booking. Each handler method passes its input, its endpoint and a TypeReference for
 * its result type to the private post helper. That helper runs withAuthHeader and then executePost
 * with a callback built by completing. The three URLs are resolved once, from one deployed context
 * and three URIs.
 */
package com.belremex.sdk.android.servicesappraisersearch;

import com.belremex.sdk.android.auth.CCCAPIAuthClientService;
import com.belremex.sdk.android.auth.R;
import com.belremex.sdk.android.common.config.OnHandlerCompletion;
import com.belremex.sdk.android.common.config.SmartAppraiserSearchHandler;
import com.belremex.sdk.android.domain.advancepackage.MobileAppointment;
import com.belremex.sdk.android.domain.advancepackage.MobileResponse;
import com.belremex.sdk.android.domain.advancepackage.MobileScheduleInput;
import com.belremex.sdk.android.domain.advancepackage.MobileScheuleOutput;
import com.belremex.sdk.android.domain.advancepackage.MobileSmartSearchInput;
import com.belremex.sdk.android.domain.advancepackage.MobileSmartSearchOutput;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.rest.context.ENV;
import com.fasterxml.jackson.core.type.TypeReference;

/**
 * REST client of the appraiser search server: smart search, free time slots and booking, for the
 * logged-on claim.
 */
public class AppraiserSearchClientService extends CCCAPIAuthClientService implements SmartAppraiserSearchHandler {

    private final String SMART_SEARCH_URL;
    private final String SCHEDULE_URL;
    private final String APPOINTMENT_URL;

    public AppraiserSearchClientService(ENV env) {
        super(env);
        SMART_SEARCH_URL = env.getURL(R.string.deployed_app_context_appraiser_search, R.string.dc_uri_smart_search);
        SCHEDULE_URL = env.getURL(R.string.deployed_app_context_appraiser_search, R.string.dc_uri_schedule);
        APPOINTMENT_URL = env.getURL(R.string.deployed_app_context_appraiser_search, R.string.dc_uri_appointment);
    }

    @Override
    public void smartSearch(MobileSmartSearchInput input, OnHandlerCompletion<MobileSmartSearchOutput, RESTErrorResponse> completion) throws Exception {
        // The anonymous TypeReference subclass keeps the generic result type at run time for
        // Jackson. The other two methods follow the same pattern with their own types.
        post(input, SMART_SEARCH_URL, new TypeReference<MobileSmartSearchOutput>() {
        }, completion);
    }

    @Override
    public void getSchedule(MobileScheduleInput input, OnHandlerCompletion<MobileScheuleOutput, RESTErrorResponse> completion) throws Exception {
        post(input, SCHEDULE_URL, new TypeReference<MobileScheuleOutput>() {
        }, completion);
    }

    @Override
    public void bookAppointment(MobileAppointment appointment, OnHandlerCompletion<MobileResponse, RESTErrorResponse> completion) throws Exception {
        post(appointment, APPOINTMENT_URL, new TypeReference<MobileResponse>() {
        }, completion);
    }

    /**
     * withAuthHeader runs before executePost on every call here. completing adapts completion to
     * the result type T, so each caller receives either a typed body or a RESTErrorResponse.
     */
    private <T> void post(Object request, String url, final TypeReference<T> type,
                          final OnHandlerCompletion<T, RESTErrorResponse> completion) throws Exception {
        withAuthHeader();
        executePost(request, url, completing(type, completion));
    }
}
