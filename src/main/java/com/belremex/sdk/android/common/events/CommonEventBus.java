package com.belremex.sdk.android.common.events;

import de.greenrobot.event.EventBus;

/**
 * The event buses that the SDK's parts talk over.
 */
public class CommonEventBus {

    /** Analytics events; the analytics service subscribes to them. */
    public static final EventBus analyticsEventBus = new EventBus();

    /** Use and skip of the photo being captured; the carousel subscribes to them. */
    public static final EventBus usePictureEventBus = new EventBus();

    /** Presses of the capture button. */
    public static final EventBus cameraButtonEventBus = new EventBus();

    /** Moves of the photo carousel. */
    public static final EventBus carouselTextEventBus = new EventBus();

    /** Commands to the camera preview and its answers. */
    public static final EventBus cameraPreviewEventsBus = new EventBus();

    /** Requests for the help overlay of the photo being captured. */
    public static final EventBus showHelpOverlayEventBus = new EventBus();

    /** Torch commands (MainThreadEvent TORCH_ON / TORCH_OFF) for the VIN scanner screens. */
    public static final EventBus vinDecodeCameraTorchEventBus = new EventBus();

    /** Push notifications that arrive while the app runs (PushNotificationEvent). */
    public static final EventBus pushNotificationEventBus = new EventBus();
}
