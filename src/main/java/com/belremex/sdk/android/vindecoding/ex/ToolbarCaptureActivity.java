/*
 * Full-screen barcode scanner with a toolbar offering a flash toggle and a help overlay, driven by
 * the scanner library's CaptureManager. onCreate builds the toolbar and lets subclasses fill the
 * header and footer, then starts decoding with the options carried in the launch intent. Later
 * lifecycle callbacks are forwarded to the capture manager so the camera follows the activity's
 * state. Torch changes come either from the toolbar, which tracks the mode in the flash label's
 * text, or as events from a shared bus registered while the activity is started.
 */
package com.belremex.sdk.android.vindecoding.ex;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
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
import com.belremex.sdk.android.vindecoding.OverlayActivity;
import com.belremex.sdk.android.vindecoding.R;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class ToolbarCaptureActivity extends LogSupportActivity {

  protected CaptureManager capture;

  protected DecoratedBarcodeView barcodeScannerView;

  protected boolean firstTime = true;

  protected Toolbar toolbar;
  protected TextView flashText;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_toolbar_capture);

    setTitle("");
    toolbar = (Toolbar) this.findViewById(R.id.toolbar_vindecode);
    toolbar.setTitle("");
    TextView logo = (TextView) toolbar.findViewById(R.id.toolbar_logo);
    logo.setText(getString(R.string.vin_scan_toolbar_title));
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(false);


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
    help.setContentDescription("Help Overlay");
    help.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        launchHelpOverlay();
      }
    });

    // Subclass hooks run before the capture manager is created and receive the container ids for
    // the header and footer areas.
    addHeaderElements(R.id.vin_decode_header);
    addFooterElements(R.id.vin_decode_footer);
    barcodeScannerView = (DecoratedBarcodeView)findViewById(R.id.zxing_barcode_scanner);
    capture = new CaptureManager(this, barcodeScannerView);
    // Reads the scan options that IntentIntegrator put into the intent, and the saved state on
    // recreation, before decode starts a scan.
    capture.initializeFromIntent(getIntent(), savedInstanceState);
    capture.decode();
  }

  @Override
  public Toolbar getToolbar() {
    return toolbar;
  }

  @Override
  protected void onStart() {
    super.onStart();

    // Paired with the unregister in onStop, so torch events are delivered only while the activity
    // is started.
    CommonEventBus.vinDecodeCameraTorchEventBus.register(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    capture.onResume();
    if(firstTime)
      firstTime = false;

    // Runs on every resume, so the footer is re-anchored even after returning from the help
    // overlay.
    reAlignEnterManualButton();
  }

  protected void reAlignEnterManualButton(){

    View button = findViewById(R.id.vin_decode_footer);
    if( button != null){
      // Gives the footer wrap-content size pinned to bottom centre; the rules only take effect if
      // the footer's parent is a RelativeLayout.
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
      // The scanner view sees each key first; only keys it does not consume go to the default
      // handling.
      return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
  }

  public void onEventMainThread(MainThreadEvent event) {
    // Skips the event when no scanner view was found.
    if(barcodeScannerView == null) {
      return;
    }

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
    // The label holds the current mode's name, so its text must be a FLASH_MODE constant name or
    // valueOf throws. Example: a label of ON becomes OFF and the torch switches off, and a second
    // tap restores ON.
    FLASH_MODE current = FLASH_MODE.ON;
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

  /**
   * Fires the analytics hook, which is empty here and left for subclasses, before opening the
   * overlay.
   */
  public void launchHelpOverlay() {
    helpOverlayAnalytics();

    Intent intent = new Intent(this, OverlayActivity.class);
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
    // QR mode shows the red image and hides the red line; barcode mode does the opposite.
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

}
