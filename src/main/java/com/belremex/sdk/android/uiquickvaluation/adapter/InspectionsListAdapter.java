/*
 * Backs a list view of salvage assignments with two lists. all holds every assignment in the order
 * it was last given or sorted. shown holds the subset that matches the current search text, and
 * that subset is what the list displays. setList, sort and filter each rebuild shown from all
 * using the saved query and then tell the list to redraw, so a new list or a new order keeps the
 * search in force. A tap on a row is passed to the hosting context, which must implement
 * InspectionListClickListener.
 */
package com.belremex.sdk.android.uiquickvaluation.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belremex.sdk.android.domain.salvor.SalvageAssignment;
import com.belremex.sdk.android.uiquickvaluation.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The rows of a list of inspections: lot number, VIN, company and request date. A search keeps
 * the rows whose lot number, VIN or company holds the text; a tap goes to the screen, which is an
 * InspectionListClickListener.
 */
public class InspectionsListAdapter extends BaseAdapter {

    public interface InspectionListClickListener {
        void onItemClicked(SalvageAssignment salvageAssignment);
    }

    private final Context context;
    /**
     * Every assignment given to setList, in the order sort last left it; rows are never read from
     * here directly.
     */
    private final List<SalvageAssignment> all = new ArrayList<>();
    private final List<SalvageAssignment> shown = new ArrayList<>();
    /**
     * Lower-cased search text, kept so that setList and sort can apply it again; the empty string
     * matches every row.
     */
    private String query = "";

    public InspectionsListAdapter(Context context, List<SalvageAssignment> assignments) {
        this.context = context;
        setList(assignments);
    }

    public void setList(List<SalvageAssignment> assignments) {
        all.clear();
        if (assignments != null) {
            all.addAll(assignments);
        }
        filter(query);
    }

    public void filter(String text) {
        // text must not be null. Matching is a substring test: the query "ab1" keeps a VIN "XAB12"
        // because both sides are lower-cased. The lot number is compared as its plain string form.
        query = text.toLowerCase();
        shown.clear();
        for (SalvageAssignment assignment : all) {
            if (String.valueOf(assignment.getSlvgVndrLotNum()).contains(query)
                    || String.valueOf(assignment.getVin()).toLowerCase().contains(query)
                    || String.valueOf(assignment.getCompanyCode()).toLowerCase().contains(query)) {
                shown.add(assignment);
            }
        }
        notifyDataSetChanged();
    }

    public void sort(Comparator<SalvageAssignment> comparator) {
        Collections.sort(all, comparator);
        filter(query);
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public SalvageAssignment getItem(int position) {
        // Positions index the filtered list, not all, so they shift whenever the search changes.
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list offers one; otherwise it inflates a new row without
        // attaching it, because the list attaches it itself.
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.view_inspection_row, parent, false);
        final SalvageAssignment assignment = shown.get(position);
        ((TextView) row.findViewById(R.id.inspection_lot)).setText(context.getString(R.string.inspection_lot, assignment.getSlvgVndrLotNum()));
        ((TextView) row.findViewById(R.id.inspection_vin)).setText(assignment.getVin());
        ((TextView) row.findViewById(R.id.inspection_company)).setText(context.getString(R.string.inspection_company,
                assignment.getCompanyCode(), DateFormat.getMediumDateFormat(context).format(assignment.getInspectionRequestDate())));
        // The listener is set on every bind so that a recycled row acts on its current assignment.
        // The context must implement InspectionListClickListener, or the tap throws
        // ClassCastException.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InspectionListClickListener) context).onItemClicked(assignment);
            }
        });
        return row;
    }
}
