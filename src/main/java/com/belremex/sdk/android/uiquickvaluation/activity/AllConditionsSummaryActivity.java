/*
 * Lists the photo count of each condition collection and sends each row to the screen that fills
 * that collection. onCreate resolves the five collection keys once, and onResume rebuilds the rows
 * each time the screen returns, so counts changed by a capture screen show at once. A row
 * publishes its key through RunTimeVariableProvider before it starts its screen, and that screen
 * reads the key back to know which collection to fill.
 */
package com.belremex.sdk.android.uiquickvaluation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.common.provider.RunTimeVariableProvider;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.uiquickvaluation.R;
import com.belremex.sdk.android.uiquickvaluation.util.QV_MODE;
import com.belremex.sdk.android.uiquickvaluation.util.QuickValPhotoCaptureConfigurator;
import com.belremex.sdk.android.uiquickvaluation.util.QvDataUtil;

/**
 * The vehicle's condition photos: one row per side of the vehicle, which opens the side's guided
 * capture, and one that opens the additional photos. Done returns RESULT_ALL_QV_CRITERIA_SUBMITTED once every
 * side has a photo.
 */
public class AllConditionsSummaryActivity extends LogSupportActivity {

    private DataService dataService;
    private String[] keys;
    private Button doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_conditions_summary);
        try {
            dataService = DataService.getInstance(this);
        } catch (Exception e) {
            // Without the data service no count can be read, so the screen fails at creation
            // instead of later.
            throw new IllegalStateException("Unable to initialize dataservice", e);
        }
        // Order matters: index i pairs with titles[i] from qv_condition_titles, and onResume
        // treats the last entry as the additional photos.
        keys = new String[]{QuickValPhotoCaptureConfigurator.getCondExtKey(this),
                QuickValPhotoCaptureConfigurator.getCondIntKey(this),
                QuickValPhotoCaptureConfigurator.getCondDrSideKey(this),
                QuickValPhotoCaptureConfigurator.getCondPassSideKey(this),
                QuickValPhotoCaptureConfigurator.getAdditionalKey(this)};
        doneButton = findViewById(R.id.conditions_done_button);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(ConditionEquipmentMainActivity.RESULT_ALL_QV_CRITERIA_SUBMITTED);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        String[] titles = getResources().getStringArray(R.array.qv_condition_titles);
        LinearLayout rows = findViewById(R.id.conditions_list);
        // The list is rebuilt from scratch, so the previous rows are dropped first instead of
        // being appended to.
        rows.removeAllViews();
        boolean allSidesTaken = true;
        for (int i = 0; i < keys.length; i++) {
            final String key = keys[i];
            // The last key opens AdditionalPhotosActivity; the four sides open the landscape
            // capture, the DRP variant when QV_MODE is DRP.
            final Class<?> screen = i == keys.length - 1 ? AdditionalPhotosActivity.class
                    : QV_MODE.get(this) == QV_MODE.DRP ? DrpQvLsPhotoCaptureLandscapeActivity.class : QvLsPhotoCaptureLandscapeActivity.class;
            int count = QvDataUtil.getCollectionSize(dataService, key);
            // The additional photos, last, are optional.
            if (i < keys.length - 1 && count == 0) {
                allSidesTaken = false;
            }
            Button row = new Button(this);
            row.setText(getString(R.string.qv_condition_row, titles[i], count));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set on click rather than when the row is built, so the key names this row's
                    // collection even though all rows share one provider slot.
                    RunTimeVariableProvider.setImageCollectionKey(key);
                    startActivity(new Intent(AllConditionsSummaryActivity.this, screen));
                }
            });
            rows.addView(row);
        }
        // Example: side counts of 3, 0, 2 and 1 disable Done, whatever the additional count.
        doneButton.setEnabled(allSidesTaken);
    }
}
