/*
 * Wraps android.util.Log so that every message passes through format, which puts the bracketed app
 * name in front of it, while the tag and any throwable go to Log unchanged. The constructor is
 * package-private, so instances are made from within the logging package.
 */
package com.belremex.sdk.android.common.logging;

import android.util.Log;

/**
 * Logger of the SDK: writes to the Android log, each message prefixed with the app name.
 */
public class SDKLogger {

    private final String appName;

    SDKLogger(String appName) {
        this.appName = appName;
    }

    /**
     * For app name "ccc-sdk" and message "saved" this gives "[ccc-sdk] saved"; a null app name
     * gives "[null] saved".
     */
    private String format(String message) {
        return "[" + appName + "] " + message;
    }

    public void v(String tag, String message) {
        Log.v(tag, format(message));
    }

    public void d(String tag, String message) {
        Log.d(tag, format(message));
    }

    public void i(String tag, String message) {
        Log.i(tag, format(message));
    }

    public void w(String tag, String message) {
        Log.w(tag, format(message));
    }

    /**
     * In the throwable overloads, Log prints the stack trace after the formatted message.
     */
    public void w(String tag, String message, Throwable throwable) {
        Log.w(tag, format(message), throwable);
    }

    public void e(String tag, String message) {
        Log.e(tag, format(message));
    }

    public void e(String tag, String message, Throwable throwable) {
        Log.e(tag, format(message), throwable);
    }
}
