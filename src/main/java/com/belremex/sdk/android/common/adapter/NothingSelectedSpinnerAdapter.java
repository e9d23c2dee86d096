/*
 * Wraps a SpinnerAdapter and puts one extra row in front of it. Position 0 shows the hint in the
 * given layout when the spinner is closed and an empty view in the drop-down, while position n
 * maps to the wrapped adapter's n - 1. getView, getDropDownView, getItem and getItemId all apply
 * this shift, and data-set observers are handed to the wrapped adapter so its changes reach the
 * spinner.
 */
package com.belremex.sdk.android.common.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

/**
 * Shows a hint in a spinner until something is chosen: position 0 is the hint row, whose item is
 * null; the wrapped adapter's items follow.
 */
public class NothingSelectedSpinnerAdapter implements SpinnerAdapter, ListAdapter {

    private final SpinnerAdapter adapter;
    private final int nothingSelectedLayout;
    private final LayoutInflater inflater;
    private final String hint;

    public NothingSelectedSpinnerAdapter(SpinnerAdapter adapter, int nothingSelectedLayout, Context context, String hint) {
        this.adapter = adapter;
        this.nothingSelectedLayout = nothingSelectedLayout;
        this.inflater = LayoutInflater.from(context);
        this.hint = hint;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            TextView hintRow = (TextView) inflater.inflate(nothingSelectedLayout, parent, false);
            hintRow.setText(hint);
            return hintRow;
        }
        // Example: position 3 asks the wrapped adapter for its item 2. A null convert view is
        // passed because, with a single view type, the recycled view may be the hint row.
        return adapter.getView(position - 1, null, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The hint row takes no room in the drop-down list.
        return position == 0 ? new View(inflater.getContext()) : adapter.getDropDownView(position - 1, null, parent);
    }

    @Override
    public int getCount() {
        // One more than the wrapped count, so an empty wrapped adapter still gives the hint row
        // alone.
        return adapter.getCount() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? null : adapter.getItem(position - 1);
    }

    @Override
    public long getItemId(int position) {
        // -1 marks the hint row, which has no wrapped item.
        return position == 0 ? -1 : adapter.getItemId(position - 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports the same view type, and getView never reuses convertView, so row types
        // cannot mix.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        // Asks the wrapped adapter, so a spinner that shows only the hint row still counts as
        // empty.
        return adapter.isEmpty();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        adapter.unregisterDataSetObserver(observer);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False because the hint row is disabled; isEnabled rejects only position 0, so the hint
        // cannot be picked from the drop-down.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return position != 0;
    }
}
