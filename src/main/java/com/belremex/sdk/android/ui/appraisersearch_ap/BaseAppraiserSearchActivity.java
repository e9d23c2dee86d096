/*
 * Base class for appraiser-search screens. A subclass calls init after setting a layout that has
 * the toolbar and title views; init installs the toolbar as the action bar, hides its default
 * title and shows the given string resource instead.
 */
package com.belremex.sdk.android.ui.appraisersearch_ap;

import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.belremex.sdk.android.common.activity.LogSupportActivity;

public abstract class BaseAppraiserSearchActivity extends LogSupportActivity {

    protected Toolbar toolbar;

    protected void init(int titleStringId) {
        toolbar = findViewById(R.id.appraiser_search_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        TextView title = findViewById(R.id.toolbar_title);
        title.setText(getString(titleStringId));
    }
}
