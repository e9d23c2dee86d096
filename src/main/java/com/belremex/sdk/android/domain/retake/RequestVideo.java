package com.belremex.sdk.android.domain.retake;

import java.io.Serializable;

/**
 * The adjuster's request for a walk-around video of the vehicle.
 */
public class RequestVideo implements Serializable {

    private boolean videoRequested;

    public boolean isVideoRequested() {
        return videoRequested;
    }

    public void setVideoRequested(boolean videoRequested) {
        this.videoRequested = videoRequested;
    }
}
