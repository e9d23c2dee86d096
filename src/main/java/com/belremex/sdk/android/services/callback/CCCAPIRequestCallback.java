package com.belremex.sdk.android.services.callback;

import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.fasterxml.jackson.core.type.TypeReference;

/**
 * Result of a REST call: the body parsed as the success type, or the error body, the HTTP status
 * and the cause.
 */
public interface CCCAPIRequestCallback<T> {

    TypeReference<T> getSuccessTypeReference();

    void onSuccess(T response);

    void onFailure(RESTErrorResponse response, int statusCode, Throwable throwable);
}
