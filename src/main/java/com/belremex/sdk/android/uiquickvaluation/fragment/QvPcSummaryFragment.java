/*
 * Builds a scrollable list of text lines in code for the current claim. It holds a heading with
 * the photo capture type passed through newInstance, one count line per condition collection, and
 * the stored odometer reading. The counts come from QvDataUtil, which reads the shared
 * DataService. The collection keys come from QuickValPhotoCaptureConfigurator, so they follow
 * whichever claim ENV holds when the view is created.
 */
package com.belremex.sdk.android.uiquickvaluation.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.uiquickvaluation.R;
import com.belremex.sdk.android.uiquickvaluation.util.QuickValPhotoCaptureConfigurator;
import com.belremex.sdk.android.uiquickvaluation.util.QvDataUtil;

/**
 * What the inspection being made holds for a photo capture type (the insurance company's): the
 * photos of each condition row and the odometer reading.
 */
public class QvPcSummaryFragment extends Fragment {

    private static final String PC_TYPE = "pcType";

    /**
     * The type travels in the arguments Bundle so that it survives the fragment being recreated.
     */
    public static QvPcSummaryFragment newInstance(String pcType) {
        Bundle args = new Bundle();
        args.putString(PC_TYPE, pcType);
        QvPcSummaryFragment fragment = new QvPcSummaryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout summary = new LinearLayout(getContext());
        summary.setOrientation(LinearLayout.VERTICAL);
        // String.valueOf turns a missing type into the text "null" instead of failing.
        addLine(summary, getString(R.string.qv_pc_summary_type, String.valueOf(getArguments().getString(PC_TYPE))));
        DataService dataService;
        try {
            dataService = DataService.getInstance(getContext());
        } catch (Exception e) {
            // Nothing can be shown without the store, so the failure is rethrown unchecked with
            // its cause attached.
            throw new IllegalStateException("Unable to initialize dataservice", e);
        }
        String[] titles = getResources().getStringArray(R.array.qv_condition_titles);
        // This order must match qv_condition_titles entry by entry. The array needs at least five
        // titles, or the loop throws ArrayIndexOutOfBoundsException.
        String[] keys = {QuickValPhotoCaptureConfigurator.getCondExtKey(getContext()), QuickValPhotoCaptureConfigurator.getCondIntKey(getContext()),
                QuickValPhotoCaptureConfigurator.getCondDrSideKey(getContext()), QuickValPhotoCaptureConfigurator.getCondPassSideKey(getContext()),
                QuickValPhotoCaptureConfigurator.getAdditionalKey(getContext())};
        for (int i = 0; i < keys.length; i++) {
            // A collection that was never created counts as 0.
            addLine(summary, getString(R.string.qv_condition_row, titles[i], QvDataUtil.getCollectionSize(dataService, keys[i])));
        }
        addLine(summary, getString(R.string.qv_pc_summary_odometer, QvDataUtil.getOdometerReading(getContext(), dataService)));
        // A ScrollView holds a single child, which is why the vertical layout is wrapped.
        ScrollView scroll = new ScrollView(getContext());
        scroll.addView(summary);
        return scroll;
    }

    private void addLine(LinearLayout summary, String text) {
        TextView line = new TextView(getContext());
        line.setText(text);
        // Padding values are in pixels, so the spacing varies with screen density.
        line.setPadding(32, 16, 32, 16);
        summary.addView(line);
    }
}
