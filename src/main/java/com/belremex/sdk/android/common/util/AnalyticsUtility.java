package com.belremex.sdk.android.common.util;

import com.belremex.sdk.android.common.events.AnalyticsEvent;
import com.belremex.sdk.android.common.events.CommonEventBus;
import com.belremex.sdk.android.domain.status.StatusResponse;

/**
 * Posts analytics events to the analytics bus.
 */
public class AnalyticsUtility {

    public static void postEvent(String name, String value) {
        CommonEventBus.analyticsEventBus.post(new AnalyticsEvent(name, value));
    }

    /**
     * The claim's workflow status as analytics reports it: its status code.
     */
    public static String getWorkflowStatus(StatusResponse status) {
        return status == null || status.getStatusCode() == null ? "NULL" : status.getStatusCode().toString();
    }
}
