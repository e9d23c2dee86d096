package com.belremex.sdk.android.uivideocapture;

/**
 * What a video screen offers to the views it hosts.
 */
public interface iRequestStopVideoPlayback {

    void onRequestToStopPlayback();

    void setResult();
}
