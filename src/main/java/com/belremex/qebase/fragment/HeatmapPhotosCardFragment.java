/*
 * Shows the estimate's heat maps on one card. newInstance stores the list in the arguments.
 * onCreateView decodes each item's Base64 image into a bitmap and adds it, followed by its label,
 * to the card's content column in list order.
 */
package com.belremex.qebase.fragment;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belremex.qebase.R;
import com.belremex.sdk.android.common.fragment.LogSupportAppCompatFragment;
import com.belremex.sdk.android.services.rest.response.HeatmapImageQE;

import java.util.ArrayList;

/**
 * The heat maps' card: each vehicle view with the damage the estimate found, and its label.
 */
public class HeatmapPhotosCardFragment extends LogSupportAppCompatFragment {

    private static final String ARG_HEATMAPS = "heatmaps";

    public static HeatmapPhotosCardFragment newInstance(ArrayList<HeatmapImageQE> heatmaps) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_HEATMAPS, heatmaps);
        HeatmapPhotosCardFragment fragment = new HeatmapPhotosCardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View card = SummaryCards.inflate(inflater, container, getString(R.string.heatmap_card_title), null);
        @SuppressWarnings("unchecked")
        ArrayList<HeatmapImageQE> heatmaps = (ArrayList<HeatmapImageQE>) getArguments().getSerializable(ARG_HEATMAPS);
        LinearLayout content = card.findViewById(R.id.card_content);
        for (HeatmapImageQE heatmap : heatmaps) {
            byte[] image = Base64.decode(heatmap.getImage(), Base64.DEFAULT);
            ImageView imageView = new ImageView(card.getContext());
            // Keeps the picture's aspect ratio when the view is scaled to the column's width.
            imageView.setAdjustViewBounds(true);
            // Bytes that aren't an image make decodeByteArray return null, which leaves an empty
            // view rather than failing; bad Base64 throws IllegalArgumentException one line
            // earlier.
            imageView.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
            content.addView(imageView);
            SummaryCards.addText(card, heatmap.getLabel());
        }
        return card;
    }
}
