package com.belremex.mobile.sdk.android.qephotocapture;

import android.Manifest;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.belremex.mobile.sdk.android.qephotocapture.utils.QEUtility;
import com.belremex.sdk.android.common.logging.SDKLogger;
import com.belremex.sdk.android.common.logging.SDKLoggerFactory;

/**
 * Base of the photo capture screens, which need the camera and the location.
 */
public abstract class QEPCCustomRuntimePermissionSupportActivity extends AppCompatActivity {

    private static final int CAMERA_AND_LOCATION_REQUEST = 100;

    protected SDKLogger log = SDKLoggerFactory.getLogger();

    /**
     * Prepares what the screen needs before its views are set up.
     */
    protected abstract void init();

    /**
     * True when the camera and the location may be used; otherwise asks for them and answers
     * false.
     */
    protected boolean checkForCameraAndLocationPermission() {
        if (QEUtility.isCameraPermissionEnabled(this) && QEUtility.isLocationPermissionEnabled(this)) {
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, CAMERA_AND_LOCATION_REQUEST);
        return false;
    }
}
