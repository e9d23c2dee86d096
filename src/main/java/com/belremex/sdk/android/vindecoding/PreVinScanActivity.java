/*
 * Entry screen of VIN capture that lets the user pick a QR-code scan, a barcode scan or manual
 * typing, and reports the chosen VIN back to its own caller. Scans go through IntentIntegrator to
 * one of the toolbar capture activities, and their outcome comes back in onActivityResult. Manual
 * entry goes through an embedded fragment that calls back onVinSubmit or onManualVinCancel. Each
 * successful path sets a result code and a VIN extra, posts an analytics event and finishes, so
 * the caller tells the source apart by the result code.
 */
package com.belremex.sdk.android.vindecoding;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.common.util.AnalyticsUtility;
import com.belremex.sdk.android.enums.AnalyticsEventType;
import com.belremex.sdk.android.vindecoding.ex.ToolbarCaptureNewBarcodeActivity;
import com.belremex.sdk.android.vindecoding.ex.ToolbarCaptureNewQRCodeActivity;
import com.belremex.sdk.android.vindecoding.fragment.EnterVINManuallyFragment;
import com.belremex.sdk.android.vindecoding.fragment.ManualVinFragmentPreVinScan;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

/**
 * Shows a button to launch QR Code Scan and a button to Barcode scan.
 */
