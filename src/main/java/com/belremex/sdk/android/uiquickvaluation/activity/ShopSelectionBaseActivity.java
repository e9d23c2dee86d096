package com.belremex.sdk.android.uiquickvaluation.activity;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.uiquickvaluation.R;

/**
 * Base of the screens that pick from a list of checkboxes: a toolbar, a search box, the list and
 * a save button.
 */
public abstract class ShopSelectionBaseActivity extends LogSupportActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_selection_base);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    public abstract void saveSelections();
}
