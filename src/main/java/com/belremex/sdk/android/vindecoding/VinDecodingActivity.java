package com.belremex.sdk.android.vindecoding;

import android.content.Intent;

import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

/**
 * Base of the screens that scan a VIN: it starts the scan and hands the result on as a valid VIN,
 * an invalid one, or a cancelled scan.
 */
public abstract class VinDecodingActivity extends LogSupportActivity {

    private static final String TRANSLITERATION = "0123456789.ABCDEFGH..JKLMN.P.R..STUVWXYZ";
    private static final int[] WEIGHTS = {8, 7, 6, 5, 4, 3, 2, 10, 0, 9, 8, 7, 6, 5, 4, 3, 2};

    protected void initiateScan(Class<?> captureActivity) {
        IntentIntegrator integrator = new IntentIntegrator(this).setCaptureActivity(captureActivity);
        integrator.setDesiredBarcodeFormats(VinDecodeOptions.vincodes());
        integrator.setPrompt(getString(R.string.scan_prompt));
        integrator.setBarcodeImageEnabled(true);
        integrator.initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult == null) {
            super.onActivityResult(requestCode, resultCode, intent);
        } else if (scanResult.getContents() == null) {
            onCancelled();
        } else if (isValidVin(scanResult.getContents())) {
            onValidVin(scanResult.getContents(), scanResult.getBarcodeImagePath());
        } else {
            onInvalidVin(scanResult.getContents(), scanResult.getBarcodeImagePath());
        }
    }

    /**
     * 17 letters and digits, without I, O and Q, whose ninth is the check digit of the others.
     */
    static boolean isValidVin(String vin) {
        if (vin.length() != 17) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            int value = TRANSLITERATION.indexOf(vin.charAt(i));
            if (value < 0 || vin.charAt(i) == '.') {
                return false;
            }
            sum += (value % 10) * WEIGHTS[i];
        }
        return "0123456789X".charAt(sum % 11) == vin.charAt(8);
    }

    protected abstract void onValidVin(String vin, String imagePath);

    protected abstract void onInvalidVin(String vin, String imagePath);

    protected abstract void onCancelled();
}
