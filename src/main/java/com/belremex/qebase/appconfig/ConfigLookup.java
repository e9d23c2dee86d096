/*
 * Answers yes/no feature questions for the current claim. Each public switch passes a code and a
 * boolean resource to lookup. When the dynamic-config resource is true, lookup reads a string
 * stored in the app's preferences under the code followed by AppState.CLAIM_REF_ID; a stored value
 * wins, and otherwise the resource default is returned. CLAIM_REF_ID must be set first, or the key
 * ends in "null" and a value stored for the real claim is never found.
 */
package com.belremex.qebase.appconfig;

import android.content.Context;

import com.belremex.qebase.R;
import com.belremex.qebase.helper.Utility;

/**
 * The app's feature switches. Each has its default in the resources; with dynamic config on, the
 * value the server sent for the claim (kept by the summary screen under code + claim) wins.
 */
public class ConfigLookup {

    public static boolean analyticsEnabled(Context context) {
        return lookup(context, "ANALYTICS", R.bool.config_analytics_enabled);
    }

    public static boolean shareEstimate(Context context) {
        return lookup(context, "SHARE_ESTIMATE", R.bool.config_share_estimate);
    }

    public static boolean videoMandatory(Context context) {
        return lookup(context, "VIDEO_MANDATORY", R.bool.config_video_mandatory);
    }

    public static boolean videoAudioMandatory(Context context) {
        return lookup(context, "VIDEO_AUDIO_MANDATORY", R.bool.config_video_audio_mandatory);
    }

    public static boolean heatmapsEnabled(Context context) {
        return lookup(context, "HEATMAPS", R.bool.config_heatmaps_enabled);
    }

    public static boolean retakeButtonDisabled(Context context) {
        return lookup(context, "RETAKE_BUTTON_DISABLED", R.bool.config_retake_button_disabled);
    }

    public static boolean poiEnabled(Context context) {
        return lookup(context, "POI", R.bool.config_poi_enabled);
    }

    public static boolean contactCardEnabled(Context context) {
        return lookup(context, "CONTACT_CARD", R.bool.config_contact_card_enabled);
    }

    public static boolean smartSearchEnabled(Context context) {
        return lookup(context, "SMART_SEARCH", R.bool.config_smart_search_enabled);
    }

    public static boolean surveyEnabled(Context context) {
        return lookup(context, "SURVEY", R.bool.config_survey_enabled);
    }

    public static boolean appRatingEnabled(Context context) {
        return lookup(context, "APP_RATING", R.bool.config_app_rating_enabled);
    }

    public static boolean qvEnabled(Context context) {
        return lookup(context, "QUICK_VALUATION", R.bool.config_qv_enabled);
    }

    /** Whether the server's app config is fetched; from the resources only. */
    public static boolean dynamicConfigEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.config_dynamic_config_enabled);
    }

    /**
     * Example: for code "POI" and claim id "C1" the key is "POIC1". A stored "true" (any case)
     * returns true, any other stored text such as "yes" returns false, and no stored value falls
     * through to the resource.
     */
    private static boolean lookup(Context context, String code, int defaultResId) {
        // When dynamic config is off, stored values are ignored even if they exist.
        if (dynamicConfigEnabled(context)) {
            String value = Utility.getPreferences(context).getString(code + AppState.CLAIM_REF_ID, null);
            if (value != null) {
                return Boolean.parseBoolean(value);
            }
        }
        return context.getResources().getBoolean(defaultResId);
    }
}
