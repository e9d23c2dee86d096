package com.belremex.qebase.adapter;

import com.belremex.qebase.data.RetakeImageitem;

/**
 * Puts a newly added retake photo into the grid it was added from.
 */
public class RetakeCommentPhotoGridElementManager {

    public static void register(RetakeImageitem item, RetakeCommentPhotoGridAdapter adapter) {
        ReviewPhotosGridElementManager.register(item, adapter);
    }

    public static void unregister(RetakeCommentPhotoGridAdapter adapter) {
        ReviewPhotosGridElementManager.unregister(adapter);
    }
}
