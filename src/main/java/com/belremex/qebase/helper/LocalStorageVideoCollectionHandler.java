/*
 * Stores recorded videos in the data service under the video collection key currently held by
 * RunTimeVariableProvider, so that key must be set before any save. A retake replaces the entry
 * whose path matches the original and saves the whole collection back.
 */
package com.belremex.qebase.helper;

import android.content.Context;

import com.belremex.sdk.android.common.config.VideoCollectionHandler;
import com.belremex.sdk.android.common.provider.RunTimeVariableProvider;
import com.belremex.sdk.android.domain.VideoCollection;
import com.belremex.sdk.android.domain.VideoItem;
import com.belremex.sdk.android.services.data.DataService;

import java.util.List;

/**
 * Keeps recorded videos in the claim's video collection on the device.
 */
public class LocalStorageVideoCollectionHandler implements VideoCollectionHandler {

    private final Context context;

    public LocalStorageVideoCollectionHandler(Context context) {
        // Keeping the application context means the handler holds no activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * The data service is looked up on each call; a failure is rethrown unchecked.
     */
    private DataService dataService() {
        try {
            return DataService.getInstance(context);
        } catch (Exception e) {
            throw new IllegalStateException("Unable to initialize dataservice", e);
        }
    }

    @Override
    public void saveVideoToCollection(VideoItem video) {
        dataService().saveVideo(RunTimeVariableProvider.getVideoCollectionKey(), video);
    }

    @Override
    public void retakeVideo(VideoItem original, VideoItem replacement) {
        String key = RunTimeVariableProvider.getVideoCollectionKey();
        VideoCollection collection = dataService().getVideoCollection(key);
        // With no stored collection, the replacement is saved as a new entry.
        if (collection == null) {
            saveVideoToCollection(replacement);
            return;
        }
        List<VideoItem> videos = collection.getVideos();
        // Entries are matched by file path; only the first match is replaced, in place, and the
        // whole collection is written back.
        for (int i = 0; i < videos.size(); i++) {
            if (videos.get(i).getVideoPath().equals(original.getVideoPath())) {
                videos.set(i, replacement);
                dataService().saveVideoCollection(key, collection);
                return;
            }
        }
        // When no entry has the original path, the replacement is added like a fresh recording.
        saveVideoToCollection(replacement);
    }
}
