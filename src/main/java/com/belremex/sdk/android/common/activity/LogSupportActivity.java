package com.belremex.sdk.android.common.activity;

import androidx.appcompat.app.AppCompatActivity;

import com.belremex.sdk.android.common.logging.SDKLogger;
import com.belremex.sdk.android.common.logging.SDKLoggerFactory;

/**
 * Base activity of the SDK screens, with their logger.
 */
public class LogSupportActivity extends AppCompatActivity {

    protected final SDKLogger log = SDKLoggerFactory.getLogger();
}
