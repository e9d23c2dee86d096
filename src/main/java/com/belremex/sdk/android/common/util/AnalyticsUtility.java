package com.belremex.sdk.android.common.util;

import com.belremex.sdk.android.common.events.AnalyticsEvent;
import com.belremex.sdk.android.common.events.CommonEventBus;

/**
 * Posts analytics events to the analytics bus.
 */
public class AnalyticsUtility {

    public static void postEvent(String name, String value) {
        CommonEventBus.analyticsEventBus.post(new AnalyticsEvent(name, value));
    }
}
