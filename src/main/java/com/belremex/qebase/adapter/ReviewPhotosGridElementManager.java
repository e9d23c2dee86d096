package com.belremex.qebase.adapter;

import com.belremex.sdk.android.common.legacy.ImageItem;

/**
 * Puts a newly added photo into the grid it was added from.
 */
public class ReviewPhotosGridElementManager {

    public static <T extends ImageItem> void register(T item, PhotoGridAdapter<T> adapter) {
        item.setAddNewImage(false);
        adapter.data.add(item);
        adapter.notifyDataSetChanged();
    }

    /**
     * Nothing is held for a grid, so there is nothing to release; a null grid is fine.
     */
    public static void unregister(PhotoGridAdapter<?> adapter) {
    }
}
