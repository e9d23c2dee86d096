package com.belremex.sdk.android.domain;

import java.io.Serializable;

/**
 * A recorded claim video.
 */
public class VideoItem implements Serializable {

    private String videoPath;

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }
}
