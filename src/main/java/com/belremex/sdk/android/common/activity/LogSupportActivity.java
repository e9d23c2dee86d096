package com.belremex.sdk.android.common.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belremex.sdk.android.common.Utility;
import com.belremex.sdk.android.common.logging.SDKLogger;
import com.belremex.sdk.android.common.logging.SDKLoggerFactory;

/**
 * Base activity of the SDK screens, with their logger. A screen that enables it gets the
 * adjuster contact menu in its toolbar.
 */
public class LogSupportActivity extends AppCompatActivity {

    protected final SDKLogger log = SDKLoggerFactory.getLogger();

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (enableAdjusterClaimMenu() && getToolbar() != null) {
            Utility.addAdjusterMenu(this, this, getToolbar(), showLogout());
        }
    }

    /**
     * Whether the toolbar shows the adjuster contact menu.
     */
    protected boolean enableAdjusterClaimMenu() {
        return false;
    }

    /**
     * Whether the adjuster contact menu offers logout.
     */
    protected boolean showLogout() {
        return true;
    }

    /**
     * The toolbar that holds the adjuster contact menu.
     */
    protected Toolbar getToolbar() {
        return null;
    }
}
