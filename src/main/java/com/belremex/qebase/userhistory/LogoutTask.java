/*
 * Background task that clears a signed-in session's stored data and, when asked, sends the user
 * back to the login screen. doInBackground clears the photo-capture configuration, deletes session
 * keys from the DataService persistence store and resets the environment and claim values. It then
 * wipes the shared preferences and restores the few values that must survive. It keeps the claim
 * ID and last name in fields so that onPostExecute, which runs on the main thread afterwards, can
 * put them back into AppState for a EULA re-login.
 */
package com.belremex.qebase.userhistory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.belremex.mobile.sdk.android.qephotocapture.utils.QEPhotoCaptureConfigurationFactory;
import com.belremex.qebase.R;
import com.belremex.qebase.activity.QeActivityProvider;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.qebase.helper.KeyHelper;
import com.belremex.qebase.helper.Utility;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.services.persistence.KeyValuePersistenceService;
import com.belremex.sdk.android.services.rest.context.ENV;
import com.belremex.sdk.android.services.rest.context.ENVFactory;
import com.belremex.sdk.android.uiquickvaluation.util.QvDataUtil;
import com.belremex.sdk.android.uiquickvaluation.util.QvUserPreferencesUtil;

public class LogoutTask extends AsyncTask {
    /**
     * Set from forceExit. When true, onPostExecute starts the login activity and finishes the
     * current activities.
     */
    private boolean autoLaunchLoginActivity;
    private boolean autoLaunchLoginActivityForEULAUpdated = false;
    Context mContext;
    private String backupClaimID;
    private String backupLastName;

