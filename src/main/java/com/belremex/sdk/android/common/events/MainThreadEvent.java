package com.belremex.sdk.android.common.events;

/**
 * An event handled on the main thread (onEventMainThread), told apart by its type.
 */
public class MainThreadEvent {

    public enum Type {
        TORCH_ON,
        TORCH_OFF
    }

    private final Type type;

    public MainThreadEvent(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
