/*
 * Contract the host app implements to fetch inspections for a quick valuation request.
 */
package com.belremex.sdk.android.common.config;

import com.belremex.sdk.android.domain.quickvaluation.QuickValAssignmentRequest;
import com.belremex.sdk.android.domain.salvor.SalvageAssignment;
import com.belremex.sdk.android.rest.RESTErrorResponse;

import java.util.List;

/**
 * Fetches the inspections of the chosen repair-shop locations.
 */
public interface QuickValAssignmentsHandler {

    /**
     * The result arrives through the completion, as a list of SalvageAssignment or a
     * RESTErrorResponse; the call may also throw before answering.
     */
    void getAssignments(QuickValAssignmentRequest request, OnHandlerCompletion<List<SalvageAssignment>, RESTErrorResponse> completion) throws Exception;
}
