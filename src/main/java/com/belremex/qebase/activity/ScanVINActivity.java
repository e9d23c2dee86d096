package com.belremex.qebase.activity;

import android.content.Intent;
import android.os.Bundle;

import com.belremex.qebase.R;
import com.belremex.qebase.helper.Utility;
import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.vindecoding.PreVinScanActivity;

/**
 * The claim's VIN step: the VIN is scanned or typed on the pre-scan screen and kept for the
 * claim, the step is done, and the start screen takes the claim to its next step.
 */
public class ScanVINActivity extends LogSupportActivity {

    private static final int SCAN_VIN_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(this, PreVinScanActivity.class), SCAN_VIN_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != SCAN_VIN_REQUEST) {
            return;
        }
        if (data != null && (resultCode == PreVinScanActivity.RESULT_SCANNED_BARCODE
                || resultCode == PreVinScanActivity.RESULT_SCANNED_QR
                || resultCode == PreVinScanActivity.RESULT_MANUAL)) {
            Utility.saveVINValue(this, data.getStringExtra(PreVinScanActivity.EXTRA_VIN_VALUE),
                    resultCode != PreVinScanActivity.RESULT_MANUAL);
            Utility.getPreferences(this).edit().remove(getString(R.string.shared_pref_key_for_vin_screen)).apply();
            startActivity(new Intent(this, SplashActivity.class));
        }
        finish();
    }
}
