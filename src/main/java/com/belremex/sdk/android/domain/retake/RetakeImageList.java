/*
 * Groups the retake photo list with the video request; either may be null, so a caller should
 * check requestVideo before reading its flag.
 */
package com.belremex.sdk.android.domain.retake;

import java.io.Serializable;
import java.util.List;

/**
 * The photos and the video the adjuster asks for.
 */
public class RetakeImageList implements Serializable {

    private List<RetakeImage> retake;
    private RequestVideo requestVideo;

    public List<RetakeImage> getRetake() {
        return retake;
    }

    public void setRetake(List<RetakeImage> retake) {
        this.retake = retake;
    }

    public RequestVideo getRequestVideo() {
        return requestVideo;
    }

    public void setRequestVideo(RequestVideo requestVideo) {
        this.requestVideo = requestVideo;
    }
}
