package com.belremex.sdk.android.uiquickvaluation.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.belremex.sdk.android.services.rest.context.ENV;

/**
 * What a salvage yard's inspection keeps on the device: the odometer step and the photo guidance
 * choice. The odometer is kept per claim.
 */
public class SalvorDataUtil {

    private static final String PREFERENCES = "qv.salvor.preferences";
    private static final String ODOMETER = "odometer-";
    private static final String ODOMETER_NOT_VISIBLE = "odometer_not_visible-";
    private static final String ODOMETER_COMPLETE = "odometer_complete-";
    private static final String OPTIONS_COMPLETE = "options_complete-";
    private static final String PHOTO_GUIDANCE = "photo_guidance";
    private static final String USER_AUTO_PHOTO_GUIDANCE = "user_auto_photo_guidance";

    /**
     * The odometer step keeps its own readings only in the salvage yard's mode.
     */
    public static boolean salvorPcModeEnabled(Context context) {
        return QV_MODE.get(context) == QV_MODE.SALVOR;
    }

    public static String getOdometerPhotoCollectionKey(Context context) {
        return "qv.salvor.odometer-" + ENV.getClaimreferenceid();
    }

    public static Integer retrieveOdometer(Context context) {
        String key = ODOMETER + ENV.getClaimreferenceid();
        return preferences(context).contains(key) ? preferences(context).getInt(key, 0) : null;
    }

    public static void saveOdometer(Context context, int odometer) {
        preferences(context).edit().putInt(ODOMETER + ENV.getClaimreferenceid(), odometer).apply();
    }

    public static void saveOdometerComplete(Context context) {
        preferences(context).edit().putBoolean(ODOMETER_COMPLETE + ENV.getClaimreferenceid(), true).apply();
    }

    public static boolean getOdometerNotVisible(Context context) {
        return preferences(context).getBoolean(ODOMETER_NOT_VISIBLE + ENV.getClaimreferenceid(), false);
    }

    public static void saveOdometerNotVisible(Context context, boolean notVisible) {
        preferences(context).edit().putBoolean(ODOMETER_NOT_VISIBLE + ENV.getClaimreferenceid(), notVisible).apply();
    }

    public static boolean getOptionsComplete(Context context) {
        return preferences(context).getBoolean(OPTIONS_COMPLETE + ENV.getClaimreferenceid(), false);
    }

    public static void setPhotoGuidanceEnabled(Context context, boolean enabled) {
        preferences(context).edit().putBoolean(PHOTO_GUIDANCE, enabled).apply();
    }

    public static boolean getUserAutoPhotoGuidanceFlag(Context context) {
        return preferences(context).getBoolean(USER_AUTO_PHOTO_GUIDANCE, true);
    }

    public static void setUserAutoPhotoGuidanceFlag(Context context, boolean enabled) {
        preferences(context).edit().putBoolean(USER_AUTO_PHOTO_GUIDANCE, enabled).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
