package com.belremex.sdk.android.common.config;

import com.belremex.sdk.android.domain.salvor.SalvageAssignment;
import com.belremex.sdk.android.rest.RESTErrorResponse;

import java.util.List;
import java.util.Map;

/**
 * Fetches a salvage yard's inspections and the photo capture type of the insurance companies that
 * ask for them.
 */
public interface SalvorAssignmentsHandler {

    void getSalvageAssignments(Long yardNumber, OnHandlerCompletion<List<SalvageAssignment>, RESTErrorResponse> completion) throws Exception;

    /**
     * Each company's photo capture type, by company code.
     */
    void getSalvorCompanyConfigs(List<String> companyCodes, OnHandlerCompletion<Map<String, String>, RESTErrorResponse> completion) throws Exception;
}
