/*
 * Keeps one VideoChatHandler in a static field for the whole process; the last handler set wins,
 * and the getter returns null until one is set.
 */
package com.belremex.sdk.android.common.config;

/**
 * Holds the video chat the host app registers.
 */
public class VideoChatConfigurator {

    private static VideoChatHandler videoChatHandler;

    public static VideoChatHandler getVideoChatHandler() {
        return videoChatHandler;
    }

    public static void setVideoChatHandler(VideoChatHandler videoChatHandler) {
        VideoChatConfigurator.videoChatHandler = videoChatHandler;
    }
}
