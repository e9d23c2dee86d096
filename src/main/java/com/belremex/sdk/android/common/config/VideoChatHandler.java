package com.belremex.sdk.android.common.config;

import android.app.Activity;

/**
 * The host app's video chat with the adjuster: the screen that holds the call.
 */
public interface VideoChatHandler {

    Activity getVideoChatActivity();
}
