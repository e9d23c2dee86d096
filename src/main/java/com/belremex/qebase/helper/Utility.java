package com.belremex.qebase.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.belremex.qebase.R;

/**
 * The app's helpers over the SDK's; what the claim flow keeps lives in the preferences file
 * shared_pref_key.
 */
public class Utility extends com.belremex.sdk.android.common.Utility {

    public static final String VIN_VALUE_KEY = "vin_value";
    public static final String VIN_SCANNED_KEY = "is_vin_scanned_success";

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(context.getString(R.string.shared_pref_key), Context.MODE_PRIVATE);
    }

    /**
     * Keeps the claim's VIN, and whether it was scanned rather than typed.
     */
    public static void saveVINValue(Context context, String vin, boolean scanned) {
        getPreferences(context).edit()
                .putString(VIN_VALUE_KEY, vin)
                .putBoolean(VIN_SCANNED_KEY, scanned)
                .apply();
    }

    public static String getSavedVINValue(Context context) {
        return getPreferences(context).getString(VIN_VALUE_KEY, "");
    }

    public static boolean getPreferenceKeyBoolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }
}
