package com.belremex.sdk.android.domain.videochat;

import java.io.Serializable;
import java.util.List;

/**
 * The video calls the user had with the adjuster: when each started.
 */
public class VideoCallHistory implements Serializable {

    private List<Long> videoCallList;

    public List<Long> getVideoCallList() {
        return videoCallList;
    }

    public void setVideoCallList(List<Long> videoCallList) {
        this.videoCallList = videoCallList;
    }
}
