package com.belremex.sdk.android.common.config;

import com.belremex.sdk.android.domain.VideoItem;

/**
 * Keeps the videos the video screen records in the claim's video collection.
 */
public interface VideoCollectionHandler {

    void saveVideoToCollection(VideoItem video);

    /**
     * Puts the replacement in the collection where the original was.
     */
    void retakeVideo(VideoItem original, VideoItem replacement);
}
