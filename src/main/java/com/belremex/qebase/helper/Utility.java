/*
 * App-level helpers on top of the SDK's Utility: the VIN, deep link values and the history of
 * logged-on claims, the last kept as Gson JSON, are stored in preferences. The class also checks
 * session and data expiry, queries the claim's video collection in the data service, and shows the
 * logout and rating dialogs. Preference reads and writes all go through getPreferences, and writes
 * use apply, so they reach disk later but are read back at once. The video queries use the
 * collection key RunTimeVariableProvider holds at the time of the call.
 */
package com.belremex.qebase.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.belremex.qebase.R;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.qebase.consent.ConsentController;
import com.belremex.qebase.userhistory.LogoutTask;
import com.belremex.qebase.userhistory.UserInfoHistory;
import com.belremex.qebase.userhistory.UserInfoHistoryList;
import com.belremex.sdk.android.common.provider.RunTimeVariableProvider;
import com.belremex.sdk.android.domain.VideoCollection;
import com.belremex.sdk.android.domain.VideoItem;
import com.belremex.sdk.android.services.data.DataService;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The app's helpers over the SDK's; what the claim flow keeps lives in the preferences file
 * shared_pref_key.
 */
public class Utility extends com.belremex.sdk.android.common.Utility {

    public static final String VIN_VALUE_KEY = "vin_value";
    public static final String VIN_SCANNED_KEY = "is_vin_scanned_success";
    public static final String USER_INFO_HISTORY_KEY = "user_info_history";
    public static final String DEEP_LINK_CLAIM_ID = "deep_link_claim_id";
    public static final String DEEP_LINK_LAST_NAME = "deep_link_last_name";
    public static final String DEEP_LINK_AGENT_FIRST_NAME = "deep_link_agent_first_name";
    public static final String DEEP_LINK_AGENT_LAST_NAME = "deep_link_agent_last_name";
    public static final String DEEP_LINK_SIGHT_CALL_URL = "deep_link_sight_call_url";

