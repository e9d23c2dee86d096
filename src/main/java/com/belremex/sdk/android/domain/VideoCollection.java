/*
 * Serializable holder of a claim's video list, stored and returned as the same reference with no
 * copy or null check.
 */
package com.belremex.sdk.android.domain;

import java.io.Serializable;
import java.util.List;

/**
 * The videos of a claim.
 */
public class VideoCollection implements Serializable {

    private List<VideoItem> videos;

    public List<VideoItem> getVideos() {
        return videos;
    }

    public void setVideos(List<VideoItem> videos) {
        this.videos = videos;
    }
}
