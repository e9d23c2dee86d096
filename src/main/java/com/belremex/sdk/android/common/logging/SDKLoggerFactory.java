package com.belremex.sdk.android.common.logging;

/**
 * Hands out loggers named after the app; the name can be changed once the app knows it.
 */
public class SDKLoggerFactory {

    private static String defaultAppName = "ccc-sdk";

    public static SDKLogger getLogger() {
        return new SDKLogger(defaultAppName);
    }

    public static String getDefaultAppName() {
        return defaultAppName;
    }

    public static void setDefaultAppName(String appName) {
        defaultAppName = appName;
    }
}
