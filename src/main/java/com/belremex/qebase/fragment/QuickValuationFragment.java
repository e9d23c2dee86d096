/*
 * Lays out one dated photo grid per quick-valuation collection. The host must call
 * setSubmissionTimestampMap before the view is built. onCreateView then takes each collection key,
 * loads its image list from the data service and builds an ImageItem for every image that has a
 * stored thumbnail. It then writes the send date and adds a grid whose height is set from the
 * photo count.
 */
package com.belremex.qebase.fragment;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.belremex.qebase.R;
import com.belremex.qebase.adapter.ReviewPhotosGridViewAdapter;
import com.belremex.sdk.android.common.fragment.LogSupportAppCompatFragment;
import com.belremex.sdk.android.common.legacy.ImageItem;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.domain.ImageThumbnail;
import com.belremex.sdk.android.services.data.DataService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The quick valuation's card: the condition photos of each collection, under the date they were
 * first sent.
 */
public class QuickValuationFragment extends LogSupportAppCompatFragment {

    /**
     * Starts empty, so a view built before the map is set shows only the card title. HashMap has
     * no defined order, so the collections don't appear sorted by date.
     */
    private HashMap<String, Long> submissionTimestampMap = new HashMap<>();

    /**
     * Collection key to the time its photos were first sent.
     */
    public void setSubmissionTimestampMap(HashMap<String, Long> submissionTimestampMap) {
        this.submissionTimestampMap = submissionTimestampMap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View card = SummaryCards.inflate(inflater, container, getString(R.string.summary_qv_photo_title), null);
        DataService dataService;
        try {
            dataService = DataService.getInstance(getContext());
        } catch (Exception e) {
            // No photo can be loaded without the data service, so a start-up failure stops the
            // screen instead of showing an empty card.
            throw new IllegalStateException("Unable to initialize dataservice", e);
        }
        SimpleDateFormat format = new SimpleDateFormat("MMM dd", Locale.US);
        for (Map.Entry<String, Long> collection : submissionTimestampMap.entrySet()) {
            ArrayList<ImageItem> items = new ArrayList<>();
            for (ImageMetadata metadata : dataService.getImageCollection(collection.getKey()).getImages()) {
                ImageThumbnail thumbnail = dataService.getImageThumbnail(metadata.getId());
                // Images with no stored thumbnail are left out of the grid.
                if (thumbnail != null) {
                    ImageItem item = new ImageItem();
                    item.setId(metadata.getId());
                    item.setTitle(metadata.getDescription());
                    item.setImage(BitmapFactory.decodeByteArray(thumbnail.getThumbnail(), 0, thumbnail.getThumbnail().length));
                    items.add(item);
                }
            }
            SummaryCards.addText(card, format.format(new Date(collection.getValue())));
            GridView grid = new GridView(getContext());
            // AUTO_FIT fits as many columns of the cell width as the screen allows.
            grid.setNumColumns(GridView.AUTO_FIT);
            grid.setColumnWidth(getResources().getDimensionPixelSize(R.dimen.review_photo_cell_size));
            // The grid's height counts three photos per row, rounded up: 7 photos give (7 + 2) / 3
            // = 3 cell heights, and 0 photos give a height of 0, which leaves just the date line.
            grid.setAdapter(new ReviewPhotosGridViewAdapter(dataService, getContext(), R.layout.review_photo_image_view_item, items, false));
            ((LinearLayout) card.findViewById(R.id.card_content)).addView(grid,
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            getResources().getDimensionPixelSize(R.dimen.review_photo_cell_size) * ((items.size() + 2) / 3)));
        }
        return card;
    }
}
