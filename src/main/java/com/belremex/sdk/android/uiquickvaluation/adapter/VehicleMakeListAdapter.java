/*
 * Flattens a map from section letters to make names into one list of header rows and make rows,
 * for a ListView with section fast-scrolling and prefix filtering. generateFlatList builds the
 * flat list and both index maps once, in the map's key order. After each filter, indexSections
 * rebuilds them from the rows then shown. A row counts as a header whenever its text is a key of
 * makeMap; this decides its view type, whether it can be clicked and where sections start.
 * getView, getSections and the SectionIndexer methods all read flatList, letters and the two index
 * maps, so these must stay in step.
 */
package com.belremex.sdk.android.uiquickvaluation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.belremex.sdk.android.uiquickvaluation.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Defines a sectioned and filterable list view for make data
 */
public class VehicleMakeListAdapter extends BaseAdapter implements ListAdapter, SectionIndexer, Filterable {


    /**
     * Maps each section letter to its make names; its key order sets the order of sections and
     * rows.
     */
    private Map<String, List<String>> makeMap;
    /**
     * Maps header text to the position of that header row in flatList.
     */
    private Map<String, Integer> sectionIndexMap;
    /**
     * Maps a row position to the index of the section the row belongs to.
     */
    private Map<Integer, Integer> indexSectionMap;

    private List<String> flatList;
    private List<String> unfilteredFlatList;
    private ValueFilter valueFilter;

    private String[] letters;

    private Context context;


    public final static int VIEW_LETTER = 0;
    public final static int VIEW_MAKE = 1;

    public VehicleMakeListAdapter(Context context, Map<String, List<String>> makeMap) {
        this.context = context;
        this.makeMap = makeMap;
        // Taken from the same key set that generateFlatList walks, so letters[k] names section k.
        letters = makeMap.keySet().toArray(new String[makeMap.keySet().size()]);
        sectionIndexMap = new HashMap<>();
        indexSectionMap = new HashMap<>();
        generateFlatList();
    }

    private void generateFlatList() {

        Set<String> keySet = makeMap.keySet();
        flatList = new ArrayList<>();
        int i=0;
        int sectionIndex = 0;
        // Example: {A: [Audi, Acura], B: [BMW]} gives [A, Audi, Acura, B, BMW], with header
        // positions A→0 and B→3, and sections 0, 0, 0, 1, 1 for rows 0 to 4.
        for (String letter : keySet) {
            flatList.add(letter);
            sectionIndexMap.put(letter, i);
            indexSectionMap.put(i++, sectionIndex);
            for (String make : makeMap.get(letter)) {
                flatList.add(make);
                indexSectionMap.put(i++, sectionIndex);
            }
            sectionIndex++;
        }
        // A separate copy, so every filter starts from the full list whatever flatList currently
        // holds.
        unfilteredFlatList = new ArrayList<>(flatList);
    }

    /**
     * Points the sections at the rows shown: the letters are the headers left in flatList, each at
     * its own position, and each row belongs to the header above it.
     */
    private void indexSections() {
        sectionIndexMap.clear();
        indexSectionMap.clear();
        List<String> shownLetters = new ArrayList<>();
        for (int i = 0; i < flatList.size(); i++) {
            if (makeMap.containsKey(flatList.get(i))) {
                sectionIndexMap.put(flatList.get(i), i);
                shownLetters.add(flatList.get(i));
            }
            // A row before any header falls in section 0. Example: after filtering to [B, BMW], B
            // maps to position 0, letters becomes [B], and both rows are in section 0.
            indexSectionMap.put(i, Math.max(shownLetters.size() - 1, 0));
        }
        letters = shownLetters.toArray(new String[0]);
    }

    public static class ViewHolder {
        TextView textView;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows cannot be clicked; only make rows are enabled.
        return getItemViewType(position) == VIEW_MAKE;
    }

    @Override
    public int getCount() {
        return flatList.size();
    }

    @Override
    public Object getItem(int position) {
        return flatList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A make whose text equals a key of makeMap is treated as a header.
        if(makeMap.containsKey(flatList.get(position))) {
            return VIEW_LETTER;
        } else {
           return VIEW_MAKE;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        ViewHolder holder;

        int type = getItemViewType(position);
        if(v == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new ViewHolder();
            switch (type) {
                case VIEW_LETTER:
                    v = inflater.inflate(R.layout.view_make_list_parent, null);
                    holder.textView = (TextView) v.findViewById(R.id.letterView);
                    break;
                case VIEW_MAKE:
                    v = inflater.inflate(R.layout.view_make_list_child, null);
                    holder.textView = (TextView) v.findViewById(R.id.makeText);
                    break;
            }
            if(v != null) {
                v.setTag(holder);
            }
        } else {
            // With two view types, the ListView hands back only a recycled view of the same type,
            // so the holder in its tag fits the layout needed.
            holder = (ViewHolder) v.getTag();
        }
        holder.textView.setText(flatList.get(position));
        return v;
    }

    @Override
    public boolean isEmpty() {
        // Based on the rows shown, so a filter that matches nothing reports the adapter as empty.
        return flatList == null || flatList.isEmpty();
    }

    @Override
    public Object[] getSections() {
        return letters;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // sectionIndex must be below letters.length; after filtering, that length counts only the
        // letters still shown.
        String letter = letters[sectionIndex];
        return sectionIndexMap.get(letter);
    }

    @Override
    public int getSectionForPosition(int pos) {
        // pos must be a position of the list shown, otherwise unboxing the missing value throws.
        return indexSectionMap.get(pos);
    }


    private class ValueFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults results = new FilterResults();
            if(charSequence != null && charSequence.length()>0) {
                List<String> filterList = new ArrayList<>();
                for(int i=0; i<unfilteredFlatList.size(); i++) {

                    // One-character entries, such as the headers, are kept when they start with
                    // the query's first character. Longer entries need the whole query as a
                    // prefix, ignoring case. Example: "bx" keeps the header B but drops BMW, so a
                    // header can remain with no makes under it.
                    if (unfilteredFlatList.get(i).length() == 1 && unfilteredFlatList.get(i).toUpperCase().startsWith(charSequence.subSequence(0, 1).toString().toUpperCase())) {
                        filterList.add(unfilteredFlatList.get(i).substring(0, 1));
                    } else if (unfilteredFlatList.get(i).toUpperCase().startsWith(charSequence.toString().toUpperCase())) {
                        filterList.add(unfilteredFlatList.get(i));
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                // A null or empty query gives back the unfiltered list object itself.
                results.count = unfilteredFlatList.size();
                results.values = unfilteredFlatList;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            flatList = (ArrayList<String>) filterResults.values;
            // The section maps are rebuilt before the list is told to redraw, so getView and the
            // fast scroller read matching indexes.
            indexSections();
            notifyDataSetChanged();
        }
    }

    @Override
    public Filter getFilter() {
        // One filter is made on first use and reused for later calls.
        if(valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }
}
