package com.belremex.standin.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belremex.sdk.android.common.events.CommonEventBus;
import com.belremex.sdk.android.common.events.PushNotificationEvent;

/**
 * Stand-in for the push messaging service, which can't be had here: a broadcast with the action
 * ACTION and the push's extras eventType and eventTitle reaches the running app the way a push
 * message does, on the push notification bus.
 */
public class PushNotificationReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.belremex.quickest.PUSH_NOTIFICATION";

    @Override
    public void onReceive(Context context, Intent intent) {
        CommonEventBus.pushNotificationEventBus.post(
                new PushNotificationEvent(intent.getStringExtra("eventType"), intent.getStringExtra("eventTitle")));
    }
}
