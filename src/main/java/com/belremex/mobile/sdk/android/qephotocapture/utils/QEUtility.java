/*
 * Answers whether single runtime permissions are granted to a context. Each check compares the
 * permission's current status with PERMISSION_GRANTED.
 */
package com.belremex.mobile.sdk.android.qephotocapture.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Whether the permissions the capture screens use are granted.
 */
public class QEUtility {

    /**
     * ContextCompat also covers platform levels without runtime permissions.
     */
    private static boolean granted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isCameraPermissionEnabled(Context context) {
        return granted(context, Manifest.permission.CAMERA);
    }

    public static boolean isLocationPermissionEnabled(Context context) {
        // Only fine location is checked, so a grant of coarse location alone answers false.
        return granted(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean isStoragePermissionEnabled(Context context) {
        return granted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean isCallPhonePermissionEnabled(Context context) {
        return granted(context, Manifest.permission.CALL_PHONE);
    }
}
