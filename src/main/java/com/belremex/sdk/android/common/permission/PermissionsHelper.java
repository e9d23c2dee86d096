/*
 * Keeps a map from request code to callback. On asks the system for permissions under a fresh code
 * and stores the callback. The activity must then call handlePermissionResults with the system's
 * answer, which looks up the code, removes it and reports the outcome. Codes count up from 200 for
 * each helper instance.
 */
package com.belremex.sdk.android.common.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;

import com.belremex.sdk.android.common.callback.OnSuccess;

/**
 * Asks an activity's user for permissions and answers whether all were granted: at once when
 * they are, else when the activity hands the user's answer to handlePermissionResults.
 */
public class PermissionsHelper {

    private static final int FIRST_REQUEST_CODE = 200;

    private final Activity activity;
    private final OnPermission onPermission;
    /**
     * Holds callbacks that are still waiting for an answer; an entry is removed once handled, so a
     * repeated result for the same code is ignored.
     */
    private final SparseArray<OnSuccess> pending = new SparseArray<>();
    private int nextRequestCode = FIRST_REQUEST_CODE;

    public PermissionsHelper(Activity activity) {
        this.activity = activity;
        this.onPermission = new OnPermission(activity);
    }

    public void On(String[] permissions, OnSuccess callback) {
        if (onPermission.If(permissions)) {
            callback.success(true);
            return;
        }
        // Each request gets its own code, so two requests outstanding at once do not overwrite
        // each other's callback.
        int requestCode = nextRequestCode++;
        pending.put(requestCode, callback);
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public void handlePermissionResults(int requestCode, String[] permissions, int[] grantResults) {
        OnSuccess callback = pending.get(requestCode);
        // A code this helper did not issue, or one it has already handled, is ignored.
        if (callback == null) {
            return;
        }
        pending.remove(requestCode);
        // Requires as many results as permissions asked for, so an empty grantResults for a
        // non-empty request reports false even though the loop finds no denial.
        boolean allGranted = grantResults.length == permissions.length;
        for (int result : grantResults) {
            allGranted &= result == PackageManager.PERMISSION_GRANTED;
        }
        callback.success(allGranted);
    }
}
