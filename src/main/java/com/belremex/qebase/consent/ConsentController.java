package com.belremex.qebase.consent;

import android.content.Context;
import android.content.SharedPreferences;

import com.belremex.qebase.R;

import java.util.Locale;

/**
 * The terms of use and privacy policy a claim accepted, by language: a claim is consented when it
 * accepted the current version in the language asked for.
 */
public class ConsentController {

    public interface ConsentValidationCallback {
        void onConsented();

        void onNeedsConsent();

        void onFailure(Throwable t, String message);
    }

    private static final String PREFERENCES = "quick.estimate.consent";
    public static final String ENGLISH = "en";
    public static final String SPANISH = "es";

    private final Context context;

    public ConsentController(Context context) {
        this.context = context.getApplicationContext();
    }

    public void validateEngConsentForClaim(String claimId, ConsentValidationCallback callback) {
        validate(claimId, ENGLISH, callback);
    }

    public void validateEspConsentForClaim(String claimId, ConsentValidationCallback callback) {
        validate(claimId, SPANISH, callback);
    }

    /**
     * Records that the claim accepted the current version in the device's language.
     */
    public void recordConsent(String claimId) {
        preferences(context).edit().putString(key(claimId, deviceLanguage()), currentVersion(context)).apply();
    }

    /**
     * Whether the claim accepted an older version in the device's language, so it must accept
     * the new one.
     */
    public static boolean isConsentUpdated(Context context, String claimId) {
        if (claimId == null) {
            return false;
        }
        String accepted = preferences(context).getString(key(claimId, deviceLanguage()), null);
        return accepted != null && !accepted.equals(currentVersion(context));
    }

    private void validate(String claimId, String language, ConsentValidationCallback callback) {
        try {
            if (claimId != null
                    && currentVersion(context).equals(preferences(context).getString(key(claimId, language), null))) {
                callback.onConsented();
            } else {
                callback.onNeedsConsent();
            }
        } catch (Exception e) {
            callback.onFailure(e, e.getMessage());
        }
    }

    private static String deviceLanguage() {
        return SPANISH.equalsIgnoreCase(Locale.getDefault().getLanguage()) ? SPANISH : ENGLISH;
    }

    private static String key(String claimId, String language) {
        return claimId.toLowerCase() + "." + language;
    }

    private static String currentVersion(Context context) {
        return context.getString(R.string.consent_version);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