public class PreVinScanActivity extends LogSupportActivity
    implements EnterVINManuallyFragment.ManualVinSubmit, ManualVinFragmentPreVinScan.OnManualVinCancel {
  public static final String EXTRA_IMG_PATH = "IMG_PATH";
  public static final String EXTRA_VIN_VALUE = "VIN_VALUE";
  /**
   * These custom result codes are kept apart from RESULT_CANCELED (0) and RESULT_OK (-1), so the
   * caller can tell barcode, QR and typed VINs apart.
   */
  public static final int RESULT_SCANNED_BARCODE = 441;
  public static final int RESULT_SCANNED_QR = 442;
  public static final int RESULT_MANUAL = 443;
  public static final String INTENT_HELP_ON_LAUNCH = "HELP_ON_LAUNCH";

  /**
   * Holds the integrator of the most recent scan request; each call to initiateScan replaces it.
   */
  protected IntentIntegrator integrator;

  private ManualVinFragmentPreVinScan enterVINManuallyFragment;

  private Toolbar toolbar;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pre_vinscan);

    toolbar = (Toolbar) findViewById(R.id.pre_vinscan_toolbar);
    toolbar.findViewById(R.id.toolbar_flash).setVisibility(android.view.View.GONE);
    toolbar.findViewById(R.id.toolbar_flash_text).setVisibility(android.view.View.GONE);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayShowTitleEnabled(false);

    TextView logo = (TextView) toolbar.findViewById(R.id.toolbar_logo);
    logo.setText(R.string.pre_vin_scan_title);

    ImageView help = (ImageView) toolbar.findViewById(R.id.toolbar_help);
    help.setContentDescription("Help Overlay");
    help.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        launchHelpOverlay();
      }
    });

    enterVINManuallyFragment =
        (ManualVinFragmentPreVinScan) getSupportFragmentManager().findFragmentById(R.id.manual_vin_frag);

    // The fragment comes from the layout, so it may be absent; when present, its own manual button
    // is hidden, and manualTypeVin shows the fragment on demand.
    if (enterVINManuallyFragment != null) {
      enterVINManuallyFragment.hideBuiltInManualButton();
    }

    //Check to see if we're being launched from an intent telling us to launch the help overlay upon creation
    if (getIntent() != null) {
      // Callers can pass the HELP_ON_LAUNCH flag as true to open the help overlay right after the
      // screen is built; the flag defaults to false.
      if (getIntent().getBooleanExtra(INTENT_HELP_ON_LAUNCH, false))
        launchHelpOverlay();
    }
  }


  @Override
  protected boolean enableAdjusterClaimMenu() {
    return getResources().getBoolean(R.bool.enable_vin_scan_adj_menu);
  }

  @Override
  protected boolean showLogout() {
    return false;
  }

  @Override
  protected Toolbar getToolbar() {
    return toolbar;
  }

  public void qrCodeScan(View view) {
    AnalyticsUtility.postEvent(
        AnalyticsEventType.QR_CODE.getDesc() + "_" + AnalyticsEventType.SELECTED.getDesc(),
        AnalyticsEventType.NULL.getDesc());
    initiateScan(ToolbarCaptureNewQRCodeActivity.class);
  }


  public void barcodeScan(View view) {
    AnalyticsUtility.postEvent(
        AnalyticsEventType.BARCODE.getDesc() + "_" + AnalyticsEventType.SELECTED.getDesc(),
        AnalyticsEventType.NULL.getDesc());
    initiateScan(ToolbarCaptureNewBarcodeActivity.class);
  }

  public void manualTypeVin(View view) {
    AnalyticsUtility.postEvent(
        AnalyticsEventType.MANUAL_VIN.getDesc() + "_" + AnalyticsEventType.SELECTED.getDesc(),
        AnalyticsEventType.NULL.getDesc());
    // Makes the fragment view visible before asking it to start manual entry; this relies on the
    // manual_vin_frag fragment being present, and onManualVinCancel hides it again.
    enterVINManuallyFragment.getView().setVisibility(android.view.View.VISIBLE);
    enterVINManuallyFragment.manualVin(view);
  }

  public void launchHelpOverlay(){
    Intent intent = new Intent(this, PreVinScanHelpOverlayActivity.class);
    startActivity(intent);
  }

  /**
   * Simple convenience method to do a barcode scan
   */
  protected void initiateScan(Class<?> captureActivity) {
    // The capture activity class decides which screen performs the scan; that screen's
    // CaptureManager reads the VIN formats, prompt, beep and image saving from the launch intent.
    integrator = new IntentIntegrator(this).setCaptureActivity(captureActivity);
    integrator.setDesiredBarcodeFormats(VinDecodeOptions.vincodes());
    integrator.setPrompt(getString(R.string.scan_prompt));
    integrator.setBeepEnabled(true);
    // Image saving must stay on, because onActivityResult treats a scan without an image path as
    // cancelled.
    integrator.setBarcodeImageEnabled(true);
    integrator.initiateScan();
  }


  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    // Returns null for requests that did not come from IntentIntegrator, and those fall through to
    // the superclass.
    IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
    if (scanResult != null) {

      // check for valid scan first
      if (scanResult.getContents() == null || intent.getStringExtra("SCAN_RESULT_IMAGE_PATH") == null || "".equals(
          intent.getStringExtra("SCAN_RESULT_IMAGE_PATH"))) {
        setResult(Activity.RESULT_CANCELED);
      } else {
        //just send along the response back to calling activity
        String imgPath = intent.getStringExtra("SCAN_RESULT_IMAGE_PATH");
        String vin = scanResult.getContents();
        Intent data = new Intent();
        data.putExtra(EXTRA_IMG_PATH, imgPath);
        data.putExtra(EXTRA_VIN_VALUE, vin);
        // DATA_MATRIX codes are reported with the QR result code; every other format, such as
        // CODE_39, is reported as a barcode scan.
        if ("QR_CODE".equals(scanResult.getFormatName()) || "DATA_MATRIX".equals(scanResult.getFormatName())) {
          setResult(RESULT_SCANNED_QR, data);
          AnalyticsUtility.postEvent(AnalyticsEventType.QR_SCANNED.getDesc(), AnalyticsEventType.NULL.getDesc());
        } else {
          setResult(RESULT_SCANNED_BARCODE, data);
          AnalyticsUtility.postEvent(AnalyticsEventType.VINSCANNED.getDesc(), AnalyticsEventType.NULL.getDesc());
        }
        finish();
      }
    } else {
      super.onActivityResult(requestCode, resultCode, intent);
    }
  }



  @Override
  public void onVinSubmit(String s) {
    // Uses the same extra key as scans but adds no image path; the caller gets RESULT_MANUAL.
    Intent data = new Intent();
    data.putExtra(EXTRA_VIN_VALUE, s);
    setResult(RESULT_MANUAL, data);
    AnalyticsUtility.postEvent(
        AnalyticsEventType.VINSCAN.getDesc() + "_" + AnalyticsEventType.MANUALLY_TYPED.getDesc(),
        AnalyticsEventType.NULL.getDesc());
    finish();
  }

  @Override
  public void onManualVinCancel() {
    if (enterVINManuallyFragment != null) {
      enterVINManuallyFragment.getView().setVisibility(android.view.View.GONE);
    }
  }

  @Override
  public void onBackPressed() {
    // Back first closes an open manual-entry popup and only leaves the screen when none is
    // showing.
    if (enterVINManuallyFragment != null && enterVINManuallyFragment.isPopupIsShowing()) {
      enterVINManuallyFragment.dismissManualVin();
    } else {
      super.onBackPressed();
    }
  }
}
