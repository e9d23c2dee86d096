package com.belremex.sdk.android.uiquickvaluation.activity;

import com.belremex.sdk.android.vindecoding.ex.ToolbarCaptureActivity;

/**
 * The camera screen that scans an inspection's VIN.
 */
public class VinEnterSalvorActivity extends ToolbarCaptureActivity {
}
