package com.belremex.sdk.android.uiquickvaluation.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Who is logged on to a salvage-yard or repair-shop app, as the app tells it after the logon.
 */
public class SalvorRuntimeVariableProvider {

    private static final String PREFERENCES = "qv.salvor.user";
    private static final String USER_ID = "user_id";

    public static String getCurrentUserId(Context context) {
        return preferences(context).getString(USER_ID, null);
    }

    public static void setCurrentUserId(Context context, String userId) {
        preferences(context).edit().putString(USER_ID, userId).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
