package com.belremex.sdk.android.common.config;

/**
 * Result of a call made through one of the handlers that SDKConfigurator hands out.
 */
public interface OnHandlerCompletion<S, F> {

    void onSuccess(S result);

    void onFailure(F failure);
}
