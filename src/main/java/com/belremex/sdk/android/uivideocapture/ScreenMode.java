package com.belremex.sdk.android.uivideocapture;

/**
 * What the video screen shows: the camera to record, or the recorded video.
 */
public enum ScreenMode {
    CAPTURE,
    PREVIEW
}
