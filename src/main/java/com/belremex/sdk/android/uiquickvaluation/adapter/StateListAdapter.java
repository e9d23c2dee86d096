package com.belremex.sdk.android.uiquickvaluation.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.belremex.sdk.android.domain.quickvaluation.StateItem;
import com.belremex.sdk.android.uiquickvaluation.view.StateSelectionView;

import java.util.List;

/**
 * The states to choose from, each shown by its name, on the view that chooses them.
 */
public class StateListAdapter extends ArrayAdapter<StateItem> {

    public StateListAdapter(Context context, int resource, List<StateItem> states, StateSelectionView view) {
        super(context, resource, states);
    }
}
