/*
 * Shows a searchable, sorted list of shop locations passed in through the launching intent and
 * returns the shops the user picks. onCreate reads the locations and the previously selected
 * cities from the intent extras, builds a sorted list for the adapter, and connects the search
 * field to the adapter's filter. Clearing the search reloads the full sorted list. Saving reads
 * the adapter's selected shops, then either stores them in or clears them from a cache named per
 * user, and finishes with RESULT_OK.
 */
package com.belremex.sdk.android.uiquickvaluation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belremex.sdk.android.domain.quickvaluation.DRPLocationItem;
import com.belremex.sdk.android.domain.quickvaluation.DrpLocationCompare;
import com.belremex.sdk.android.uiquickvaluation.R;
import com.belremex.sdk.android.uiquickvaluation.adapter.OnSelectAll;
import com.belremex.sdk.android.uiquickvaluation.adapter.ShopListAdapter;
import com.belremex.sdk.android.uiquickvaluation.util.SalvorRuntimeVariableProvider;
import com.belremex.sdk.android.uiquickvaluation.util.ShopSelectionCacheService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

public class LocationSelectionActivity extends ShopSelectionBaseActivity implements OnSelectAll {
    private static final String TAG = "LocationSelection";

    /**
     * The location lists read from the intent: listOfLocations feeds the reload after the search
     * is cleared, and copyOfLocations feeds the adapter's first list.
     */
    private List<DRPLocationItem> listOfLocations;
    private List<DRPLocationItem> copyOfLocations;
    private EditText searchInput;
    private ShopListAdapter adapter;
    private Button saveSelection;
    /**
     * Replaced in onCreate by the intent extra, so this empty default is only seen before then.
     */
    private List<String> selectedCities = new ArrayList<>();
    private Toolbar toolbar;
    private List<DRPLocationItem> filteredList;
    private ShopSelectionCacheService cacheService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both extras must be present: getExtras() is used without a check, and matchedResults
        // iterates the location list and queries the city list.
        selectedCities = getIntent().getExtras().getStringArrayList("selectedCities");
        listOfLocations = (List<DRPLocationItem>) getIntent().getExtras().getSerializable("listOfLocations");

        // second, separate copy of the same list
        copyOfLocations = (List<DRPLocationItem>) getIntent().getExtras().getSerializable("listOfLocations");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        title.setText(R.string.activity_title_shop_selection);
        searchInput = (EditText) findViewById(R.id.search_city_input);
        saveSelection = (Button)findViewById(R.id.save_selection);
        // The cache name is the current user id followed by msoCache, so saved selections are kept
        // apart per user id.
        cacheService = new ShopSelectionCacheService(this, SalvorRuntimeVariableProvider.getCurrentUserId(this) + "msoCache");

        RecyclerView recList = (RecyclerView) findViewById(R.id.list);
        filteredList = new ArrayList<>(matchedResults(copyOfLocations, selectedCities));
        adapter = new ShopListAdapter(getApplicationContext(), filteredList,this);
        recList.setAdapter(adapter);
        recList.setLayoutManager(new LinearLayoutManager(this));

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change passes the whole current text to the adapter's Filter.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field skips the filter result and hands the adapter the full sorted
                // list rebuilt from listOfLocations.
                if(s.length() == 0){
                    adapter.refresh(matchedResults(listOfLocations, selectedCities));
                }
            }
        });

        saveSelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSelections();
            }
        });

    }

    /**
     * Returns a new list holding every item of the given list, ordered by DrpLocationCompare; the
     * input list itself is only iterated, not reordered.
     */
    private List<DRPLocationItem> matchedResults(List<DRPLocationItem> listOfLocations, List<String> selectedCities){
        List<DRPLocationItem> drpLocationItems = new ArrayList<>();
        for(ListIterator<DRPLocationItem> iterator = listOfLocations.listIterator(); iterator.hasNext();){
            DRPLocationItem drpLocationItem = iterator.next();

            if(selectedCities.contains(drpLocationItem.getCity())){
                drpLocationItems.add(drpLocationItem);
            } else{
                drpLocationItems.add(drpLocationItem);
            }

        }
        Collections.sort(drpLocationItems, new DrpLocationCompare());
        return drpLocationItems;
    }

    /**
     * Always finishes with RESULT_OK, so callers can tell a saved selection from a cleared one
     * only by whether the selectedShops extra is present.
     */
    @Override
    public void saveSelections(){
        final ArrayList<DRPLocationItem> selectedShops = adapter.getSelectedShops();
        Intent intent = new Intent();

        if(selectedShops != null){

            // A non-empty selection is returned in the intent and also written to the cache.
            if(selectedShops.size() > 0){
                Log.i(TAG, "saveSelections: The size of the list is - " + selectedShops.size());
                intent.putExtra("selectedShops", selectedShops);
                cacheService.storeSelectedShops(selectedShops);
                setResult(RESULT_OK, intent);
                finish();
            } else{

                // An empty selection sends no extra and clears the cache, the same outcome as a
                // null selection below.
                Log.i(TAG, "saveSelections: The size of the list is - " + selectedShops.size());
                //clear the cache,
                cacheService.clearSelectedShops();

                setResult(RESULT_OK, intent);
                finish();
            }

        } else{
            Log.i(TAG, "saveSelections: The size of the list is empty. ");
            cacheService.clearSelectedShops();
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void selectAll() {

    }

    @Override
    public void unSelectAll() {

    }

}