    /**
     * mContext must be an Activity whenever forceExit is true, because onPostExecute casts it to
     * call finishAffinity.
     */
    public LogoutTask(Context mContext, boolean forceExit, boolean reAuthenticateEULA ) {
        this.autoLaunchLoginActivity = false;
        this.mContext = mContext;
        this.autoLaunchLoginActivity = forceExit;
        this.autoLaunchLoginActivityForEULAUpdated = reAuthenticateEULA;
    }
    @Override
    protected Object doInBackground(Object[] params) {
        SharedPreferences appPreferences = mContext.getApplicationContext().getSharedPreferences(mContext.getString(R.string.shared_pref_key), Context.MODE_PRIVATE);
        // Read before the preferences are cleared below and written back afterwards, so the
        // logged-in user history survives logout.
        UserInfoHistoryList loggedUserInfoHistory = Utility.getLoggedUserInfoHistory(mContext);
        try {
            // Failures here are only logged, so the rest of the cleanup still runs.
            QEPhotoCaptureConfigurationFactory.getInstance(mContext).clearVehicleType();
        } catch (Exception e) {
            String error = "" + e.toString();
            Log.i("Error:", error);
        }
        SDKConfigurator.setContactInfoResponse(null);
        // Clear PhotoCapture data during Logout
        QEPhotoCaptureConfigurationFactory.getInstance(mContext).reconfigure();
        QEPhotoCaptureConfigurationFactory.getInstance(mContext).clearInstance();
        // Saved before editor.clear wipes them. onPostExecute restores these into AppState only
        // for the EULA flow.
        backupClaimID = appPreferences.getString(mContext.getString(R.string.shared_pref_claim_ref_key), null);
        backupLastName = appPreferences.getString(mContext.getString(R.string.shared_pref_last_name_key), null);

        try {
            String keyForKeyHelper = appPreferences.getString(mContext.getString(R.string.shared_pref_claim_ref_key), null);
            // Runs only when a claim reference was saved, and before the persistence store below
            // is opened.
            if (keyForKeyHelper != null) {
                KeyHelper.setupKeys(keyForKeyHelper, mContext);
            }
            // Each delete is guarded by previouslySaved, so keys that were never stored are
            // skipped rather than deleted.
            if (DataService.getInstance(mContext) != null && DataService.getInstance(mContext).getPersistenceService() != null) {
                KeyValuePersistenceService dbPersistence = DataService.getInstance(mContext).getPersistenceService();
                if (previouslySaved("LAST_USED_CLAIM_KEY", dbPersistence)) {
                    dbPersistence.delete("LAST_USED_CLAIM_KEY");
                }
                if (previouslySaved(AppState.DB_PASS_PHRASE, dbPersistence)) {
                    dbPersistence.delete(AppState.DB_PASS_PHRASE);
                }
                if (previouslySaved("quick.estimate.image.collection", dbPersistence)) {
                    dbPersistence.delete("quick.estimate.image.collection");
                }
                if (previouslySaved("quick.estimate.estimate", dbPersistence)) {
                    dbPersistence.delete("quick.estimate.estimate");
                }
                if (previouslySaved("quick.estimate.estimatepdf", dbPersistence)) {
                    dbPersistence.delete("quick.estimate.estimatepdf");
                }
                if (previouslySaved("quick.estimate.estimate", dbPersistence)) {
                    dbPersistence.delete("quick.estimate.estimate");
                }
                if (previouslySaved(AppState.CLAIM_REF_ID, dbPersistence)) {
                    dbPersistence.delete(AppState.CLAIM_REF_ID);
                }
                if (previouslySaved(AppState.LAST_NAME, dbPersistence)) {
                    dbPersistence.delete(AppState.LAST_NAME);
                }
                if (previouslySaved(AppState.ESTIMATE_KEY, dbPersistence)) {
                    dbPersistence.delete(AppState.ESTIMATE_KEY);
                }
                if (previouslySaved(AppState.ESTIMATE_PDF_NAME, dbPersistence)) {
                    dbPersistence.delete(AppState.ESTIMATE_PDF_NAME);
                }
                QvDataUtil.deleteQvConfigs(DataService.getInstance(mContext));
            }
            // Any exception in this block, including one from the environment reset, is printed,
            // and the remaining steps below still run.
            ENVFactory.getInstance(mContext).resetCurrentEnv(mContext.getString(com.belremex.sdk.android.services.R.string.service_app_environment_default));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ENVFactory.getInstance(mContext).getSHARED_ENV();
        ENV.setClaimreferenceid(null);
        ENVFactory.getInstance(mContext).getSHARED_ENV();
        ENV.setLastName(null);

         // The key is built from the current AppState.CLAIM_REF_ID value, and the same expression
         // is used when writing it back, so the flag is restored under the key it was read from.
         boolean ratingsPromptShowerBoolVal = appPreferences.getBoolean(AppState.CLAIM_REF_ID + "RATINGS_PROMPT_SP_KEY", false);

        SharedPreferences.Editor editor = appPreferences.edit();
        editor.clear();
        // commit writes synchronously, so the clear is finished before the ratings flag is written
        // again.
        editor.commit();

        //putting back the value for the SP that tracks if the ratings prompt was shown to the user
        appPreferences.edit().putBoolean(AppState.CLAIM_REF_ID + "RATINGS_PROMPT_SP_KEY", ratingsPromptShowerBoolVal).apply();

        Utility.storeLoggedUserInfoList(mContext.getApplicationContext(), loggedUserInfoHistory);
        SDKConfigurator.setContactInfoResponse(null);
        //cleaning up the stored qv user values
        QvUserPreferencesUtil.clearAllUserValues(mContext);

        return null;
    }

    private boolean previouslySaved(String key, KeyValuePersistenceService dbPersistence) {
        // Returns false for a null or empty key, or for one the store reports as absent. Returns
        // true only for a non-empty key that exists.
        if (key == null || "".equals(key) || !dbPersistence.exists(key)) {
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Object object) {
        // Runs on the main thread after doInBackground returns. With forceExit false it does
        // nothing.
        if (autoLaunchLoginActivity) {
            Intent intent = new Intent(mContext, QeActivityProvider.getLoginActivity());
            //while reAuthenticating for the updated EULA restore the claim ref id and last name
            if(autoLaunchLoginActivityForEULAUpdated) {
                // The extra marks the login as a EULA re-authentication, and the saved claim ID
                // and last name go back into AppState for it.
                intent.putExtra("sp_go_to_login_for_updated_eula", true);
                //set the AppState again
                AppState.CLAIM_REF_ID = backupClaimID;
                AppState.LAST_NAME = backupLastName;
            }
            mContext.startActivity(intent);
            ((Activity) mContext).finishAffinity();
        }
    }
}
