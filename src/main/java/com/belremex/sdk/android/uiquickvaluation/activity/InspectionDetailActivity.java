/*
 * Drives one inspection through its steps and records its status. onCreate makes the inspection's
 * claim id the active one in ENV and points the shared image-collection key at the odometer
 * collection. For a NEW inspection it also clears the three completion flags and saves the
 * inspection as IN_PROGRESS. The VIN button starts the scan with REQUEST_VIN. The start button
 * starts ConditionEquipmentMainActivity with REQUEST_INSPECTION, passing the body type found in
 * the VIN step. onActivityResult handles both replies.
 */
package com.belremex.sdk.android.uiquickvaluation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.common.provider.RunTimeVariableProvider;
import com.belremex.sdk.android.domain.salvor.SalvageAssignment;
import com.belremex.sdk.android.dto.PotentialVehicleMatches;
import com.belremex.sdk.android.dto.SelectedVehicleInfo;
import com.belremex.sdk.android.services.rest.context.ENV;
import com.belremex.sdk.android.uiquickvaluation.R;
import com.belremex.sdk.android.uiquickvaluation.util.QvUserPreferencesUtil;
import com.belremex.sdk.android.uiquickvaluation.util.SalvorDataUtil;

/**
 * One inspection (INTENT_INSPECTION_DETAILS) and its steps: its VIN, then its photos, equipment
 * and odometer on the quick valuation screen, whose submission submits the inspection
 * (RESULT_INSPECTION_SUBMITTED), and its summary. While it runs, the inspection is the claim the
 * quick valuation keeps its data under; leaving it before the submission keeps it in progress.
 */
public class InspectionDetailActivity extends LogSupportActivity {

    /**
     * Same value as the quick valuation's completion result, so the inspection screen's success
     * code passes straight through to this screen's caller.
     */
    public static final int RESULT_INSPECTION_SUBMITTED = ConditionEquipmentMainActivity.RESULT_ALL_QV_CRITERIA_SUBMITTED;
    private static final int REQUEST_VIN = 1;
    private static final int REQUEST_INSPECTION = 2;
    /** ConfirmVehicleSalvorActivity's result: the vehicle was confirmed. */
    private static final int RESULT_VEHICLE_CONFIRMED = 11;

    private SalvageAssignment assignment;
    private String bodyType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspection_detail);
        // The extra is required; without it the next line fails.
        assignment = (SalvageAssignment) getIntent().getSerializableExtra("INTENT_INSPECTION_DETAILS");
        ENV.setClaimreferenceid(assignment.getClaimRefId());
        // The quick valuation screen keeps its caller's collection: the inspection's odometer photos.
        RunTimeVariableProvider.setImageCollectionKey(SalvorDataUtil.getOdometerPhotoCollectionKey(this));
        // Only a NEW inspection is reset; reopening one in progress keeps its flags, so finished
        // steps stay finished.
        if (assignment.getAssgnStatus() == SalvageAssignment.AssgnStatus.NEW) {
            QvUserPreferencesUtil.saveVehicleConditionCompleteFlag(this, false);
            QvUserPreferencesUtil.saveVehicleEquipmentCompleteFlag(this, false);
            QvUserPreferencesUtil.saveOdometerCompleteFlag(this, false);
            SalvorDataUtil.saveAssignment(this, assignment, SalvageAssignment.AssgnStatus.IN_PROGRESS);
        }
        ((TextView) findViewById(R.id.inspection_detail_lot)).setText(getString(R.string.inspection_lot, assignment.getSlvgVndrLotNum()));
        ((TextView) findViewById(R.id.inspection_detail_company)).setText(assignment.getCompanyCode());
        showVin();
        findViewById(R.id.inspection_vin_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(InspectionDetailActivity.this, ScanVinSalvorActivity.class), REQUEST_VIN);
            }
        });
        View inspect = findViewById(R.id.inspection_start_button);
        // A submitted inspection cannot be run again, though its VIN and summary stay reachable.
        inspect.setEnabled(assignment.getAssgnStatus() != SalvageAssignment.AssgnStatus.SUBMITTED);
        inspect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bodyType stays null until a VIN is confirmed, so starting before the VIN step
                // passes a null body type.
                startActivityForResult(new Intent(InspectionDetailActivity.this, ConditionEquipmentMainActivity.class)
                        .putExtra(ConditionEquipmentMainActivity.INTENT_BODY_TYPE, bodyType), REQUEST_INSPECTION);
            }
        });
        findViewById(R.id.inspection_summary_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(InspectionDetailActivity.this, QvPcSummaryActivity.class)
                        .putExtra(QvPcSummaryActivity.INTENT_PC_TYPE, assignment.getPcConfig()));
            }
        });
    }

    private void showVin() {
        // A VIN stored by the scan takes precedence over the one the assignment arrived with.
        String vin = SalvorDataUtil.getVin(this);
        ((TextView) findViewById(R.id.inspection_detail_vin)).setText(vin != null ? vin : assignment.getVin());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result from the VIN screen, such as a cancel, changes nothing.
        if (requestCode == REQUEST_VIN && resultCode == RESULT_VEHICLE_CONFIRMED && data != null) {
            PotentialVehicleMatches vehicle = (PotentialVehicleMatches) data.getSerializableExtra("potential_matches");
            // Only the first match is used, and the cast expects its entries to be
            // SelectedVehicleInfo.
            bodyType = ((SelectedVehicleInfo) vehicle.getInfos().get(0)).getBodyTypeCode();
            showVin();
        } else if (requestCode == REQUEST_INSPECTION && resultCode == RESULT_INSPECTION_SUBMITTED) {
            // Saved as SUBMITTED before finishing, which also keeps the start button disabled the
            // next time the inspection is opened.
            SalvorDataUtil.saveAssignment(this, assignment, SalvageAssignment.AssgnStatus.SUBMITTED);
            setResult(RESULT_INSPECTION_SUBMITTED);
            finish();
        }
    }
}
