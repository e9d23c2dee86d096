/*
 * Hands the completion to the locations handler registered with SDKConfigurator, which reports the
 * state list or an error through it. Exceptions thrown on the way propagate to the caller.
 */
package com.belremex.sdk.android.uiquickvaluation.interactor;

import com.belremex.sdk.android.common.config.OnHandlerCompletion;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.domain.quickvaluation.StateItem;
import com.belremex.sdk.android.rest.RESTErrorResponse;

import java.util.List;

/**
 * Fetches the states of the user's repair-shop locations.
 */
public class GetStatesInteractor {

    public void getStates(OnHandlerCompletion<List<StateItem>, RESTErrorResponse> completion) throws Exception {
        SDKConfigurator.getDrpLocationsHandler().getStates(completion);
    }
}
