/*
 * Reads and writes claim-flow values in the data service's key-value store, one key per value made
 * of a fixed prefix followed by AppState.CLAIM_REF_ID, so each claim reference keeps its own
 * values. Writes go through save, which deletes the key when the value is null, and most reads go
 * through find, which returns null for a missing key. Every call reads AppState.CLAIM_REF_ID at
 * that moment, so changing it switches each method to another claim's values.
 */
package com.belremex.qebase.userhistory;

import com.belremex.qebase.appconfig.AppState;
import com.belremex.sdk.android.domain.advancepackage.MobileAppointment;
import com.belremex.sdk.android.domain.advancepackage.appraisersearch.Appraiser;
import com.belremex.sdk.android.domain.claiminfo.ClaimInfoResponse;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.services.persistence.KeyValuePersistenceService;

/**
 * What the claim flow keeps in the local store for the logged-on claim.
 */
public class QeDataUtil {

    /**
     * Key prefixes, each ending in a dot before the claim reference; for example CLAIM_INFO with a
     * reference R gives the key "quick.estimate.claiminfo.R".
     */
    private static final String CLAIM_INFO = "quick.estimate.claiminfo.";
    private static final String SELECTED_SHOP = "quick.estimate.selectedshop.";
    private static final String APPOINTMENT = "quick.estimate.appointment.";
    private static final String APPOINTMENT_CREATED = "quick.estimate.appointmentcreated.";
    private static final String POI = "quick.estimate.poi.";
    private static final String SURVEY_SHOWN = "quick.estimate.surveyshown.";
    private static final String VIDEO_CHAT_HISTORY = "quick.estimate.videochathistory.";

    /**
     * Unlike the other getters, this calls the store's find directly, without an exists check, and
     * declares Exception, so callers must handle a failure.
     */
    public static ClaimInfoResponse retrieveSavedClaimInfo(DataService dataService) throws Exception {
        return dataService.getPersistenceService().find(CLAIM_INFO + AppState.CLAIM_REF_ID, ClaimInfoResponse.class);
    }

    public static void saveClaimInfo(DataService dataService, ClaimInfoResponse claimInfo) {
        save(dataService, CLAIM_INFO, claimInfo);
    }

    public static void saveSelectedShop(DataService dataService, Appraiser shop) {
        save(dataService, SELECTED_SHOP, shop);
    }

    public static Appraiser getSavedSelectedShop(DataService dataService) {
        return find(dataService, SELECTED_SHOP, Appraiser.class);
    }

    /**
     * Keeps the booked appointment and when it was booked.
     */
    public static void saveAppointment(DataService dataService, MobileAppointment appointment) {
        save(dataService, APPOINTMENT, appointment);
        // The booking time is stored as a Long of epoch milliseconds under its own key and read
        // back by getSavedApptCreatedDate; a null appointment deletes the appointment key but
        // still writes a new time.
        save(dataService, APPOINTMENT_CREATED, System.currentTimeMillis());
    }

    public static MobileAppointment getSavedAppointment(DataService dataService) {
        return find(dataService, APPOINTMENT, MobileAppointment.class);
    }

    /**
     * Null when no booking time has been saved under the current claim reference.
     */
    public static Long getSavedApptCreatedDate(DataService dataService) {
        return find(dataService, APPOINTMENT_CREATED, Long.class);
    }

    /**
     * Keeps the vehicle's point of impact (1 to 12).
     */
    public static void savePoi(DataService dataService, Integer poi) {
        save(dataService, POI, poi);
    }

    public static boolean savedPoiExists(DataService dataService) {
        // Tells a stored point of impact apart from none, since getSavedPoi returns null both for
        // a missing key and for a stored null.
        return dataService.getPersistenceService().exists(POI + AppState.CLAIM_REF_ID);
    }

    public static Integer getSavedPoi(DataService dataService) {
        return find(dataService, POI, Integer.class);
    }

    public static boolean getSurveyShownFlag(DataService dataService) {
        Boolean shown = find(dataService, SURVEY_SHOWN, Boolean.class);
        // A missing flag reads as false, and the stored Boolean is unboxed only after the null
        // check.
        return shown != null && shown;
    }

    public static void saveSurveyShownFlag(DataService dataService, boolean shown) {
        save(dataService, SURVEY_SHOWN, shown);
    }

    /**
     * Only builds the key from the current claim reference; callers read and write the history
     * under it themselves.
     */
    public static String getVideoChatHistoryKey() {
        return VIDEO_CHAT_HISTORY + AppState.CLAIM_REF_ID;
    }

    private static void save(DataService dataService, String prefix, java.io.Serializable value) {
        KeyValuePersistenceService store = dataService.getPersistenceService();
        // A null value removes the key, so later exists checks and finds see nothing stored for
        // this claim.
        if (value == null) {
            store.delete(prefix + AppState.CLAIM_REF_ID);
        } else {
            store.save(prefix + AppState.CLAIM_REF_ID, value);
        }
    }

    private static <T> T find(DataService dataService, String prefix, Class<T> type) {
        KeyValuePersistenceService store = dataService.getPersistenceService();
        String key = prefix + AppState.CLAIM_REF_ID;
        // Checking exists first makes a missing key return null without calling the store's find.
        return store.exists(key) ? store.find(key, type) : null;
    }
}
