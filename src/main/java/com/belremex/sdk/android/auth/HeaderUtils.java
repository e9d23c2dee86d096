/*
 * Adds five headers to an AsyncHttpClient: the platform name and version, and the device's
 * product, model and manufacturer. The header names and the platform value come from string
 * resources, and the other values come from android.os.Build.
 */
package com.belremex.sdk.android.auth;

import android.content.Context;
import android.os.Build;

import com.belremex.sdk.android.common.logging.SDKLogger;
import com.loopj.android.http.AsyncHttpClient;

/**
 * Headers that tell the server which platform and device a request comes from.
 */
public class HeaderUtils {

    public static void addDeviceInfoHeaders(AsyncHttpClient client, Context context, SDKLogger log) {
        client.addHeader(context.getString(R.string.platform_name), context.getString(R.string.sdk_platform));
        // SDK_INT is an int, so appending "" turns it into its decimal string, such as "33".
        client.addHeader(context.getString(R.string.platform_version), Build.VERSION.SDK_INT + "");
        client.addHeader(context.getString(R.string.device_make), Build.PRODUCT);
        client.addHeader(context.getString(R.string.device_model), Build.MODEL);
        client.addHeader(context.getString(R.string.device_manufacturer), Build.MANUFACTURER);
        log.d("HeaderUtils", "device headers added for " + Build.MANUFACTURER + " " + Build.MODEL);
    }
}
