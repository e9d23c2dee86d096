package com.belremex.sdk.android.upload;

import com.belremex.sdk.android.domain.VideoItem;

/**
 * Progress of an upload of a collection's pending videos. pending counts the videos still to go.
 */
public interface OnUploadPendingVideosCallback {

    /**
     * One video was uploaded; video is null when nothing was pending.
     */
    void onSuccess(VideoItem video, int pending);

    void onFailure(VideoItem video, String message, int pending);

    void onProgress(VideoItem video, long soFar, long total);
}
