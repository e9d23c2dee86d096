package com.belremex.sdk.android.common.events;

import de.greenrobot.event.EventBus;

/**
 * The event buses that the SDK's parts talk over.
 */
public class CommonEventBus {

    /** Analytics events; the analytics service subscribes to them. */
    public static final EventBus analyticsEventBus = new EventBus();
}
