/*
 * Displays the first potential match's year, make and model with the VIN from put_extra_vin. On
 * confirmation it returns RESULT_OK with the same matches object and VIN.
 */
package com.belremex.sdk.android.uiquickvaluation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.dto.PotentialVehicleMatches;
import com.belremex.sdk.android.dto.SelectedVehicleInfo;
import com.belremex.sdk.android.uiquickvaluation.R;

/**
 * Shows the vehicle the VIN was matched to (potential_matches, one entry) for the user to
 * confirm; the confirmation returns RESULT_OK with the vehicle and the VIN.
 */
public class SelectVehicleSalvorActivity extends LogSupportActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_vehicle_salvor);
        // Declared final so the click listener can return it.
        final PotentialVehicleMatches matches = (PotentialVehicleMatches) getIntent().getSerializableExtra("potential_matches");
        // Both extras are expected; a missing or empty potential_matches fails here before the
        // screen shows.
        SelectedVehicleInfo vehicle = (SelectedVehicleInfo) matches.getInfos().get(0);
        ((TextView) findViewById(R.id.selected_vehicle)).setText(vehicle.getYear() + " " + vehicle.getMakeDesc() + " " + vehicle.getModel());
        ((TextView) findViewById(R.id.selected_vehicle_vin)).setText(getIntent().getStringExtra("put_extra_vin"));
        findViewById(R.id.confirm_vehicle_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The VIN is read again from the launching intent, so the result carries exactly
                // what was passed in.
                setResult(RESULT_OK, new Intent().putExtra("potential_matches", matches)
                        .putExtra("put_extra_vin", getIntent().getStringExtra("put_extra_vin")));
                finish();
            }
        });
    }
}
