package com.belremex.sdk.android.services.callback;

/**
 * Base of the request callbacks that the clients' callers write.
 */
public abstract class BaseCCCAPIRequestCallback<T> implements CCCAPIRequestCallback<T> {
}
