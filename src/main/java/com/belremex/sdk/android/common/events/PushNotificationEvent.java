package com.belremex.sdk.android.common.events;

/**
 * A push notification that arrived while the app runs: its event type (a claim status code such
 * as QE_RETAKE_REQ) and its title.
 */
public class PushNotificationEvent extends AsyncEvent {

    private final String eventType;
    private final String eventTitle;

    public PushNotificationEvent(String eventType, String eventTitle) {
        super(Type.PUSH_NOTIFICATION);
        this.eventType = eventType;
        this.eventTitle = eventTitle;
    }

    public String getEventType() {
        return eventType;
    }

    public String getEventTitle() {
        return eventTitle;
    }
}
