/*
 * Keeps salvage yard inspection state in one private SharedPreferences file. Values tied to an
 * inspection use keys made of a prefix and ENV's claim id at call time, so ENV must hold the right
 * claim before they are read or written. The yard number, sort and photo guidance use plain keys
 * shared across claims. The in-progress and submitted inspections are stored as two JSON arrays of
 * SalvageAssignment written by Jackson's ObjectMapper. saveAssignment moves an assignment between
 * the arrays by claim id, and the remove helpers use the same claim id match to filter a fetched
 * list against them.
 */
package com.belremex.sdk.android.uiquickvaluation.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.belremex.sdk.android.domain.salvor.SalvageAssignment;
import com.belremex.sdk.android.services.rest.context.ENV;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What a salvage yard's inspection keeps on the device: the yard, the inspections in progress and
 * submitted, the list's sort, the VIN, the odometer step and the photo guidance choice. The VIN
 * and the odometer are kept per claim (the inspection being made).
 */
public class SalvorDataUtil {

    private static final String PREFERENCES = "qv.salvor.preferences";
    private static final String ODOMETER = "odometer-";
    private static final String ODOMETER_NOT_VISIBLE = "odometer_not_visible-";
    private static final String ODOMETER_COMPLETE = "odometer_complete-";
    private static final String OPTIONS_COMPLETE = "options_complete-";
    private static final String PHOTO_GUIDANCE = "photo_guidance";
    private static final String USER_AUTO_PHOTO_GUIDANCE = "user_auto_photo_guidance";
    private static final String YARD_NUMBER = "yard_number";
    private static final String SORT = "sort";
    private static final String VIN = "vin-";
    private static final String IN_PROGRESS = "in_progress";
    private static final String SUBMITTED = "submitted";
    /**
     * One shared mapper is used for both arrays; its default settings decide how SalvageAssignment
     * fields and dates are written.
     */
    private static final ObjectMapper mapper = new ObjectMapper();

    /**
     * The odometer step keeps its own readings only in the salvage yard's mode.
     */
    public static boolean salvorPcModeEnabled(Context context) {
        // Reads QV_MODE on each call, so a later QV_MODE.set takes effect at once.
        return QV_MODE.get(context) == QV_MODE.SALVOR;
    }

    public static String getOdometerPhotoCollectionKey(Context context) {
        // Unlike the QuickValPhotoCaptureConfigurator keys, the claim id keeps its case here; for
        // example, the claim "AB12" gives "qv.salvor.odometer-AB12".
        return "qv.salvor.odometer-" + ENV.getClaimreferenceid();
    }

    public static Integer retrieveOdometer(Context context) {
        String key = ODOMETER + ENV.getClaimreferenceid();
        // contains is checked first, so an unsaved reading returns null while a saved 0 returns 0.
        return preferences(context).contains(key) ? preferences(context).getInt(key, 0) : null;
    }

    public static void saveOdometer(Context context, int odometer) {
        preferences(context).edit().putInt(ODOMETER + ENV.getClaimreferenceid(), odometer).apply();
    }

    public static void saveOdometerComplete(Context context) {
        preferences(context).edit().putBoolean(ODOMETER_COMPLETE + ENV.getClaimreferenceid(), true).apply();
    }

    public static boolean getOdometerNotVisible(Context context) {
        // Returns false until the step saves otherwise for the current claim.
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
        // Unlike the other flags, this one defaults to true when it was never saved.
        return preferences(context).getBoolean(USER_AUTO_PHOTO_GUIDANCE, true);
    }

