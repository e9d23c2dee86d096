/*
 * Hosts a QvPcSummaryFragment under a custom toolbar and passes it the PC type string from the
 * launching intent. The fragment is added only on a fresh start. In DRP mode the options menu
 * shows the hamburger-only menu, whose action opens the menu dialog.
 */
package com.belremex.sdk.android.uiquickvaluation.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.belremex.sdk.android.common.Utility;
import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.uiquickvaluation.R;
import com.belremex.sdk.android.uiquickvaluation.fragment.QvPcSummaryFragment;
import com.belremex.sdk.android.uiquickvaluation.util.QV_MODE;
import com.belremex.sdk.android.uiquickvaluation.util.QvUserHelpDialog;

public class QvPcSummaryActivity extends LogSupportActivity {

    private Toolbar toolbar;

    /**
     * Intent extra key for the PC type; if the extra is missing, null is passed to
     * QvPcSummaryFragment.newInstance.
     */
    public static final String INTENT_PC_TYPE = "INTENT_PC_TYPE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qv_pc_summary);

        //Setup the toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        Utility.setStatusBarColor(this);

        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        title.setText(R.string.toolbar_title_qv_pc_summary);
        View backBtn = toolbar.findViewById(R.id.toolbar_back_button);
        // The back arrow only finishes, with no result set.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //Get the intent extras and build the fragment
        String pcType = this.getIntent().getStringExtra(INTENT_PC_TYPE);
        // Built on every create, but used only by the transaction below.
        Fragment qvPcSummaryFragment = QvPcSummaryFragment.newInstance(pcType);

        //Get the Fragment Manager. After a recreation the restored fragment is kept.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.contentContainer, qvPcSummaryFragment, "CONTENT_TAG")
                    .commit();
        }
    }

    @Override
    protected boolean enableAdjusterClaimMenu() {
        // Whether the adjuster claim menu is enabled comes from a boolean resource.
        return getResources().getBoolean(R.bool.enable_adjuster_menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Outside DRP mode nothing is inflated, yet returning true still lets the empty menu be
        // displayed.
        if (QV_MODE.get(this) == QV_MODE.DRP) {
            inflater.inflate(R.menu.quick_valuation_menu_actions_hamburger_only, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_show_menu) {
            QvUserHelpDialog.showMenuDialog(this, toolbar);
        }
        // Every item is reported as handled, including items other than action_show_menu.
        return true;
    }

    @Override
    protected Toolbar getToolbar() {
        // Returns the toolbar set in onCreate, so it is null before then.
        return this.toolbar;
    }

}
