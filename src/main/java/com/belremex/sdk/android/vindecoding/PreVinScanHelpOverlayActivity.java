package com.belremex.sdk.android.vindecoding;

/**
 * The VIN help of the pre-scan and barcode screens; the same help as OverlayActivity.
 */
public class PreVinScanHelpOverlayActivity extends OverlayActivity {
}
