package com.belremex.sdk.android.uiquickvaluation.activity;

import android.content.Intent;
import android.os.Bundle;

import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.domain.salvor.SalvageAssignment;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

/**
 * Checks that the vehicle at hand is the inspection's (INTENT_INSPECTION_DETAILS) by its lot
 * number, scanned or typed on EnterLotNumberActivity. A match returns RESULT_LOT_MATCHED with the
 * inspection; anything else returns without it.
 */
public class ScanLotActivity extends LogSupportActivity {

    public static final int RESULT_LOT_MATCHED = 5;
    /** EnterLotNumberActivity's result for a typed lot number that matches. */
    private static final int RESULT_LOT_TYPED = 6;

    private static SalvageAssignment inspectionView;

    /**
     * The inspection whose lot number is being checked.
     */
    public static SalvageAssignment getInspectionView() {
        return inspectionView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inspectionView = (SalvageAssignment) getIntent().getSerializableExtra("INTENT_INSPECTION_DETAILS");
        if (savedInstanceState == null) {
            new IntentIntegrator(this).setCaptureActivity(EnterLotNumberActivity.class).setBarcodeImageEnabled(true).initiateScan();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        IntentResult scan = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        boolean matched = resultCode == RESULT_LOT_TYPED;
        if (scan != null && scan.getContents() != null) {
            try {
                matched = Long.valueOf(scan.getContents().trim()).equals(inspectionView.getSlvgVndrLotNum());
            } catch (NumberFormatException e) {
                log.e("ScanLotActivity", "not a lot number: " + scan.getContents(), e);
            }
        }
        if (matched) {
            setResult(RESULT_LOT_MATCHED, new Intent().putExtra("INTENT_INSPECTION_DETAILS", inspectionView));
        }
        finish();
    }
}
