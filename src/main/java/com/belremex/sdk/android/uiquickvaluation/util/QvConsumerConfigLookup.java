/*
 * Each answer is a boolean resource read on every call. It therefore follows the resources of the
 * given context and can differ by resource configuration, not by user or by run.
 */
package com.belremex.sdk.android.uiquickvaluation.util;

import android.content.Context;

import com.belremex.sdk.android.uiquickvaluation.R;

/**
 * The quick valuation steps the app asks the vehicle's owner for.
 */
public class QvConsumerConfigLookup {

    public static boolean conditionPhotosEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.qv_condition_photos_enabled);
    }

    public static boolean vehicleFeaturesEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.qv_vehicle_features_enabled);
    }

    public static boolean odometerEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.qv_odometer_enabled);
    }
}
