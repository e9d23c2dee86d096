/*
 * Shows the salvage-yard entry screen. It sets a white "Enter Salvage Yard" header at text size 20
 * and shows the salvor help dialog when the stored preference flag is not yet set. It also
 * installs a toolbar whose hamburger item opens the shared menu dialog anchored on that toolbar.
 */
package com.belremex.sdk.android.uiquickvaluation.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.uiquickvaluation.R;
import com.belremex.sdk.android.uiquickvaluation.util.QvUserHelpDialog;
import com.belremex.sdk.android.uiquickvaluation.util.QvUserPreferencesUtil;

/**
 * Enter salvage yard screen.
 */
public class EnterSalvageYardActivity extends LogSupportActivity
{

    /**
     * Needed by onOptionsItemSelected as the anchor for the menu dialog.
     */
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_enter_salvage_yard);

        ((TextView) findViewById(R.id.txtHeader)).setText("Enter Salvage Yard");
        ((TextView) findViewById(R.id.txtHeader)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtHeader)).setTextSize(20);

        // The help dialog appears on every creation of this screen until the stored flag reads
        // true.
        if(!QvUserPreferencesUtil.getShownHelpDialogFlagSalvor(this)) {
            QvUserHelpDialog.showSalvorHelpDialog(this);
        }

        toolbar = (Toolbar)findViewById(R.id.toolbar_enter_salvage_yard);
        // Making the toolbar the action bar is what lets onCreateOptionsMenu place the hamburger
        // item on it; its default title is then hidden.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.quick_valuation_menu_actions_hamburger_only, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // True is returned for every item, so all selections count as handled even when nothing is
        // shown.
        if(item.getItemId() == R.id.action_show_menu) {
            QvUserHelpDialog.showMenuDialog(this, toolbar);
        }
        return true;
    }
}
