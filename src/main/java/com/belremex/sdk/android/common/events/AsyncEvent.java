package com.belremex.sdk.android.common.events;

/**
 * An event that subscribers handle off the main thread (onEventAsync).
 */
public class AsyncEvent {

    public enum Type {
        PUSH_NOTIFICATION
    }

    private final Type type;

    public AsyncEvent(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
