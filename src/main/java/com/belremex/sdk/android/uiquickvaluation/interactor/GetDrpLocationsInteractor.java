/*
 * Passes the state and the completion straight to the handler registered with SDKConfigurator. The
 * result or error comes back through the completion, while any exception thrown during the lookup
 * or the call reaches the caller.
 */
package com.belremex.sdk.android.uiquickvaluation.interactor;

import com.belremex.sdk.android.common.config.OnHandlerCompletion;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.domain.quickvaluation.DRPLocationItem;
import com.belremex.sdk.android.domain.quickvaluation.StateItem;
import com.belremex.sdk.android.rest.RESTErrorResponse;

import java.util.List;

/**
 * Fetches the user's repair-shop locations in a state.
 */
public class GetDrpLocationsInteractor {

    public void getDrpLocations(StateItem state, OnHandlerCompletion<List<DRPLocationItem>, RESTErrorResponse> completion) throws Exception {
        SDKConfigurator.getDrpLocationsHandler().getDrpLocations(state, completion);
    }
}
