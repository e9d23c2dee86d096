package com.belremex.sdk.android.common.config;

import com.belremex.sdk.android.domain.quickvaluation.EquipmentOptions;
import com.belremex.sdk.android.rest.RESTErrorResponse;

/**
 * Fetches the vehicle's equipment options for the quick valuation.
 */
public interface EquipmentOptionsHandler {

    void getOptions(OnHandlerCompletion<EquipmentOptions, RESTErrorResponse> completion) throws Exception;
}
