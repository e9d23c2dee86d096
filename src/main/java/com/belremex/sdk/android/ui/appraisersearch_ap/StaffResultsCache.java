package com.belremex.sdk.android.ui.appraisersearch_ap;

import com.belremex.sdk.android.domain.advancepackage.appraisersearch.Appraiser;

import java.util.List;

/**
 * Hands the staff appraisers a search found to the time slot screen, outside the Intent.
 */
public class StaffResultsCache {

    private static List<Appraiser> appraisers;

    public static List<Appraiser> getAppraisers() {
        return appraisers;
    }

    public static void setAppraisers(List<Appraiser> appraisers) {
        StaffResultsCache.appraisers = appraisers;
    }
}
