/*
 * Contract the host app implements for appraiser search: a smart search, a schedule query and an
 * appointment booking. Each call answers through an OnHandlerCompletion with either a typed result
 * or a RESTErrorResponse.
 */
package com.belremex.sdk.android.common.config;

import com.belremex.sdk.android.domain.advancepackage.MobileAppointment;
import com.belremex.sdk.android.domain.advancepackage.MobileResponse;
import com.belremex.sdk.android.domain.advancepackage.MobileScheduleInput;
import com.belremex.sdk.android.domain.advancepackage.MobileScheuleOutput;
import com.belremex.sdk.android.domain.advancepackage.MobileSmartSearchInput;
import com.belremex.sdk.android.domain.advancepackage.MobileSmartSearchOutput;
import com.belremex.sdk.android.rest.RESTErrorResponse;

/**
 * Finds repair facilities and appraisers, their free time slots, and books appointments.
 */
public interface SmartAppraiserSearchHandler {

    /**
     * Each call may also throw before answering, so callers must handle both paths.
     */
    void smartSearch(MobileSmartSearchInput input, OnHandlerCompletion<MobileSmartSearchOutput, RESTErrorResponse> completion) throws Exception;

    void getSchedule(MobileScheduleInput input, OnHandlerCompletion<MobileScheuleOutput, RESTErrorResponse> completion) throws Exception;

    /**
     * Takes the MobileAppointment to book, the same type that QeDataUtil.saveAppointment stores
     * for the claim.
     */
    void bookAppointment(MobileAppointment appointment, OnHandlerCompletion<MobileResponse, RESTErrorResponse> completion) throws Exception;
}
