/*
 * Stores booleans and one string in a private SharedPreferences file reached through the
 * application context, so every screen sees the same values. The getters default to false, or to
 * null for the collection key, when a value was never saved. Saves use apply, which updates the
 * in-memory values at once and writes to disk later. clearAllUserValues uses commit, so the file
 * is emptied before it returns.
 */
package com.belremex.sdk.android.uiquickvaluation.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The quick valuation's progress and prompts for the user, kept in its own preferences file and
 * wiped at logout.
 */
public class QvUserPreferencesUtil {

    private static final String PREFERENCES = "qv.user.preferences";
    private static final String SHOWN_HELP_DIALOG = "shown_help_dialog";
    private static final String SHOWN_HELP_DIALOG_SALVOR = "shown_help_dialog_salvor";
    private static final String THIRD_ROW_PROMPT = "third_row_prompt";
    private static final String VEHICLE_CONDITION_COMPLETE = "vehicle_condition_complete";
    private static final String VEHICLE_EQUIPMENT_COMPLETE = "vehicle_equipment_complete";
    private static final String ODOMETER_COMPLETE = "odometer_complete";
    private static final String INITIAL_COLLECTION_KEY = "initial_collection_key";

    public static void saveShownHelpDialogFlag(Context context, boolean shown) {
        preferences(context).edit().putBoolean(SHOWN_HELP_DIALOG, shown).apply();
    }

    public static boolean getShownHelpDialogFlagSalvor(Context context) {
        return preferences(context).getBoolean(SHOWN_HELP_DIALOG_SALVOR, false);
    }

    public static void saveShownHelpDialogFlagSalvor(Context context, boolean shown) {
        preferences(context).edit().putBoolean(SHOWN_HELP_DIALOG_SALVOR, shown).apply();
    }

    public static void saveThirdRowPromptFlag(Context context, boolean prompt) {
        preferences(context).edit().putBoolean(THIRD_ROW_PROMPT, prompt).apply();
    }

    public static boolean getVehicleConditionCompleteFlag(Context context) {
        return preferences(context).getBoolean(VEHICLE_CONDITION_COMPLETE, false);
    }

    public static void saveVehicleConditionCompleteFlag(Context context, boolean complete) {
        // The completion flags apply to the whole file, not to one claim, unlike the per-claim
        // flags in SalvorDataUtil.
        preferences(context).edit().putBoolean(VEHICLE_CONDITION_COMPLETE, complete).apply();
    }

    public static boolean getVehicleEquipmentCompleteFlag(Context context) {
        return preferences(context).getBoolean(VEHICLE_EQUIPMENT_COMPLETE, false);
    }

    public static void saveVehicleEquipmentCompleteFlag(Context context, boolean complete) {
        preferences(context).edit().putBoolean(VEHICLE_EQUIPMENT_COMPLETE, complete).apply();
    }

    public static boolean getOdometerCompleteFlag(Context context) {
        return preferences(context).getBoolean(ODOMETER_COMPLETE, false);
    }

    public static void saveOdometerCompleteFlag(Context context, boolean complete) {
        preferences(context).edit().putBoolean(ODOMETER_COMPLETE, complete).apply();
    }

    public static String getInitialCollectionKey(Context context) {
        // null means no initial collection key has been recorded.
        return preferences(context).getString(INITIAL_COLLECTION_KEY, null);
    }

    public static void saveInitialCollectionKey(Context context, String key) {
        preferences(context).edit().putString(INITIAL_COLLECTION_KEY, key).apply();
    }

    public static void clearAllUserValues(Context context) {
        // commit blocks until the file is written, so the flags stay gone even if the process ends
        // right after logout.
        preferences(context).edit().clear().commit();
    }

    private static SharedPreferences preferences(Context context) {
        // Going through the application context gives one shared file, whatever context the caller
        // passes.
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
