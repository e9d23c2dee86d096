/*
 * Each key is a fixed prefix joined by a dash to the lower-cased claim id that ENV holds at call
 * time. The same call therefore returns a different key once another claim is set. The odometer
 * visibility flag is held in a static field rather than in a key.
 */
package com.belremex.sdk.android.uiquickvaluation.util;

import android.content.Context;

import com.belremex.sdk.android.services.rest.context.ENV;

/**
 * Keys of what the quick valuation stores for the logged-on claim: its five condition photo
 * collections, the equipment options and the odometer reading.
 */
public class QuickValPhotoCaptureConfigurator {

    /**
     * Static and held in memory only: it is shared by all callers in the process and returns to
     * false when the process restarts.
     */
    private static boolean odometerNotVisible;

    public static String getCondExtKey(Context context) {
        return key("qv.condition.exterior");
    }

    public static String getCondIntKey(Context context) {
        return key("qv.condition.interior");
    }

    public static String getCondDrSideKey(Context context) {
        return key("qv.condition.driverside");
    }

    public static String getCondPassSideKey(Context context) {
        return key("qv.condition.passengerside");
    }

    public static String getAdditionalKey(Context context) {
        return key("qv.condition.additional");
    }

    public static String getOptionKey(Context context) {
        return key("qv.options");
    }

    public static String getOdometerKey(Context context) {
        return key("qv.odometer");
    }

    public static boolean isOdometerNotVisible() {
        return odometerNotVisible;
    }

    public static void setOdometerNotVisible(boolean odometerNotVisible) {
        QuickValPhotoCaptureConfigurator.odometerNotVisible = odometerNotVisible;
    }

    private static String key(String prefix) {
        String claim = ENV.getClaimreferenceid();
        // With the claim "AB12" the odometer key is "qv.odometer-ab12"; with no claim the key ends
        // with the dash alone.
        return prefix + "-" + (claim == null ? "" : claim.toLowerCase());
    }
}
