/*
 * Lists the barcode formats the VIN scanner accepts, passed to IntentIntegrator by the scanning
 * activities.
 */
package com.belremex.sdk.android.vindecoding;

import com.google.zxing.integration.android.IntentIntegrator;

import java.util.Arrays;
import java.util.Collection;

/**
 * The barcode formats a VIN is printed in.
 */
public class VinDecodeOptions {

    /**
     * Builds a new fixed-size list on each call.
     */
    public static Collection<String> vincodes() {
        return Arrays.asList(IntentIntegrator.CODE_39, IntentIntegrator.CODE_128,
                IntentIntegrator.DATA_MATRIX, IntentIntegrator.QR_CODE);
    }
}
