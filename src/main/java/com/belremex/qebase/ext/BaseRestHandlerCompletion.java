package com.belremex.qebase.ext;

import com.belremex.sdk.android.rest.RESTErrorResponse;

/**
 * Result of one of the claim's post-estimate calls.
 */
public abstract class BaseRestHandlerCompletion<T> {

    public abstract void onSuccess(T result);

    public abstract void onFailure(RESTErrorResponse error);
}