    /**
     * Private to the app; every key constant in this class is read from or written to this one
     * file.
     */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(context.getString(R.string.shared_pref_key), Context.MODE_PRIVATE);
    }

    /**
     * Keeps the claim's VIN, and whether it was scanned rather than typed.
     */
    public static void saveVINValue(Context context, String vin, boolean scanned) {
        // Both values go in one edit, so they are committed together.
        getPreferences(context).edit()
                .putString(VIN_VALUE_KEY, vin)
                .putBoolean(VIN_SCANNED_KEY, scanned)
                .apply();
    }

    public static String getSavedVINValue(Context context) {
        // Gives an empty string when no VIN was saved.
        return getPreferences(context).getString(VIN_VALUE_KEY, "");
    }

    public static boolean getPreferenceKeyBoolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    /**
     * Keeps what a deep link carried, for the login and video chat screens.
     */
    public static void saveDeepLinkValues(Context context, String claimId, String lastName, String agentFirstName,
                                          String agentLastName, String sightCallURL) {
        // A null argument removes its key, as putString with null does.
        getPreferences(context).edit()
                .putString(DEEP_LINK_CLAIM_ID, claimId)
                .putString(DEEP_LINK_LAST_NAME, lastName)
                .putString(DEEP_LINK_AGENT_FIRST_NAME, agentFirstName)
                .putString(DEEP_LINK_AGENT_LAST_NAME, agentLastName)
                .putString(DEEP_LINK_SIGHT_CALL_URL, sightCallURL)
                .apply();
    }

    public static void clearDeepLinkValues(Context context) {
        // Removes all five deep link keys in one edit.
        getPreferences(context).edit()
                .remove(DEEP_LINK_CLAIM_ID)
                .remove(DEEP_LINK_LAST_NAME)
                .remove(DEEP_LINK_AGENT_FIRST_NAME)
                .remove(DEEP_LINK_AGENT_LAST_NAME)
                .remove(DEEP_LINK_SIGHT_CALL_URL)
                .apply();
    }

    /**
     * A logon lasts login_session_duration_hours.
     */
    public static boolean isLoginSessionExpired(Context context, long loginTimeMs) {
        // For example, if the resource were 8, the limit would be 28,800,000 ms. A logon 8 hours
        // and 1 ms ago is then expired; exactly 8 hours ago is not, since the test is strictly
        // greater.
        long duration = TimeUnit.HOURS.toMillis(context.getResources().getInteger(R.integer.login_session_duration_hours));
        return System.currentTimeMillis() - loginTimeMs > duration;
    }

    /**
     * A claim's data is kept data_expiry_duration days after its last logon.
     */
    public static boolean isDataExpired(Context context, long lastLoggedInTime) {
        // The same strict comparison as above, measured in days; a timestamp in the future gives a
        // negative difference and is never expired.
        long duration = TimeUnit.DAYS.toMillis(context.getResources().getInteger(R.integer.data_expiry_duration));
        return System.currentTimeMillis() - lastLoggedInTime > duration;
    }

    public static UserInfoHistoryList getLoggedUserInfoHistory(Context context) {
        String json = getPreferences(context).getString(USER_INFO_HISTORY_KEY, null);
        // No stored JSON gives an empty list; otherwise Gson parses the stored text into the list
        // type.
        return json == null ? new UserInfoHistoryList() : new Gson().fromJson(json, UserInfoHistoryList.class);
    }

    public static void storeLoggedUserInfoList(Context context, UserInfoHistoryList list) {
        // The whole list is serialized and rewritten on each store.
        getPreferences(context).edit().putString(USER_INFO_HISTORY_KEY, new Gson().toJson(list)).apply();
    }

    /**
     * Notes a claim's logon in the history; a claim has one entry, with its last logon.
     */
    public static void addUserInfoHistory(Context context, UserInfoHistory entry) {
        UserInfoHistoryList list = getLoggedUserInfoHistory(context);
        // Removing before adding keeps one entry per claim; the new entry goes last, so the list
        // ends with the latest logon.
        removeClaim(list, entry.getClaimID());
        list.getUserInfoHistoryList().add(entry);
        storeLoggedUserInfoList(context, list);
    }

    public static void deleteUserInfoHistory(Context context, UserInfoHistory entry) {
        UserInfoHistoryList list = getLoggedUserInfoHistory(context);
        removeClaim(list, entry.getClaimID());
        storeLoggedUserInfoList(context, list);
    }

    private static void removeClaim(UserInfoHistoryList list, String claimId) {
        Iterator<UserInfoHistory> iterator = list.getUserInfoHistoryList().iterator();
        while (iterator.hasNext()) {
            // Claim ids are compared ignoring case, and every match is removed, not just the
            // first.
            if (iterator.next().getClaimID().equalsIgnoreCase(claimId)) {
                iterator.remove();
            }
        }
    }

    /**
     * The vehicle's body type, which picks the photo set.
     */
    public static String getBodyType(Context context) {
        // Always the default body type resource; the context is used only to read it.
        return context.getString(R.string.default_body_type);
    }

    /**
     * Opens the app's system settings, where the user can grant what was denied.
     */
    public static void launchSettingsScreen(Activity activity) {
        // The package URI picks this app's details page in system settings.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /**
     * The claim's videos that reached the server.
     */
    public static List<VideoItem> getVideoUploadedList(DataService dataService) {
        List<VideoItem> uploaded = new ArrayList<>();
        String key = RunTimeVariableProvider.getVideoCollectionKey();
        // No key, no stored collection or a null video list each give an empty list.
        if (key != null && dataService.videoCollectionExists(key)) {
            VideoCollection collection = dataService.getVideoCollection(key);
            if (collection.getVideos() != null) {
                for (VideoItem video : collection.getVideos()) {
                    if (video.isUploaded()) {
                        uploaded.add(video);
                    }
                }
            }
        }
        return uploaded;
    }

    /**
     * The claim's videos uploaded at the given time.
     */
    public static List<VideoItem> getVideoListByTimestamp(DataService dataService, long timestamp) {
        List<VideoItem> videos = new ArrayList<>();
        for (VideoItem video : getVideoUploadedList(dataService)) {
            // Only videos whose last upload time equals the timestamp exactly are included.
            if (video.getLastUploaded() == timestamp) {
                videos.add(video);
            }
        }
        return videos;
    }

    /**
     * Whether the terms the claim accepted were replaced by a new version.
     */
    public static boolean isEULAUpdated(Context context) {
        return ConsentController.isConsentUpdated(context, AppState.CLAIM_REF_ID);
    }

    /**
     * Asks the user, then logs out and goes back to the login screen.
     */
    public static void logoutWithConfirmation(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.logout_title)
                .setMessage(R.string.logout_message)
                .setPositiveButton(R.string.logout_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new LogoutTask(activity, true, false).execute();
                    }
                })
                .setNegativeButton(R.string.logout_negative, null)
                .show();
    }

    /**
     * Asks once per claim for a rating in the app store; the answer is noted where the summary
     * screen looks for it.
     */
    public static void promptForRating(final Activity activity, final String claimRefId, final DataService dataService) {
        // The key starts with the claim id, so each claim is asked on its own. Both buttons save
        // true under it; dismissing the dialog without a button saves nothing.
        final String key = claimRefId + "RATINGS_PROMPT_SP_KEY";
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rating_prompt_title)
                .setMessage(R.string.rating_prompt_message)
                .setPositiveButton(R.string.rating_prompt_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dataService.getPersistenceService().save(key, true);
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                })
                .setNegativeButton(R.string.rating_prompt_negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dataService.getPersistenceService().save(key, true);
                    }
                })
                .show();
    }

    /**
     * Whether a photo's retake key is one the adjuster's label names; case is ignored and a '*'
     * in the label stands for any text.
     */
    public static boolean imagePatternMatch(String label, String key) {
        if (label == null || key == null) {
            return false;
        }
        // The limit of -1 keeps empty trailing parts, so a label ending in '*' still ends the
        // pattern with ".*". For example, "Front*Door" splits into "front" and "door" and becomes
        // quote("front") + ".*" + quote("door"). That matches "front_left_door" but not
        // "rear_door", because matches needs the whole key.
        String[] parts = label.toLowerCase().split("\\*", -1);
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            // Quoting makes any regex metacharacters in the label literal; only '*' acts as a
            // wildcard.
            regex.append(java.util.regex.Pattern.quote(parts[i]));
            if (i < parts.length - 1) {
                regex.append(".*");
            }
        }
        return key.toLowerCase().matches(regex.toString());
    }

    /**
     * The permissions the app declares that the user granted.
     */
    public static ArrayList<String> getAllGrantedPermissions(Activity activity) {
        ArrayList<String> granted = new ArrayList<>();
        try {
            // These are the permissions declared in the app's manifest; the field is null when it
            // declares none.
            String[] requested = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS)
                    .requestedPermissions;
            if (requested != null) {
                for (String permission : requested) {
                    if (androidx.core.content.ContextCompat.checkSelfPermission(activity, permission)
                            == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                        granted.add(permission);
                    }
                }
            }
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            // The app's own package not being found is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        return granted;
    }

    /**
     * Whether one of the claim's videos is still to be sent.
     */
    public static boolean isAnyPendingVideoUpload(DataService dataService) {
        String key = RunTimeVariableProvider.getVideoCollectionKey();
        // The lookup is the same as in getVideoUploadedList, but it stops at the first video not
        // yet uploaded; no key or no collection gives false.
        if (key != null && dataService.videoCollectionExists(key)) {
            VideoCollection collection = dataService.getVideoCollection(key);
            if (collection.getVideos() != null) {
                for (VideoItem video : collection.getVideos()) {
                    if (!video.isUploaded()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
