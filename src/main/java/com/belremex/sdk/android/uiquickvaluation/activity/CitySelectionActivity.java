/*
 * Builds a sorted city list without repeats from the serialized locations, shows it as checkboxes
 * through a CityListAdapter, and filters it by the search text. The adapter calls back selectAll
 * and unSelectAll, which record the all-cities flag in the cache service and tick or untick every
 * checkbox. saveSelections stores the chosen cities in the same cache and returns them to the
 * caller.
 */
package com.belremex.sdk.android.uiquickvaluation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belremex.sdk.android.domain.quickvaluation.DRPLocationItem;
import com.belremex.sdk.android.uiquickvaluation.R;
import com.belremex.sdk.android.uiquickvaluation.adapter.CityListAdapter;
import com.belremex.sdk.android.uiquickvaluation.adapter.OnSelectAll;
import com.belremex.sdk.android.uiquickvaluation.util.ShopSelectionCacheService;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Picks the cities of the repair-shop locations (listOfLocations), all at once or some, with a
 * search. The choice goes back as selectedCities and is kept in the msoCache.
 */
public class CitySelectionActivity extends ShopSelectionBaseActivity implements OnSelectAll {

    private CityListAdapter adapter;
    private ShopSelectionCacheService cacheService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.select_city);
        cacheService = new ShopSelectionCacheService(this, getIntent().getStringExtra("msoCache"));

        // The TreeSet both sorts and merges repeats: locations in Austin, Boise and Austin give
        // the rows Austin and Boise.
        TreeSet<String> cities = new TreeSet<>();
        // The listOfLocations extra must be present; without it, iterating the null extra throws a
        // NullPointerException here.
        for (DRPLocationItem location : (List<DRPLocationItem>) getIntent().getSerializableExtra("listOfLocations")) {
            cities.add(location.getCity());
        }
        List<String> listOfCities = new ArrayList<>(cities);
        adapter = new CityListAdapter(this, listOfCities, this);
        // A separate copy of the full list, so the rows can be restored after the filter has
        // narrowed the adapter's rows.
        final List<String> allRows = new ArrayList<>(listOfCities);
        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);

        ((EditText) findViewById(R.id.search_city_input)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty query restores all rows from the copy, and a fresh list is passed each
                // time, so the adapter never holds allRows itself.
                if (s.length() == 0) {
                    adapter.refresh(new ArrayList<>(allRows));
                } else {
                    adapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        findViewById(R.id.save_selection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSelections();
            }
        });
    }

    @Override
    public void saveSelections() {
        // Copied into an ArrayList because putStringArrayListExtra takes that type.
        ArrayList<String> selectedCities = new ArrayList<>(adapter.getSelectedCities());
        cacheService.storeSelectedCities(selectedCities);
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("selectedCities", selectedCities));
        finish();
    }

    @Override
    public void selectAll() {
        cacheService.storeSelectAllFlag(true);
        check(true);
    }

    @Override
    public void unSelectAll() {
        cacheService.storeSelectAllFlag(false);
        check(false);
    }

    /**
     * Applies the same checked state to every checkbox the adapter currently reports.
     */
    private void check(boolean checked) {
        for (CheckBox city : adapter.getCheckBoxes()) {
            city.setChecked(checked);
        }
    }
}
