package com.belremex.sdk.android.common.config;

import com.belremex.sdk.android.domain.quickvaluation.DRPLocationItem;
import com.belremex.sdk.android.domain.quickvaluation.StateItem;
import com.belremex.sdk.android.rest.RESTErrorResponse;

import java.util.List;

/**
 * Fetches the states and the repair-shop locations of a state that the logged-on user may choose.
 */
public interface DrpLocationsHandler {

    void getStates(OnHandlerCompletion<List<StateItem>, RESTErrorResponse> completion) throws Exception;

    void getDrpLocations(StateItem state, OnHandlerCompletion<List<DRPLocationItem>, RESTErrorResponse> completion) throws Exception;
}