    public static void setUserAutoPhotoGuidanceFlag(Context context, boolean enabled) {
        preferences(context).edit().putBoolean(USER_AUTO_PHOTO_GUIDANCE, enabled).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static Long getCurrentYardNumber(Context context) {
        // Returns null until a yard is saved, which lets the entry form tell "no yard" apart from
        // yard 0.
        return preferences(context).contains(YARD_NUMBER) ? preferences(context).getLong(YARD_NUMBER, 0) : null;
    }

    public static void saveCurrentYardNumber(Context context, long yardNumber) {
        preferences(context).edit().putLong(YARD_NUMBER, yardNumber).apply();
    }

    /**
     * 0: by last modified, 1: by inspection request date.
     */
    public static int getSavedSort(Context context) {
        // Returns 0 when no sort was ever saved. The stored values double as the sort dialog's
        // initially checked index.
        return preferences(context).getInt(SORT, 0);
    }

    public static void saveSortLastModified(Context context) {
        preferences(context).edit().putInt(SORT, 0).apply();
    }

    public static void saveSortCreateDate(Context context) {
        preferences(context).edit().putInt(SORT, 1).apply();
    }

    public static void saveVin(Context context, String vin) {
        preferences(context).edit().putString(VIN + ENV.getClaimreferenceid(), vin).apply();
    }

    public static String getVin(Context context) {
        // Returns null when no VIN was saved for the current claim.
        return preferences(context).getString(VIN + ENV.getClaimreferenceid(), null);
    }

    /**
     * Keeps only the assignments not yet started.
     */
    public static void removeNonNewAssignments(List<SalvageAssignment> assignments) {
        Iterator<SalvageAssignment> iterator = assignments.iterator();
        while (iterator.hasNext()) {
            // The list is changed in place, so it must support removal; an unmodifiable list
            // throws UnsupportedOperationException.
            if (iterator.next().getAssgnStatus() != SalvageAssignment.AssgnStatus.NEW) {
                iterator.remove();
            }
        }
    }

    public static void removeInProgressAssignments(Context context, List<SalvageAssignment> assignments) {
        removeKept(assignments, getInProgressAssignments(context));
    }

    public static void removeSubmittedAssignments(Context context, List<SalvageAssignment> assignments) {
        removeKept(assignments, getSubmittedAssignments(context));
    }

    private static void removeKept(List<SalvageAssignment> assignments, List<SalvageAssignment> kept) {
        // Each kept assignment removes every entry with its claim id, duplicates included; for
        // example, kept [C1] over [C1, C2, C1] leaves [C2]. A kept assignment with a null claim id
        // throws NullPointerException.
        for (SalvageAssignment keptAssignment : kept) {
            Iterator<SalvageAssignment> iterator = assignments.iterator();
            while (iterator.hasNext()) {
                if (keptAssignment.getClaimRefId().equals(iterator.next().getClaimRefId())) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * The companies that ask for the assignments, each once.
     */
    public static List<String> getAllCompanyCodes(List<SalvageAssignment> assignments) {
        // A LinkedHashSet drops repeats but keeps first-seen order; for example, the codes A, B, A
        // give [A, B].
        Set<String> codes = new LinkedHashSet<>();
        if (assignments != null) {
            for (SalvageAssignment assignment : assignments) {
                codes.add(assignment.getCompanyCode());
            }
        }
        return new ArrayList<>(codes);
    }

    /**
     * Gives each assignment the photo capture type of its company.
     */
    public static void setAllPcConfigs(Map<String, String> pcConfigs, List<SalvageAssignment> assignments) {
        if (assignments != null && pcConfigs != null) {
            for (SalvageAssignment assignment : assignments) {
                // A company missing from the map gets a null type, which replaces any earlier
                // value.
                assignment.setPcConfig(pcConfigs.get(assignment.getCompanyCode()));
            }
        }
    }

    public static List<SalvageAssignment> getInProgressAssignments(Context context) {
        return readAssignments(context, IN_PROGRESS);
    }

    /**
     * The inspection being made (ENV's claim), among those in progress; null when it is none.
     */
    public static SalvageAssignment getInspection(Context context) {
        for (SalvageAssignment assignment : getInProgressAssignments(context)) {
            // If several in-progress entries share the claim id, the first match is returned.
            if (assignment.getClaimRefId().equals(ENV.getClaimreferenceid())) {
                return assignment;
            }
        }
        return null;
    }

    public static List<SalvageAssignment> getSubmittedAssignments(Context context) {
        return readAssignments(context, SUBMITTED);
    }

    /**
     * Keeps an assignment as in progress, or, submitted, among the submitted ones; either way with
     * its new status and now as its last change.
     */
    public static void saveAssignment(Context context, SalvageAssignment assignment, SalvageAssignment.AssgnStatus status) {
        // The passed object itself is changed, so the caller's copy also carries the new status
        // and date.
        assignment.setAssgnStatus(status);
        assignment.setLastModifiedDate(new Date());
        List<SalvageAssignment> inProgress = getInProgressAssignments(context);
        // Drops any older in-progress copy of this claim first, so saving it again as in progress
        // replaces it rather than duplicating it.
        removeKept(inProgress, Collections.singletonList(assignment));
        List<SalvageAssignment> submitted = getSubmittedAssignments(context);
        (status == SalvageAssignment.AssgnStatus.SUBMITTED ? submitted : inProgress).add(assignment);
        // Both arrays are written each time; for example, saving claim C1 as SUBMITTED takes it
        // out of in-progress and appends it to submitted.
        writeAssignments(context, IN_PROGRESS, inProgress);
        writeAssignments(context, SUBMITTED, submitted);
    }

    private static List<SalvageAssignment> readAssignments(Context context, String key) {
        try {
            // A missing key reads as "[]", so a fresh install gives an empty list.
            String json = preferences(context).getString(key, "[]");
            return mapper.readValue(json, new TypeReference<List<SalvageAssignment>>() {});
        } catch (IOException e) {
            // Stored JSON that cannot be read as assignments ends the call with an unchecked
            // exception instead of an empty list.
            throw new IllegalStateException("Unreadable " + key + " assignments", e);
        }
    }

    private static void writeAssignments(Context context, String key, List<SalvageAssignment> assignments) {
        try {
            // apply makes the new array visible to the next read in this process at once and
            // writes the file later.
            preferences(context).edit().putString(key, mapper.writeValueAsString(assignments)).apply();
        } catch (IOException e) {
            throw new IllegalStateException("Unwritable " + key + " assignments", e);
        }
    }
}
