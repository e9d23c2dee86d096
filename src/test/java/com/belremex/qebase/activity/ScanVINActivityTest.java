/*
 * Checks the scanned-barcode path of the VIN step. The screen starts the pre-scan screen for a
 * result during setup, and the test answers that request. It then expects the VIN to be saved for
 * the claim, a scan-success flag to be set, the VIN-screen preference to be removed and the screen
 * to close.
 */
package com.belremex.qebase.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belremex.qebase.R;
import com.belremex.qebase.helper.Utility;
import com.belremex.sdk.android.vindecoding.PreVinScanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ScanVINActivityTest {

    @Test
    public void keepsTheScannedVinForTheClaimAndEndsTheVinStep() {
        ScanVINActivity activity = Robolectric.buildActivity(ScanVINActivity.class).setup().get();
        // The VIN-screen key is written only after setup, so the last assertion can show that
        // handling the result removes it; only its presence is checked, never its value.
        Utility.getPreferences(activity).edit().putString(activity.getString(R.string.shared_pref_key_for_vin_screen), "yes").apply();
        // Robolectric records the for-result start made during setup, and the answer below must
        // name that same intent.
        ShadowActivity.IntentForResult preScan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PreVinScanActivity.class.getName(), preScan.intent.getComponent().getClassName());

        // RESULT_SCANNED_BARCODE is the barcode path, not the manual-entry path that
        // StartRouteTest uses; both carry the VIN in EXTRA_VIN_VALUE.
        shadowOf(activity).receiveResult(preScan.intent, PreVinScanActivity.RESULT_SCANNED_BARCODE,
                new Intent().putExtra(PreVinScanActivity.EXTRA_VIN_VALUE, "1HGCM82633A004352"));

        assertEquals("1HGCM82633A004352", Utility.getSavedVINValue(activity));
        assertTrue(Utility.getPreferenceKeyBoolean(activity, "is_vin_scanned_success", false));
        assertFalse(Utility.getPreferences(activity).contains(activity.getString(R.string.shared_pref_key_for_vin_screen)));
        assertTrue(activity.isFinishing());
    }
}
