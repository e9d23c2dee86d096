/*
 * Drives a step-by-step selection screen: the user picks a state from a spinner, then cities, then
 * shops, and the save button opens the inspections list with the chosen shops. A presenter loads
 * states and locations and reports back through the StateSelectionView methods. Those callbacks
 * wrap UI work in runOnUiThread, so they may be invoked from a background thread. Selections are
 * kept in a per-user cache service that the enabling helpers and onResume read back, so the cache,
 * not only the in-memory lists, decides which controls are enabled. City and shop choices return
 * from child activities through onActivityResult, told apart by request code.
 */
package com.belremex.sdk.android.uiquickvaluation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belremex.sdk.android.domain.quickvaluation.DRPLocationItem;
import com.belremex.sdk.android.domain.quickvaluation.StateItem;
import com.belremex.sdk.android.uiquickvaluation.R;
import com.belremex.sdk.android.uiquickvaluation.adapter.StateListAdapter;
import com.belremex.sdk.android.uiquickvaluation.interactor.GetDrpLocationsInteractor;
import com.belremex.sdk.android.uiquickvaluation.interactor.GetStatesInteractor;
import com.belremex.sdk.android.uiquickvaluation.presenter.ShopSelectionPresenter;
import com.belremex.sdk.android.uiquickvaluation.util.QvUserHelpDialog;
import com.belremex.sdk.android.uiquickvaluation.util.SalvorRuntimeVariableProvider;
import com.belremex.sdk.android.uiquickvaluation.util.ShopSelectionCacheService;
import com.belremex.sdk.android.uiquickvaluation.view.StateSelectionView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Shop selection activity is responsible for displaying the selection process for the shop.
 */
public class ShopSelectionActivity extends AppCompatActivity implements StateSelectionView {
    private ProgressBar progressBar;
    /**
     * Holds the activity itself so the Runnables below can pass it to Toast and the adapter;
     * inside an anonymous Runnable, plain this would be the Runnable.
     */
    private Context context = this;
    private Spinner stateSpinner;
    private ShopSelectionPresenter presenter;
    private Toolbar toolbar;
    /**
     * Request codes that tell the city result from the shop result in onActivityResult; their only
     * requirement is that the two values differ.
     */
    private static final int CITY_SELECTIONS = 24;
    private static final int SHOP_SELECTIONS = 8;
    /**
     * Locations of the currently selected state, set by onDrpLocationsRetrieved. It stays null
     * until the first load, which keeps the city controls disabled, and becomes empty, not null,
     * after onNoLocationsRetrieved.
     */
    private List<DRPLocationItem> listOfLocations;
    private List<StateItem> listOfStates;
    private String cacheName;
    private ShopSelectionCacheService cacheService;
    private Button saveButton;
    /**
     * Spinner position of the chosen state, first read from the cache in onCreate;
     * NO_LOCATIONS_FLAG (-1) keeps the city container and the save button disabled.
     */
    private int stateSelection;
    /**
     * Set in setListOfStates so that onResume asks the presenter for states only until they have
     * arrived once for this activity instance.
     */
    private boolean statesRetrieved = false;
    /**
     * Null means nothing has been loaded yet, which is distinct from an empty list; selectCity and
     * selectShop choose different branches on that difference.
     */
    private ArrayList<String> mSelectedCities;
    private ArrayList<DRPLocationItem> mSelectedShops;

