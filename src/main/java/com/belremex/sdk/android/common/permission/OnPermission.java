/*
 * Answers permission questions for one activity by comparing ContextCompat.checkSelfPermission
 * with PERMISSION_GRANTED; the array form runs that check on each name in turn.
 */
package com.belremex.sdk.android.common.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Tells whether permissions are granted to an activity.
 */
public class OnPermission {

    private final Activity activity;

    public OnPermission(Activity activity) {
        this.activity = activity;
    }

    public boolean If(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns false at the first permission that is not granted; an empty array returns true,
     * because no check fails.
     */
    public boolean If(String[] permissions) {
        for (String permission : permissions) {
            if (!If(permission)) {
                return false;
            }
        }
        return true;
    }
}
