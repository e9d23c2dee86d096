package com.belremex.mobile.sdk.android.qephotocapture.utils;

/**
 * Whether the user pressed Retake on the current photo, and took a new picture after it.
 */
public class QERetakeHelper {

    private boolean retakeButtonPressed;
    private boolean retakePictureTaken;

    public void resetRetakeFlags() {
        retakeButtonPressed = false;
        retakePictureTaken = false;
    }

    public boolean isRetakeButtonPressed() {
        return retakeButtonPressed;
    }

    public void setRetakeButtonPressed(boolean retakeButtonPressed) {
        this.retakeButtonPressed = retakeButtonPressed;
    }

    public void setRetakePictureTaken(boolean retakePictureTaken) {
        this.retakePictureTaken = retakePictureTaken;
    }
}
