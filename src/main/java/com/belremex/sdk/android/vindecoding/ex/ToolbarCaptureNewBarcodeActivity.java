/*
 * Barcode scanning screen with a back button, a flash toggle and a help overlay, run by the
 * scanner library's CaptureManager and launched by PreVinScanActivity for barcode scans. onCreate
 * hides the QR target image, sets the scanning status text, shows the new-barcode view and wires
 * the toolbar. It then lets subclasses fill the header and footer before starting decoding with
 * the options from the launch intent. Lifecycle callbacks forward to the capture manager so the
 * camera tracks the activity. Torch changes come from the toolbar, whose flash label stores the
 * current mode, or from a shared event bus registered while the activity is started.
 */
package com.belremex.sdk.android.vindecoding.ex;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.common.events.CommonEventBus;
import com.belremex.sdk.android.common.events.FLASH_MODE;
import com.belremex.sdk.android.common.events.MainThreadEvent;
import com.belremex.sdk.android.common.util.AnalyticsUtility;
import com.belremex.sdk.android.enums.AnalyticsEventType;
import com.belremex.sdk.android.vindecoding.PreVinScanHelpOverlayActivity;
import com.belremex.sdk.android.vindecoding.R;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class ToolbarCaptureNewBarcodeActivity extends LogSupportActivity {

  protected CaptureManager capture;

  protected DecoratedBarcodeView barcodeScannerView;

  protected boolean firstTime = true;

  protected Button backText;

  protected Toolbar toolbar;
  protected TextView flashText;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_toolbar_capture_new);

    setTitle("");
    barcodeScannerView = (DecoratedBarcodeView)findViewById(R.id.zxing_barcode_scanner);
    // This is the screen that barcodeScan launches, so the QR aiming image inside the scanner view
    // is hidden.
    View vin_scan_red_image = barcodeScannerView.findViewById (R.id.vin_scan_red_image );
    vin_scan_red_image.setVisibility(View.GONE);

    TextView barcodeStatusView = (TextView) barcodeScannerView.findViewById(R.id.zxing_status_view);
    barcodeStatusView.setText(R.string.scanning_text);
    findViewById(R.id.vin_scan_new_barcode).setVisibility(View.VISIBLE);

    toolbar = (Toolbar) this.findViewById(R.id.toolbar_vindecode);
    toolbar.setTitle("");
    TextView logo = (TextView) toolbar.findViewById(R.id.toolbar_logo);
    logo.setText(getString(R.string.vin_scan_toolbar_title));
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    getSupportActionBar().setDisplayShowTitleEnabled(false);


    // The back text finishes without setting a result, so the caller receives RESULT_CANCELED.
    backText = (Button) toolbar.findViewById(R.id.toolbar_back_text);
    backText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    flashText = (TextView) toolbar.findViewById(R.id.toolbar_flash_text);
    flashText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        toggleFlash();
      }
    });

    ImageView flash = (ImageView) toolbar.findViewById(R.id.toolbar_flash);
    flash.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
         toggleFlash();
      }
    });

    ImageView help = (ImageView) toolbar.findViewById(R.id.toolbar_help);
    help.setContentDescription("Help overlay");
    help.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        launchHelpOverlay();
      }
    });

    addHeaderElements(R.id.vin_decode_header);
    addFooterElements(R.id.vin_decode_footer);
    barcodeScannerView = (DecoratedBarcodeView)findViewById(R.id.zxing_barcode_scanner);
    capture = new CaptureManager(this, barcodeScannerView);
    // Picks up the formats, prompt, beep and image-saving options that PreVinScanActivity put into
    // the intent, plus any saved state on recreation; decode then waits for one scan.
    capture.initializeFromIntent(getIntent(), savedInstanceState);
    capture.decode();
  }

  @Override
  public Toolbar getToolbar() {
    return toolbar;
  }

  @Override
  protected boolean enableAdjusterClaimMenu() {
    // Uses the same boolean resource as PreVinScanActivity, so one setting controls both screens.
    return getResources().getBoolean(R.bool.enable_vin_scan_adj_menu);
  }

  @Override
  protected void onStart() {
    super.onStart();

    // Must stay balanced with the unregister in onStop; torch events reach onEventMainThread only
    // in between.
    CommonEventBus.vinDecodeCameraTorchEventBus.register(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Forwarded so the capture manager resumes the camera; onPause releases it again.
    capture.onResume();
    if(firstTime)
      firstTime = false;

    reAlignEnterManualButton();
  }

  protected void reAlignEnterManualButton(){

    // The footer is re-anchored on each resume at bottom centre with wrap-content size. The rules
    // work only under a RelativeLayout parent, and a layout without the footer is skipped.
    View button = findViewById(R.id.vin_decode_footer);
    if( button != null){
      RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.WRAP_CONTENT,
          RelativeLayout.LayoutParams.WRAP_CONTENT);
      relParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
      relParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      button.setLayoutParams(relParams);
    }

  }

  @Override
  protected void onPause() {
    super.onPause();
    capture.onPause();
  }

  @Override
  protected void onStop() {
    super.onStop();
    CommonEventBus.vinDecodeCameraTorchEventBus.unregister(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    capture.onDestroy();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    capture.onSaveInstanceState(outState);
  }

  @Override
   public boolean onSupportNavigateUp() {
    onBackPressed();
    return true;
  }


  @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // The scanner view handles each key first; unconsumed keys fall back to the default
      // handling.
      return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
  }

  public void onEventMainThread(MainThreadEvent event) {
    if(barcodeScannerView == null) {
      return;
    }

    // Only TORCH_ON and TORCH_OFF act; other event types are ignored, and the flash label is left
    // as it is.
    switch (event.getType()) {

      case TORCH_ON:
        barcodeScannerView.setTorchOn();
        break;

      case TORCH_OFF:
        barcodeScannerView.setTorchOff();
        break;

      default:
        break;
      }
  }

  protected void toggleFlash() {
    FLASH_MODE current = FLASH_MODE.ON;
    // The label text names the current mode and must match a FLASH_MODE constant, or valueOf
    // throws. Example: a label of OFF becomes ON and the torch switches on, and a second tap
    // returns it to OFF.
    if(flashText.getText() != null)
      current = FLASH_MODE.valueOf(flashText.getText().toString());
    if(current == FLASH_MODE.ON) {
      flashText.setText(FLASH_MODE.OFF.toString());
      barcodeScannerView.setTorchOff();
    }
    else {
      flashText.setText(FLASH_MODE.ON.toString());
      barcodeScannerView.setTorchOn();
    }
    flashChangeAnalytics();
  }

  protected void flashChangeAnalytics(){
    AnalyticsUtility.postEvent(AnalyticsEventType.VINSCAN.getDesc() + "_" + AnalyticsEventType.FLASH_CHANGE.getDesc(), AnalyticsEventType.NULL.getDesc());
  }

  public void launchHelpOverlay() {
    helpOverlayAnalytics();

    // Help here opens the same overlay that PreVinScanActivity uses, rather than OverlayActivity.
    Intent intent = new Intent(this, PreVinScanHelpOverlayActivity.class);
    startActivity(intent);
  }

  protected void helpOverlayAnalytics(){

  }

  protected void addHeaderElements(int viewContainer){
    //implement in child class
  }

  protected void addFooterElements(int viewContainer){
    //implement in child class
  }

  protected void toggleQRCodeUI(boolean isQRCode){
    // Both views are looked up in the activity layout; QR mode shows the red image and hides the
    // red line, and barcode mode does the reverse.
    ImageView image = (ImageView) findViewById(R.id.vin_scan_red_image);
    View line = findViewById(R.id.lot_scan_red_line);
    if(isQRCode) {
      image.setVisibility(View.VISIBLE);
      line.setVisibility(View.GONE);
    } else{
      image.setVisibility(View.GONE);
      line.setVisibility(View.VISIBLE);
    }
  }

  @Override
  protected boolean showLogout() {
    return false;
  }

}
