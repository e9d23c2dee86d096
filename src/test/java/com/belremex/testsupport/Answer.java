package com.belremex.testsupport;

import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.fasterxml.jackson.core.type.TypeReference;

/**
 * The answer of one REST call: its value, or its error body.
 */
public class Answer<T> extends BaseCCCAPIRequestCallback<T> {

    private final TypeReference<T> type;
    public boolean done;
    public T value;
    public RESTErrorResponse error;

    public Answer(TypeReference<T> type) {
        this.type = type;
    }

    @Override
    public TypeReference<T> getSuccessTypeReference() {
        return type;
    }

    @Override
    public void onSuccess(T response) {
        value = response;
        done = true;
    }

    @Override
    public void onFailure(RESTErrorResponse response, int statusCode, Throwable throwable) {
        error = response;
        done = true;
    }

    /** Waits for the answer; its value, null for an error. */
    public T get() {
        Waiting.until(() -> done);
        return value;
    }
}
