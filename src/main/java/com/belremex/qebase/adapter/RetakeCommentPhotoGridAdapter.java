/*
 * Fills PhotoGridAdapter with RetakeImageitem entries, so new add-photo items are RetakeImageitem
 * too, and each photo cell also shows the item's retake comments in review_item_comments.
 */
package com.belremex.qebase.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belremex.qebase.R;
import com.belremex.qebase.data.RetakeImageitem;
import com.belremex.sdk.android.services.data.DataService;

import java.util.List;

/**
 * The grid of the photos the adjuster asks for again, each with the adjuster's comments.
 */
public class RetakeCommentPhotoGridAdapter extends PhotoGridAdapter<RetakeImageitem> {

    public RetakeCommentPhotoGridAdapter(DataService dataService, Context context, int cellLayout, List<RetakeImageitem> data,
                                         boolean hasAddAdditional) {
        super(dataService, context, cellLayout, data, hasAddAdditional);
    }

    @Override
    protected RetakeImageitem newItem() {
        return new RetakeImageitem();
    }

    /**
     * getView calls this only for cells that hold a photo, after the base has set that cell's
     * image and title.
     */
    @Override
    protected void bindItem(View cell, RetakeImageitem item) {
        ((TextView) cell.findViewById(R.id.review_item_comments)).setText(item.getRetakeComments());
    }
}