    private static final String TAG = "ShopSelectionActivity";
    /**
     * Sentinel compared against stateSelection and the cached state to mean that no usable state
     * is chosen.
     */
    private static final int NO_LOCATIONS_FLAG = -1;
    private static final int LOCATIONS_FOUND_FLAG = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_selection);

        stateSpinner = (Spinner) findViewById(R.id.stateSelector);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        progressBar = (ProgressBar) findViewById(R.id.progressSpinner);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The cache name is prefixed with the current user id, so each user's selections are kept
        // apart; the same name is handed to the child activities under the "msoCache" extra.
        cacheName = SalvorRuntimeVariableProvider.getCurrentUserId(this) + "msoCache";
        cacheService = new ShopSelectionCacheService(this, cacheName);
        // Read before the presenter loads states, so setListOfStates can restore the spinner to
        // this position.
        stateSelection = cacheService.retrieveSelectedState();

        saveButton = (Button) findViewById(R.id.save_shop_selection);

        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.activity_title_shop_selection);

        // The presenter receives this activity as its view and calls back into the
        // StateSelectionView methods below.
        presenter = new ShopSelectionPresenter(this, new GetStatesInteractor(), new GetDrpLocationsInteractor());

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The button may be enabled from the cache before the state's locations load, and
                // so before the shops are read into memory.
                if (mSelectedShops == null) {
                    mSelectedShops = cacheService.retrieveSelectedShops();
                }
                // With no shops in memory or in the cache, the click does nothing.
                if (mSelectedShops.size() > 0) {

                    Intent intent = new Intent(ShopSelectionActivity.this, AllInspectionsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // A failure to store is only logged; navigation still goes ahead with the
                    // in-memory list.
                    try {
                        cacheService.storeSelectedLocationsJSON(mSelectedShops);
                    } catch (Exception ex){
                        Log.e(TAG, "onCreate: ",ex );
                    }



                    // The ArrayList travels as a Serializable extra, so DRPLocationItem must be
                    // serializable.
                    intent.putExtra("listOfSelectedShops", mSelectedShops);
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Records the spinner position in this activity's own launch intent.
        getIntent().putExtra("stateSelection", stateSpinner.getSelectedItemPosition());
    }


    @Override
    protected void onResume() {
        super.onResume();

        // The order matters: the city check may load mSelectedCities from the cache, which the
        // shop check then tests, while the save button reads the cache directly.
        isCityContainerDisabled();
        isShopContainerDisabled();
        isSaveBtnDisabled();

        if (!statesRetrieved)
            presenter.onResume();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result other than RESULT_OK keeps the previous shop list, but the label is refreshed
        // either way. For example, a result holding 3 shops gives "3 Selected", and an empty or
        // null list gives "Select Shop".
        if (requestCode == SHOP_SELECTIONS) {
            if (resultCode == RESULT_OK) {

                if (data != null) {
                    mSelectedShops = (ArrayList<DRPLocationItem>) data.getSerializableExtra("selectedShops");
                }

            }
            TextView tv = (TextView) findViewById(R.id.editLocations);

            if (mSelectedShops != null && mSelectedShops.size() > 0) {
                tv.setText(String.valueOf(mSelectedShops.size()) + " Selected");
            } else {
                tv.setText("Select Shop");
            }
        } else if (requestCode == CITY_SELECTIONS) {

            // Same handling as the shop case, applied to the city list and its label.
            if (resultCode == RESULT_OK) {

                if (data != null) {
                    mSelectedCities = data.getStringArrayListExtra("selectedCities");
                }

            }

            TextView tv = (TextView) findViewById(R.id.editCity);

            if (mSelectedCities != null && mSelectedCities.size() > 0) {
                tv.setText(String.valueOf(mSelectedCities.size()) + " Selected");
            } else {
                tv.setText("Select City");
            }

        }
    }

    /**
     * Opens city selection with the current state's locations. Tapping editCity with no city list
     * requires at least one location. Tapping editCity with an empty city list also requires
     * locations. The separate edit_editCity control reopens the picker whenever a city list
     * exists, even an empty one, as long as locations have been loaded. With an existing non-empty
     * list, tapping editCity does nothing.
     */
    public void selectCity(View view) {

        if (view.getId() == R.id.editCity && mSelectedCities == null) {

            if (listOfLocations != null && listOfLocations.size() > 0) {
                Intent intent = new Intent(this, CitySelectionActivity.class);
                intent.putExtra("listOfLocations", (Serializable) listOfLocations);
                intent.putExtra("msoCache", cacheName);
                startActivityForResult(intent, CITY_SELECTIONS);
            }

        } else if (view.getId() == R.id.editCity && mSelectedCities != null && mSelectedCities.size() == 0 && listOfLocations != null && listOfLocations.size() > 0) {
            Intent intent = new Intent(this, CitySelectionActivity.class);
            intent.putExtra("listOfLocations", (Serializable) listOfLocations);
            intent.putExtra("msoCache", cacheName);
            startActivityForResult(intent, CITY_SELECTIONS);
        } if (view.getId() == R.id.edit_editCity && mSelectedCities != null && listOfLocations != null) {
            Intent intent = new Intent(this, CitySelectionActivity.class);
            intent.putExtra("listOfLocations", (Serializable) listOfLocations);
            intent.putExtra("msoCache", cacheName);
            startActivityForResult(intent, CITY_SELECTIONS);
        }


    }

    /**
     * Opens shop selection with only the locations whose city is among the selected cities. Cities
     * are compared case-insensitively, so a selected "Austin" matches a location whose city is
     * "AUSTIN". Each branch iterates mSelectedCities, which is only non-empty once the shop
     * controls have been enabled by isShopContainerDisabled.
     */
    public void selectShop(View view) {

        List<String> lowerCaseCityList;

        if (view.getId() == R.id.editLocations && mSelectedShops == null && listOfLocations != null) {

            Intent intent = new Intent(this, LocationSelectionActivity.class);

            List<DRPLocationItem> inspectionsByCity = new ArrayList<>();
            lowerCaseCityList = new ArrayList<>();

            // The selected cities are lowercased once. Each location's city is then lowercased and
            // looked up with a linear contains, so the cost grows with locations times cities.
            Iterator<DRPLocationItem> drlListI = listOfLocations.listIterator();

            for (String city : mSelectedCities) {
                lowerCaseCityList.add(city.toLowerCase());
            }

            while (drlListI.hasNext()) {
                DRPLocationItem drpLoc = drlListI.next();
                String curCity = drpLoc.getCity().toLowerCase();


                if (lowerCaseCityList.contains(curCity)) {
                    inspectionsByCity.add(drpLoc);
                }
            }

            // The child receives only the filtered subset together with the city list, so it never
            // sees shops from unselected cities.
            intent.putExtra("listOfLocations", (Serializable) inspectionsByCity);
            intent.putExtra("msoCache", cacheName);
            intent.putStringArrayListExtra("selectedCities", mSelectedCities);
            startActivityForResult(intent, SHOP_SELECTIONS);

        } else if (view.getId() == R.id.editLocations) {
            if (mSelectedShops != null && mSelectedShops.size() == 0 && listOfLocations != null) {
                Intent intent = new Intent(this, LocationSelectionActivity.class);

                List<DRPLocationItem> inspectionsByCity = new ArrayList<>();
                lowerCaseCityList = new ArrayList<>();

                Iterator<DRPLocationItem> drlListI = listOfLocations.listIterator();

                for (String city : mSelectedCities) {
                    lowerCaseCityList.add(city.toLowerCase());
                }

                while (drlListI.hasNext()) {
                    DRPLocationItem drpLoc = drlListI.next();
                    String curCity = drpLoc.getCity().toLowerCase();


                    if (lowerCaseCityList.contains(curCity)) {
                        inspectionsByCity.add(drpLoc);
                    }
                }

                intent.putExtra("listOfLocations", (Serializable) inspectionsByCity);
                intent.putExtra("msoCache", cacheName);
                intent.putStringArrayListExtra("selectedCities", mSelectedCities);
                startActivityForResult(intent, SHOP_SELECTIONS);
            }
        } if (view.getId() == R.id.edit_editLocations && mSelectedShops != null && listOfLocations != null) {
            Intent intent = new Intent(this, LocationSelectionActivity.class);

            List<DRPLocationItem> inspectionsByCity = new ArrayList<>();
            lowerCaseCityList = new ArrayList<>();

            Iterator<DRPLocationItem> drlListI = listOfLocations.listIterator();

            for (String city : mSelectedCities) {
                lowerCaseCityList.add(city.toLowerCase());
            }

            while (drlListI.hasNext()) {
                DRPLocationItem drpLoc = drlListI.next();
                String curCity = drpLoc.getCity().toLowerCase();


                if (lowerCaseCityList.contains(curCity)) {
                    inspectionsByCity.add(drpLoc);
                }
            }

            intent.putExtra("listOfLocations", (Serializable) inspectionsByCity);
            intent.putExtra("msoCache", cacheName);
            intent.putStringArrayListExtra("selectedCities", mSelectedCities);
            startActivityForResult(intent, SHOP_SELECTIONS);
        }

    }

    /**
     * Enables or disables the city row from stateSelection and listOfLocations. At -1, or while
     * locations are still null, the row is disabled. With an empty location list it is disabled
     * and its label reset. Otherwise cities are reloaded from the cache, a count label is shown,
     * and the row is enabled. Values below -1 match no branch and leave the controls unchanged.
     */
    private void isCityContainerDisabled() {
        TextView cityTitle = (TextView) findViewById(R.id.cityTextView);
        TextView cityTextView = (TextView) findViewById(R.id.editCity);
        TextView editCityTextView = (TextView) findViewById(R.id.edit_editCity);

        if (stateSelection == NO_LOCATIONS_FLAG) {
            cityTitle.setEnabled(false);
            cityTextView.setEnabled(false);
            editCityTextView.setEnabled(false);
        } else if (stateSelection > -1 && listOfLocations == null) {
            cityTitle.setEnabled(false);
            cityTextView.setEnabled(false);
            editCityTextView.setEnabled(false);
        } else if (stateSelection > -1) {
            if (listOfLocations.size() == 0) {
                cityTitle.setEnabled(false);
                cityTextView.setEnabled(false);
                editCityTextView.setEnabled(false);
                cityTextView.setText(R.string.select_city);
            } else {

                // Replaces the in-memory city list with the cached one, so the label reflects what
                // the cache holds for this user.
                mSelectedCities = cacheService.retrieveSelectedCities();

                if(mSelectedCities!=null && mSelectedCities.size()>0){
                    cityTextView = (TextView) findViewById(R.id.editCity);
                    cityTextView.setText(String.valueOf(mSelectedCities.size()) + " Selected");
                }

                cityTitle.setEnabled(true);
                cityTextView.setEnabled(true);
                editCityTextView.setEnabled(true);
            }
        }
    }

    /**
     * Depends on mSelectedCities as left by isCityContainerDisabled, which is why every caller
     * runs it after that method. A null or empty city list disables the shop row; otherwise shops
     * are reloaded from the cache and a count is shown when there is at least one.
     */
    private void isShopContainerDisabled() {
        TextView shopTitle = (TextView) findViewById(R.id.shopTextView);
        TextView shopTextView = (TextView) findViewById(R.id.editLocations);
        TextView editShopTextView = (TextView) findViewById(R.id.edit_editLocations);

        if (mSelectedCities == null) {
            shopTitle.setEnabled(false);
            shopTextView.setEnabled(false);
            editShopTextView.setEnabled(false);
            shopTextView.setText(R.string.select_shop);
        } else {
            if (mSelectedCities.size() == 0) {
                shopTitle.setEnabled(false);
                shopTextView.setEnabled(false);
                editShopTextView.setEnabled(false);
                shopTextView.setText(R.string.select_shop);
            } else {

                mSelectedShops = cacheService.retrieveSelectedShops();

                if(mSelectedShops!=null) {
                    if (mSelectedShops.size() > 0) {
                        shopTextView.setText(String.valueOf(mSelectedShops.size()) + " Selected");
                    } else {
                        shopTitle.setEnabled(false);
                        shopTextView.setEnabled(false);
                        editShopTextView.setEnabled(false);
                        shopTextView.setText(R.string.select_shop);
                    }
                }

                // Once at least one city is chosen, the shop row ends up enabled, whether or not
                // shops are cached.
                shopTitle.setEnabled(true);
                shopTextView.setEnabled(true);
                editShopTextView.setEnabled(true);


            }
        }
    }


    /**
     * The button starts disabled and is enabled only when the cache holds a non-empty shop list, a
     * non-empty city list and a state above -1. Any exception from the cache leaves it disabled
     * and is logged.
     */
    private void isSaveBtnDisabled() {
        Button saveBtn = (Button) findViewById(R.id.save_shop_selection);

        saveBtn.setEnabled(false);

        try {


            // The conditions are checked in order, so the size checks run only after the null
            // checks have passed.
            if(cacheService != null &&
                    cacheService.retrieveSelectedShops()!=null &&
                    cacheService.retrieveSelectedCities() != null &&
                    cacheService.retrieveSelectedShops().size() > 0 &&
                    cacheService.retrieveSelectedCities().size() > 0 &&
                    cacheService.retrieveSelectedState() > NO_LOCATIONS_FLAG
                    ) {
                saveBtn.setEnabled(true);
            }


        }catch (Exception ex){
            Log.e(TAG, "isSaveBtnDisabled: ", ex);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.quick_valuation_menu_actions_hamburger_only, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including ones other than the hamburger action, is reported as handled.
        if (item.getItemId() == R.id.action_show_menu) {
            QvUserHelpDialog.showMenuDialog(this, toolbar);
        }
        return true;
    }

    @Override
    public void showProgress() {
        // Posted to the UI thread so the presenter can call this from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }


    @Override
    public void onStateSelected(StateItem selectedState) {
        // Hands the chosen state to the presenter, which loads that state's locations.
        presenter.getListOfShops(selectedState);
    }


    @Override
    public void onDrpLocationsRetrieved(List<DRPLocationItem> dRPLocationItemList) {

        // Assigned on the calling thread before the UI work is posted, so the Runnable reads the
        // new list.
        listOfLocations = dRPLocationItemList;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Only the city and shop rows are refreshed here; the save button keeps its state
                // until the next onResume or state change.
                isCityContainerDisabled();
                isShopContainerDisabled();


            }
        });
    }

    @Override
    public void onNoLocationsRetrieved() {

        // Resets the screen when a state has no locations. Labels go back to their prompts, and
        // the in-memory location and city lists are emptied rather than nulled. The cached cities
        // and shops are cleared, then the rows and the save button are recomputed. An empty
        // listOfLocations sends isCityContainerDisabled into its size-zero branch, and an empty
        // city list disables the shop row.
        Log.i(TAG, "onNoLocationRetrieved: No locations found for the selected state.");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Toast.makeText(context, "No locations found for the selected state.", Toast.LENGTH_LONG).show();
                TextView tv = (TextView) findViewById(R.id.editCity);
                TextView tvEditLocations = (TextView) findViewById(R.id.editLocations);
                tvEditLocations.setText(R.string.select_shop);
                tv.setText(R.string.select_city);

                if(listOfLocations!=null){
                    listOfLocations.clear();
                }

                if(mSelectedCities!=null){
                    mSelectedCities.clear();
                }

                // Cleared before the helpers run, because those helpers re-read the cache and
                // would otherwise restore the old selections.
                cacheService.clearSelectedCities();
                cacheService.clearSelectedShops();

                isCityContainerDisabled();
                isShopContainerDisabled();
                isSaveBtnDisabled();


            }
        });
    }

    @Override
    public void onSelectedStateChange(int newStateSelection) {

        // Clears every cached choice that belonged to the previous state and stores the new
        // position. The clearing comes before the enabling helpers, which read the cache;
        // otherwise the previous state's cities and shops would reappear.
        Log.i(TAG, "onSelectedStateChange: The state has been changed!The list of selected cities is: "+mSelectedCities+" and the list of selected shops is: "+mSelectedShops);


        cacheService.clearSelectedCities();
        cacheService.clearSelectedShops();
        cacheService.storeSelectAllFlag(false);
        cacheService.storeSelectedState(newStateSelection);

        stateSelection = newStateSelection;

        // Lists are cleared rather than set to null, so a later tap on a city or shop label takes
        // the empty-list branch of selectCity or selectShop.
        if(mSelectedShops!=null){
            mSelectedShops.clear();
            TextView tvEditLocations = (TextView) findViewById(R.id.editLocations);
            tvEditLocations.setText(R.string.select_shop);
        }

        if(mSelectedCities!=null){
            mSelectedCities.clear();
            TextView tvEditCity = (TextView) findViewById(R.id.editCity);
            tvEditCity.setText(R.string.select_city);
        }


        isCityContainerDisabled();
        isShopContainerDisabled();
        isSaveBtnDisabled();
    }

    @Override
    public void setListOfStates(List<StateItem> listOfStates) {
        this.listOfStates = listOfStates;
        this.statesRetrieved = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The adapter also receives this activity, so it can report selections back
                // through the view methods.
                StateListAdapter stateListAdapter = new StateListAdapter(context, android.R.layout.simple_spinner_item, listOfStates, ShopSelectionActivity.this);
                stateListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                stateSpinner.setAdapter(stateListAdapter);


                // Restores the cached position; positions 0 and -1 are skipped, leaving the
                // spinner on its default first item.
                if (stateSelection > 0)
                stateSpinner.setSelection(stateSelection);

                stateSpinner.setOnItemSelectedListener(
                        new AdapterView.OnItemSelectedListener() {


                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                // The presenter is first told the new position, then asked for
                                // that state's shops, so the selection change is handled before
                                // the locations load.
                                presenter.onStateSelected(position);
                                presenter.getListOfShops(listOfStates.get(position));

                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }

                        }

                );


            }
        });

    }



    @Override
    public void setSelectionError() {

    }


}
