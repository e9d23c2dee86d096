package com.belremex.sdk.android.uiquickvaluation.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.belremex.sdk.android.uiquickvaluation.R;

/**
 * Who runs the quick valuation: a salvage yard, a repair shop, or the vehicle's owner.
 */
public enum QV_MODE {
    SALVOR, DRP, CONSUMER;

    private static final String PREFERENCES = "qv.mode";

    /**
     * The app's mode: the one the app set at its start, else its qv_mode setting.
     */
    public static QV_MODE get(Context context) {
        return valueOf(preferences(context).getString(PREFERENCES, context.getString(R.string.qv_mode)));
    }

    /**
     * Sets the mode the app runs the SDK's screens in, from its start on.
     */
    public static void set(Context context, QV_MODE mode) {
        preferences(context).edit().putString(PREFERENCES, mode.name()).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
