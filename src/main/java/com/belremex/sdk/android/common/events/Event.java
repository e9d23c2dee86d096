/*
 * Holds one shared instance for each command that carries no data, so code posting on the buses
 * reuses it instead of building a new event each time; sharing works because a MainThreadEvent
 * holds only its final type and has no setters.
 */
package com.belremex.sdk.android.common.events;

/**
 * The events that carry nothing but their type.
 */
public class Event {

    /**
     * Types that carry data, such as USE_PICTURE or DISPLAY_PICTURE, have subclasses instead and
     * get no constant here.
     */
    public static final MainThreadEvent TAKE_PICTURE_EVENT = new MainThreadEvent(MainThreadEvent.Type.TAKE_PICTURE);
    public static final MainThreadEvent SKIP_PICTURE_EVENT = new MainThreadEvent(MainThreadEvent.Type.SKIP_PICTURE);
    public static final MainThreadEvent RETAKE_PICTURE_EVENT = new MainThreadEvent(MainThreadEvent.Type.RETAKE_PICTURE);
    public static final MainThreadEvent SWAP_TO_CAPTURE_EVENT = new MainThreadEvent(MainThreadEvent.Type.SWAP_TO_CAPTURE);
    public static final MainThreadEvent SHOW_HELP_OVERLAY_EVENT = new MainThreadEvent(MainThreadEvent.Type.SHOW_HELP_OVERLAY);
    public static final MainThreadEvent FLASH_NOT_SUPPORTED_EVENT = new MainThreadEvent(MainThreadEvent.Type.FLASH_NOT_SUPPORTED);
    public static final MainThreadEvent FLASH_MODE_CHANGED_EVENT = new MainThreadEvent(MainThreadEvent.Type.FLASH_MODE_CHANGED);
}
