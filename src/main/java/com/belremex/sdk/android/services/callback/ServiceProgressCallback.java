package com.belremex.sdk.android.services.callback;

/**
 * Progress of a request body being sent.
 */
public interface ServiceProgressCallback {

    void onProgress(long soFar, long total);
}
