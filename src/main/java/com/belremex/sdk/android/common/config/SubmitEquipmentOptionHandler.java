/*
 * Contract the host app implements to send an OptionSubmitList.
 */
package com.belremex.sdk.android.common.config;

import com.belremex.sdk.android.domain.quickvaluation.OptionSubmitList;
import com.belremex.sdk.android.rest.RESTErrorResponse;

/**
 * Sends the equipment options the user confirmed.
 */
public interface SubmitEquipmentOptionHandler {

    /**
     * Success carries no value (Void); failure gives a RESTErrorResponse.
     */
    void submitOptions(OptionSubmitList options, OnHandlerCompletion<Void, RESTErrorResponse> completion) throws Exception;
}
