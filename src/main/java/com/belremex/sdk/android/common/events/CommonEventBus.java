package com.belremex.sdk.android.common.events;

import de.greenrobot.event.EventBus;

/**
 * The event buses that the SDK's parts talk over.
 */
public class CommonEventBus {

    /** Analytics events; the analytics service subscribes to them. */
    public static final EventBus analyticsEventBus = new EventBus();

    /** Torch commands (MainThreadEvent TORCH_ON / TORCH_OFF) for the VIN scanner screens. */
    public static final EventBus vinDecodeCameraTorchEventBus = new EventBus();
}
