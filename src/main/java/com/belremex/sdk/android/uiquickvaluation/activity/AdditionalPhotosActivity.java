/*
 * Hosts the additional-information fragment as the whole content of the screen; the fragment does
 * the work.
 */
package com.belremex.sdk.android.uiquickvaluation.activity;

import android.os.Bundle;

import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.uiquickvaluation.fragment.AdditionalInformationFragment;

/**
 * The screen of the quick valuation's additional photos.
 */
public class AdditionalPhotosActivity extends LogSupportActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start: after recreation the fragment manager restores the fragment under
        // its tag, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, AdditionalInformationFragment.newInstance(), AdditionalInformationFragment.TAG)
                    .commit();
        }
    }
}
