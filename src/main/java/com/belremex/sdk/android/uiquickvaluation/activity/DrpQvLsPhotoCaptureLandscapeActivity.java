/*
 * Adds to the landscape photo-capture screen a hamburger menu that is inflated only in DRP mode
 * and opens the shared menu dialog. In onCreate it takes the parent's toolbar and installs it as
 * the action bar, so the menu callbacks have a bar to attach to and can anchor the dialog on it.
 */
package com.belremex.sdk.android.uiquickvaluation.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.belremex.sdk.android.uiquickvaluation.R;
import com.belremex.sdk.android.uiquickvaluation.util.QV_MODE;
import com.belremex.sdk.android.uiquickvaluation.util.QvUserHelpDialog;

/**
 * Version of the quick valuation photo capture screen that supports DRP workflow.
 * Enables the adjuster's claim menu option.
 */
public class DrpQvLsPhotoCaptureLandscapeActivity extends QvLsPhotoCaptureLandscapeActivity
{

    /**
     * Set in onCreate and passed to the menu dialog as its anchor.
     */
    private Toolbar toolbar;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();

        // only DRP mode shows the hamburger menu
        if (QV_MODE.get(this) == QV_MODE.DRP) {
            // In any other mode the menu stays empty, though true is still returned.
            menuInflater.inflate(R.menu.quick_valuation_menu_actions_hamburger_only, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.action_show_menu) {
            QvUserHelpDialog.showMenuDialog(this, toolbar);
        }
        return true;
    }

    @Override
    protected boolean enableAdjusterClaimMenu() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate so that the parent's setup is complete before its toolbar
        // is fetched and made the action bar.
        toolbar = getToolbar();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }
}
