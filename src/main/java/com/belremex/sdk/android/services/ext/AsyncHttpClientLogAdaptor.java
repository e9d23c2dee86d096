/*
 * Implements the HTTP client's LogInterface by forwarding each message to an SDKLogger, filtered
 * by an on/off switch and a minimum level. At verbose, debug and info the cause is folded into the
 * message text, while warn and error hand the Throwable itself to the logger. The wtf calls skip
 * the filter and always go to the error log.
 */
package com.belremex.sdk.android.services.ext;

import com.belremex.sdk.android.common.logging.SDKLogger;
import com.loopj.android.http.LogInterface;

/**
 * Sends the HTTP client's log to the SDK logger.
 */
public class AsyncHttpClientLogAdaptor implements LogInterface {

    private final SDKLogger log;
    /**
     * Starts on and at VERBOSE, the lowest level, so every message passes until the client changes
     * these.
     */
    private boolean loggingEnabled = true;
    private int loggingLevel = VERBOSE;

    public AsyncHttpClientLogAdaptor(SDKLogger log) {
        this.log = log;
    }

    @Override
    public boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    @Override
    public void setLoggingEnabled(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
    }

    @Override
    public int getLoggingLevel() {
        return loggingLevel;
    }

    @Override
    public void setLoggingLevel(int loggingLevel) {
        this.loggingLevel = loggingLevel;
    }

    @Override
    public boolean shouldLog(int level) {
        // Both the switch and the level gate a message, relying on the levels rising from VERBOSE
        // to ERROR; e.g. with the level set to WARN, d and i calls are dropped while w and e are
        // passed on.
        return loggingEnabled && level >= loggingLevel;
    }

    private static String withCause(String message, Throwable t) {
        // Appends only the cause's toString, e.g. "timeout: java.net.SocketTimeoutException", so
        // no stack trace reaches the logger at these levels.
        return message + ": " + t;
    }

    @Override
    public void v(String tag, String message) {
        if (shouldLog(VERBOSE)) log.v(tag, message);
    }

    @Override
    public void v(String tag, String message, Throwable t) {
        if (shouldLog(VERBOSE)) log.v(tag, withCause(message, t));
    }

    @Override
    public void d(String tag, String message) {
        if (shouldLog(DEBUG)) log.d(tag, message);
    }

    @Override
    public void d(String tag, String message, Throwable t) {
        if (shouldLog(DEBUG)) log.d(tag, withCause(message, t));
    }

    @Override
    public void i(String tag, String message) {
        if (shouldLog(INFO)) log.i(tag, message);
    }

    @Override
    public void i(String tag, String message, Throwable t) {
        if (shouldLog(INFO)) log.i(tag, withCause(message, t));
    }

    @Override
    public void w(String tag, String message) {
        if (shouldLog(WARN)) log.w(tag, message);
    }

    @Override
    public void w(String tag, String message, Throwable t) {
        if (shouldLog(WARN)) log.w(tag, message, t);
    }

    @Override
    public void e(String tag, String message) {
        if (shouldLog(ERROR)) log.e(tag, message);
    }

    @Override
    public void e(String tag, String message, Throwable t) {
        if (shouldLog(ERROR)) log.e(tag, message, t);
    }

    @Override
    public void wtf(String tag, String message) {
        // Not gated by shouldLog, so these messages are logged even with logging turned off.
        log.e(tag, message);
    }

    @Override
    public void wtf(String tag, String message, Throwable t) {
        log.e(tag, message, t);
    }
}
