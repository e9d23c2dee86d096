/*
 * Shows plain ImageItem photos as a grid; every constructor argument goes straight to
 * PhotoGridAdapter, and the one thing this subclass adds is which item type newItem creates.
 */
package com.belremex.qebase.adapter;

import android.content.Context;

import com.belremex.sdk.android.common.legacy.ImageItem;
import com.belremex.sdk.android.services.data.DataService;

import java.util.List;

/**
 * The grid of a review section's photos.
 */
public class ReviewPhotosGridViewAdapter extends PhotoGridAdapter<ImageItem> {

    public ReviewPhotosGridViewAdapter(DataService dataService, Context context, int cellLayout, List<ImageItem> data,
                                       boolean hasAddAdditional) {
        super(dataService, context, cellLayout, data, hasAddAdditional);
    }

    @Override
    protected ImageItem newItem() {
        return new ImageItem();
    }
}
