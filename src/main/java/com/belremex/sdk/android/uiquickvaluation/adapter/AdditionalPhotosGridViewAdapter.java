/*
 * Fills the inherited photo grid from the quick valuation's additional-photos collection,
 * resolving that collection's key through the context on each call.
 */
package com.belremex.sdk.android.uiquickvaluation.adapter;

import android.content.Context;

import com.belremex.qebase.adapter.PhotoGridAdapter;
import com.belremex.sdk.android.common.legacy.ImageItem;
import com.belremex.sdk.android.domain.ImageCollection;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.uiquickvaluation.util.QuickValPhotoCaptureConfigurator;

import java.util.List;

/**
 * The grid of the quick valuation's additional photos, ending with a cell to add one.
 */
public class AdditionalPhotosGridViewAdapter extends PhotoGridAdapter<ImageItem> {

    /**
     * Kept because collectionKey needs a context each time it resolves the key.
     */
    private final Context context;

    public AdditionalPhotosGridViewAdapter(DataService dataService, Context context, int cellLayout, List<ImageItem> data,
                                           boolean hasAddAdditional) {
        super(dataService, context, cellLayout, data, hasAddAdditional);
        this.context = context;
    }

    @Override
    protected ImageItem newItem() {
        return new ImageItem();
    }

    @Override
    protected String collectionKey() {
        return QuickValPhotoCaptureConfigurator.getAdditionalKey(context);
    }

    /**
     * Takes the grid's photos afresh from the collection, the ones added since included.
     */
    @Override
    public void reload() {
        // Cleared first so a reload never duplicates items; a missing collection leaves data
        // empty.
        data.clear();
        ImageCollection collection = dataService.getImageCollection(collectionKey());
        if (collection != null) {
            for (ImageMetadata image : collection.getImages()) {
                ImageItem item = newItem();
                item.setId(image.getId());
                item.setTitle(image.getDescription());
                item.setOrder(image.getOrder());
                item.setType(image.getType());
                item.setLastModified(image.getLastModified());
                data.add(item);
            }
        }
        // The parent reload runs after data is refilled, so it works on the new items.
        super.reload();
    }
}
