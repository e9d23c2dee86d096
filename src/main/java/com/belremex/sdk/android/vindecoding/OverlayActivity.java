package com.belremex.sdk.android.vindecoding;

import android.os.Bundle;
import android.view.View;

import com.belremex.sdk.android.common.activity.LogSupportActivity;

/**
 * Full-screen help on scanning a VIN; the close button returns to the scanner.
 */
public class OverlayActivity extends LogSupportActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vin_help_overlay);
    }

    public void closeOverlay(View view) {
        finish();
    }
}
