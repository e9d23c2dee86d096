package com.belremex.sdk.android.vindecoding.ex;

import android.os.Bundle;

/**
 * The scanner screen for a VIN in a QR code: the QR frame is shown in place of the barcode line.
 */
public class ToolbarCaptureNewQRCodeActivity extends ToolbarCaptureNewBarcodeActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    toggleQRCodeUI(true);
  }
}
