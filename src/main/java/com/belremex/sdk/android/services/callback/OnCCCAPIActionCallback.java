package com.belremex.sdk.android.services.callback;

import com.belremex.sdk.android.rest.RESTErrorResponse;

/**
 * Result of a REST call whose answer the caller does not read.
 */
public interface OnCCCAPIActionCallback {

    void onSuccess();

    void onFailure(RESTErrorResponse response, int statusCode, Throwable throwable);
}
