/*
 * Shows a searchable list of salvage assignments, or an empty-state image and message when there
 * are none. newInstance packs the list and the empty-state text into the fragment arguments.
 * onCreateView reads them back, builds the InspectionsListAdapter that the other methods share,
 * and hooks the search box to the adapter's filter. setSalvageAssignmentList, sortData and refresh
 * all act on that adapter, so they need onCreateView to have run first.
 */
package com.belremex.sdk.android.uiquickvaluation.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belremex.sdk.android.common.fragment.LogSupportAppCompatFragment;
import com.belremex.sdk.android.domain.salvor.SalvageAssignment;
import com.belremex.sdk.android.uiquickvaluation.R;
import com.belremex.sdk.android.uiquickvaluation.adapter.InspectionsListAdapter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class InspectionListFragment extends LogSupportAppCompatFragment {
    public static final String TAG = "InspectionListFragment";

    private static final String KEY_INSPECTION_VIEW_LIST = "INSPECTION_VIEW_LIST";
    private static final String KEY_NO_INSPECTION_MSG = "NO_INSPECTION_MSG";

    private ListView listView;
    private InspectionsListAdapter inspectionsListAdapter;
    private EditText searchView;
    private String noInspectionsMsg;
    private View view;

    /**
     * The list is copied into an ArrayList because putSerializable needs a Serializable value. A
     * null list leaves the key absent, and onCreateView then falls back to an empty list.
     */
    public static InspectionListFragment newInstance(List<SalvageAssignment> list, String noInspectionMsg) {
        Bundle args = new Bundle();
        if(list != null) {
            ArrayList<SalvageAssignment> salvageAssignments = new ArrayList<>(list);
            args.putSerializable(KEY_INSPECTION_VIEW_LIST, salvageAssignments);
        }
        args.putString(KEY_NO_INSPECTION_MSG, noInspectionMsg);
        InspectionListFragment fragment = new InspectionListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_inspection_list, container, false);
        listView = view.findViewById(R.id.listView);


        //Get arguments, and set the list (if there is one)
        noInspectionsMsg = getArguments().getString(KEY_NO_INSPECTION_MSG);
        List<SalvageAssignment> arguList = new ArrayList<>();
        // A missing key keeps the empty list, so the adapter below is always built and later
        // setList, sort and filter calls have something to act on.
        if (getArguments() != null && getArguments().getSerializable(KEY_INSPECTION_VIEW_LIST) != null) {
            arguList = (List<SalvageAssignment>) getArguments().getSerializable(KEY_INSPECTION_VIEW_LIST);
        }

        // Only the first assignment's status decides whether the submitted-deletion warning shows.
        // An empty list shows the empty-state message and hides the search container instead.
        if(arguList == null || arguList.size() < 1){
            TextView text =(TextView) view.findViewById(R.id.no_inspections_text);
            text.setText(noInspectionsMsg);
            toggleNoInspections(true, view);
        }else if (arguList.get(0).getAssgnStatus() == SalvageAssignment.AssgnStatus.SUBMITTED) {
            view.findViewById(R.id.submittedDeletionWarning).setVisibility(View.VISIBLE);
        }

        // The same adapter instance serves filtering, sorting, replacing the list and counting, so
        // it must not be swapped out without updating those paths.
        inspectionsListAdapter = new InspectionsListAdapter(getContext(), arguList);
        listView.setAdapter(inspectionsListAdapter);


        searchView = view.findViewById(R.id.inspectionSearchView);
        searchView.setActivated(true);
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                log.i(TAG, "OnTextChanged called");
                // Filtering runs on every change with the whole current text; typing "ab" filters
                // for "a" and then for "ab". invalidateViews makes the rows already on screen
                // redraw.
                inspectionsListAdapter.filter(s.toString());
                listView.invalidateViews();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return view;
    }

    /**
     * The public no-argument constructor lets the framework re-create the fragment; data reaches
     * it only through the arguments set in newInstance.
     */
    public InspectionListFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void toggleNoInspections(boolean show, View view) {

        // getView() returns null before onCreateView and after the view is destroyed, so nothing
        // is toggled then.
        if (view == null) {
            return;
        }

        if (show) {
            view.findViewById(R.id.list_search_container).setVisibility(View.GONE);
            view.findViewById(R.id.no_inspections_image).setVisibility(View.VISIBLE);
            view.findViewById(R.id.no_inspections_text).setVisibility(View.VISIBLE);

        } else {
            view.findViewById(R.id.list_search_container).setVisibility(View.VISIBLE);
            view.findViewById(R.id.no_inspections_image).setVisibility(View.GONE);
            view.findViewById(R.id.no_inspections_text).setVisibility(View.GONE);
        }
    }

    public int getNumInspections() {

        // Before onCreateView there is no adapter yet, so the count is 0.
        if (inspectionsListAdapter != null) {
            return inspectionsListAdapter.getCount();
        } else {
            return 0;
        }
    }

    public void setSalvageAssignmentList(List<SalvageAssignment> salvageAssignments) {
        // A non-empty list hides the empty state and may show the submitted warning. A null or
        // empty list does not bring the empty state back; it is only passed to setList.
        if(salvageAssignments != null && salvageAssignments.size() > 0) {
            toggleNoInspections(false, getView());

            if (salvageAssignments.get(0).getAssgnStatus() == SalvageAssignment.AssgnStatus.SUBMITTED) {
                view.findViewById(R.id.submittedDeletionWarning).setVisibility(View.VISIBLE);
            }
        }
        inspectionsListAdapter.setList(salvageAssignments);
    }

    /**
     * Sorting is delegated to the adapter. If this is called before onCreateView, the adapter is
     * still null and the call throws NullPointerException.
     */
    public void sortData(Comparator<SalvageAssignment> comparator) {
        Log.i(TAG, "Sorting data for fragment with tag " + this.getTag());
        inspectionsListAdapter.sort(comparator);
    }

    public void refresh() {
        // notifyDataSetChanged tells the ListView that the data changed, and invalidateViews
        // redraws the rows already visible.
        inspectionsListAdapter.notifyDataSetChanged();
        listView.invalidateViews();
    }
}
