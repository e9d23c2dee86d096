package com.belremex.sdk.android.common.handler;

import android.app.Service;

/**
 * The host app's analytics: the service that the start screen runs to collect the events.
 */
public interface AnalyticsHandler {

    Class<? extends Service> getService();
}
