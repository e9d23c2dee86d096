package com.belremex.sdk.android.ui.appraisersearch_ap.intent;

import android.content.Context;
import android.content.Intent;

import com.belremex.sdk.android.ui.appraisersearch_ap.RepairFacilitySearchActivity;

/**
 * Intents that open the appraiser searches.
 */
public class SmartSearchIntentCreator {

    /**
     * The search over repair facilities and drive-in appraisers.
     */
    public static Intent createRfHybridIntent(Context context) {
        return new Intent(context, RepairFacilitySearchActivity.class);
    }
}
