package com.belremex.sdk.android.common.events;

/**
 * Show the live camera preview.
 */
public class DisplayCameraPreviewEvent extends MainThreadEvent {

    public DisplayCameraPreviewEvent() {
        super(Type.DISPLAY_CAMERA_PREVIEW);
    }
}
