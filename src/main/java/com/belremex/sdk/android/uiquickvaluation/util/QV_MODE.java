package com.belremex.sdk.android.uiquickvaluation.util;

import android.content.Context;

import com.belremex.sdk.android.uiquickvaluation.R;

/**
 * Who runs the quick valuation: a salvage yard, a repair shop, or the vehicle's owner.
 */
public enum QV_MODE {
    SALVOR, DRP, CONSUMER;

    /**
     * The app's mode, from its qv_mode setting.
     */
    public static QV_MODE get(Context context) {
        return valueOf(context.getString(R.string.qv_mode));
    }
}
