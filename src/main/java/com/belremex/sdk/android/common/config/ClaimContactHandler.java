package com.belremex.sdk.android.common.config;

import com.belremex.sdk.android.rest.RESTErrorResponse;

/**
 * Sends the claim's details that the quick valuation gathers: the odometer reading.
 */
public interface ClaimContactHandler {

    void uploadOdometer(int odometer, OnHandlerCompletion<Void, RESTErrorResponse> completion) throws Exception;
}
