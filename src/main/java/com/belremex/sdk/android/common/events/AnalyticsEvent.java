package com.belremex.sdk.android.common.events;

/**
 * One analytics event: a name and its value.
 */
public class AnalyticsEvent {

    private final String name;
    private final String value;

    public AnalyticsEvent(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
