package com.belremex.sdk.android.common.events;

import android.graphics.Bitmap;

/**
 * The last photo of the carousel was used: the capture can be finished.
 */
public class SwapToContinueEvent extends MainThreadEvent {

    private final Bitmap pictureData;

    public SwapToContinueEvent(Bitmap pictureData) {
        super(Type.SWAP_TO_CONTINUE);
        this.pictureData = pictureData;
    }

    public Bitmap getPictureData() {
        return pictureData;
    }
}
