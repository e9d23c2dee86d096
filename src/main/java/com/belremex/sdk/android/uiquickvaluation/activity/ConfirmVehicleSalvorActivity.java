/*
 * Lists the candidate vehicles passed in through the "potential_matches" extra and, when a VIN was
 * supplied, shows it above the list. Tapping a row wraps that single match in a new
 * PotentialVehicleMatches and opens SelectVehicleSalvorActivity, forwarding the VIN and image path
 * unchanged. Whatever comes back from that screen is passed to this screen's caller with result
 * code 11, and then this screen closes. onCreate sets the layout, then the title bar, then the
 * views, and only then reads the intent, because reading the intent writes into views that must
 * already be looked up.
 */
package com.belremex.sdk.android.uiquickvaluation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.belremex.sdk.android.common.logging.SDKLogger;
import com.belremex.sdk.android.common.logging.SDKLoggerFactory;
import com.belremex.sdk.android.dto.PotentialVehicleMatches;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.uiquickvaluation.R;
import com.belremex.sdk.android.uiquickvaluation.adapter.ConfirmVehicleListAdapter;
import com.belremex.sdk.android.uiquickvaluation.util.QvUserHelpDialog;

import java.util.ArrayList;
import java.util.List;

public class ConfirmVehicleSalvorActivity extends AppCompatActivity
{
      protected final SDKLogger log = SDKLoggerFactory.getLogger();

     /**
      * Read from the intent; when the extra is absent it stays null, and no adapter or click
      * listener is installed, so the list stays empty.
      */
     private PotentialVehicleMatches mMatches;
    private ConfirmVehicleListAdapter listAdapter;

    private ImageView backIcon;

    private ListView matchVehicleListView;

    private TextView mToolbarTitle;

    private TextView mVIN;
    /**
     * Both come straight from the intent and are only forwarded to the next screen, so null values
     * pass through as null.
     */
    private String mVINVal, imagePath;
    private Toolbar toolbar;

    private LinearLayout vin_photo_section_ll;

    private ImageView vinPhoto;

    private DataService dataService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();

        // Clearing the translucent flag and asking the window to draw the system bar background
        // are both needed for setStatusBarColor below to have a visible effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // setStatusBarColor only exists from API 21, so older devices keep their default status
        // bar colour.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.header_background)); //status bar or the time bar at the top
        }

        setContentView(R.layout.activity_confirm_vehicle_salvor);

        initTitleBar();

        initUIcomponents();

        // Must follow initUIcomponents, since it calls mVIN.setText; called earlier, mVIN would
        // still be null.
        getIntentValues();

        if (mMatches != null) {
            listAdapter = new ConfirmVehicleListAdapter(this, mMatches);
            matchVehicleListView.setAdapter(listAdapter);

            matchVehicleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped position is used directly as an index into getInfos(), so this
                    // relies on the adapter showing the infos in that same order.
                    List single = new ArrayList<>();
                    single.add(mMatches.getInfos().get(position));
                    PotentialVehicleMatches matches = new PotentialVehicleMatches();
                    matches.setInfos(single);
                    Intent vehicleSpecs = new Intent(ConfirmVehicleSalvorActivity.this, SelectVehicleSalvorActivity.class);
                    vehicleSpecs.putExtra("VIN_SCANNED", true);
                    vehicleSpecs.putExtra("potential_matches", matches);
                    vehicleSpecs.putExtra("put_extra_vin", mVINVal);
                    vehicleSpecs.putExtra("put_extra_image_path", imagePath);

                    // onActivityResult below does not check this request code; any result returned
                    // to this screen is relayed.
                    startActivityForResult(vehicleSpecs, 11);
                }
            });
        }

        // A failure here is only logged, and dataService stays null.
        try {
            dataService = DataService.getInstance(getApplicationContext());
        }catch(Exception e) {
            log.e(ConfirmVehicleSalvorActivity.class.toString(), e.getMessage(), e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.quick_valuation_menu_actions_hamburger_only, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the hamburger item opens the menu dialog, but true is returned for every item, so
        // each selection counts as handled.
        if (item.getItemId() == R.id.action_show_menu) {
            QvUserHelpDialog.showMenuDialog(this, toolbar);
        }
        return true;
    }

    private void getIntentValues() {
        mMatches = (PotentialVehicleMatches) getIntent().getSerializableExtra("potential_matches");
        mVINVal = getIntent().getStringExtra("put_extra_vin");
        imagePath = getIntent().getStringExtra("put_extra_image_path");
        // A null or empty VIN leaves the VIN section at its layout default, and mVIN keeps its
        // layout text.
        if (mVINVal != null && !mVINVal.equals("")) {
            findViewById(R.id.vin_section).setVisibility(View.VISIBLE);
            mVIN.setText(mVINVal);
        }
    }

    private void initTitleBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_confirm_vehicle);
        setSupportActionBar(toolbar);
        // The default action-bar title is hidden so that only the custom toolbar_title TextView
        // below shows a title.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mToolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mToolbarTitle.setText(getString(R.string.confirm_vehicle_title));
    }

    private void initUIcomponents() {
        matchVehicleListView = (ListView) findViewById(R.id.vehicle_match_listview);
        mVIN = (TextView) findViewById(R.id.vin_tv);
        vinPhoto = (ImageView) findViewById(R.id.vin_photo);
        vin_photo_section_ll = (LinearLayout) findViewById(R.id.vin_photo_section);
        // The toolbar back icon closes the screen without setting a result, so the caller gets its
        // default canceled result.
        backIcon = (ImageView) findViewById(R.id.toolbar_back_button);

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The data is passed on with a fixed code of 11 whatever resultCode was, so even a
        // canceled child screen reports 11 (possibly with null data) to this screen's caller.
        setResult(11, data);
        finish();
    }
}
