/*
 * Base of the events on the UI buses: each subclass fixes its type in its constructor and adds its
 * own data, so a subscriber switches on getType() and then casts to the matching subclass.
 */
package com.belremex.sdk.android.common.events;

/**
 * An event handled on the main thread (onEventMainThread), told apart by its type.
 */
public class MainThreadEvent {

    public enum Type {
        TORCH_ON,
        TORCH_OFF,
        TAKE_PICTURE,
        USE_PICTURE,
        SKIP_PICTURE,
        RETAKE_PICTURE,
        DISPLAY_PICTURE,
        DISPLAY_CAMERA_PREVIEW,
        SWAP_TO_RETAKE_USE,
        SWAP_TO_CAPTURE,
        SWAP_TO_CONTINUE,
        UPDATE_CAROUSEL_THUMB_TEXT,
        SHOW_HELP_OVERLAY,
        FLASH_NOT_SUPPORTED,
        FLASH_MODE_CHANGED
    }

    /**
     * Final and set once, so one instance can be shared.
     */
    private final Type type;

    public MainThreadEvent(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
