/*
 * Serves two handlers from one salvor context: VIN decoding, and the lookup of states and their
 * repair-shop locations. Each method runs withAuthHeader and then execute with a small body and a
 * callback from completing, typed by an anonymous TypeReference. decode differs by reshaping the
 * result: success and failure both end in a single onDecode call.
 */
package com.belremex.sdk.android.servicesquickvaluation;

import com.belremex.sdk.android.auth.CCCAPIAuthClientService;
import com.belremex.sdk.android.auth.R;
import com.belremex.sdk.android.common.config.DrpLocationsHandler;
import com.belremex.sdk.android.common.config.OnHandlerCompletion;
import com.belremex.sdk.android.common.config.VinDecodeHandler;
import com.belremex.sdk.android.common.helper.MessageAndTitle;
import com.belremex.sdk.android.domain.quickvaluation.DRPLocationItem;
import com.belremex.sdk.android.domain.quickvaluation.StateItem;
import com.belremex.sdk.android.dto.PotentialVehicleMatches;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.rest.context.ENV;
import com.belremex.sdk.android.uiquickvaluation.util.QvMessageHelper;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Collections;
import java.util.List;

/**
 * REST client of the lookups the salvage-yard and repair-shop screens make: the vehicles a VIN may
 * belong to, the states, and the repair-shop locations of a state.
 */
public class QuickValLookupClientService extends CCCAPIAuthClientService implements VinDecodeHandler, DrpLocationsHandler {

    private final String VIN_DECODE_URL;
    private final String STATES_URL;
    private final String LOCATIONS_URL;

    public QuickValLookupClientService(ENV env) {
        super(env);
        VIN_DECODE_URL = env.getURL(R.string.deployed_app_context_salvor, R.string.dc_uri_vin_decode);
        STATES_URL = env.getURL(R.string.deployed_app_context_salvor, R.string.dc_uri_drp_states);
        LOCATIONS_URL = env.getURL(R.string.deployed_app_context_salvor, R.string.dc_uri_drp_locations);
    }

    @Override
    public void decode(String vin, boolean manualEntry, final OnVinDecode onVinDecode, boolean qrCode) throws Exception {
        withAuthHeader();
        // The body is a one-entry map keyed vin, and the result is read as
        // PotentialVehicleMatches.
        execute(Collections.singletonMap("vin", vin), VIN_DECODE_URL, completing(new TypeReference<PotentialVehicleMatches>() {},
                new OnHandlerCompletion<PotentialVehicleMatches, RESTErrorResponse>() {
                    @Override
                    public void onSuccess(PotentialVehicleMatches matches) {
                        onVinDecode.onDecode(matches, null);
                    }

                    @Override
                    public void onFailure(RESTErrorResponse error) {
                        // On failure the caller gets null matches plus a message and title that
                        // QvMessageHelper builds from this service's context and the error. On
                        // success the message is null instead.
                        MessageAndTitle messageAndTitle = QvMessageHelper.getMessageAndTitle(context, error);
                        onVinDecode.onDecode(null, messageAndTitle);
                    }
                }));
    }

    @Override
    public void getStates(OnHandlerCompletion<List<StateItem>, RESTErrorResponse> completion) throws Exception {
        withAuthHeader();
        // The body is null. The TypeReference carries the List<StateItem> element type, which a
        // class literal could not.
        execute(null, STATES_URL, completing(new TypeReference<List<StateItem>>() {}, completion));
    }

    @Override
    public void getDrpLocations(StateItem state, OnHandlerCompletion<List<DRPLocationItem>, RESTErrorResponse> completion) throws Exception {
        withAuthHeader();
        // state must be non-null, because getCode is called on it before the request is made. Only
        // its code is sent, under the key state.
        execute(Collections.singletonMap("state", state.getCode()), LOCATIONS_URL,
                completing(new TypeReference<List<DRPLocationItem>>() {}, completion));
    }
}
