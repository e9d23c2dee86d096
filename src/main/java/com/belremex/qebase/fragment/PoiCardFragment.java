/*
 * Shows where the owner marked the point of impact. The card's title joins the submission date
 * with the card name. A child VehicleDamageAreaInalterableFragment, given the stored impact value,
 * draws the vehicle inside the card's content area.
 */
package com.belremex.qebase.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belremex.qebase.R;
import com.belremex.sdk.android.common.fragment.LogSupportAppCompatFragment;
import com.belremex.sdk.android.common.fragment.VehicleDamageAreaInalterableFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The card of the vehicle's point of impact the owner gave with the photos.
 */
public class PoiCardFragment extends LogSupportAppCompatFragment {

    private static final String ARG_POI = "poi";
    private static final String ARG_SUBMITTED = "submitted";

    public static PoiCardFragment newInstance(Integer poi, long submissionTimestamp) {
        Bundle args = new Bundle();
        // poi must not be null, because it is unboxed to an int here.
        args.putInt(ARG_POI, poi);
        args.putLong(ARG_SUBMITTED, submissionTimestamp);
        PoiCardFragment fragment = new PoiCardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses a fixed US pattern with no year; for example, a submission on the fifth of March
        // gives "Mar 05 | " followed by the card title.
        View card = SummaryCards.inflate(inflater, container,
                new SimpleDateFormat("MMM dd", Locale.US).format(new Date(getArguments().getLong(ARG_SUBMITTED)))
                        + " | " + getString(R.string.poi_card_title), null);
        // The child is added only on first creation. After re-creation the child fragment manager
        // restores the child itself, and adding it again would draw two vehicles.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.card_content, VehicleDamageAreaInalterableFragment.newInstance(getArguments().getInt(ARG_POI)))
                    .commit();
        }
        return card;
    }
}
