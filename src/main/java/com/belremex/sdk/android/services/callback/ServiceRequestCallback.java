package com.belremex.sdk.android.services.callback;

import com.fasterxml.jackson.core.type.TypeReference;

/**
 * Result of a REST call whose error body has its own type; onStart comes when the call is sent.
 */
public interface ServiceRequestCallback<S, F> {

    TypeReference<S> getSuccessTypeReference();

    TypeReference<F> getFailureTypeReference();

    void onSuccess(S response);

    void onFailure(F response, int statusCode, Throwable throwable);

    void onStart();
}
