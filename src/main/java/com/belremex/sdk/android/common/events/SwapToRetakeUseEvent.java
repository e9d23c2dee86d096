package com.belremex.sdk.android.common.events;

import android.graphics.Bitmap;

import com.belremex.sdk.android.common.LatLong;

/**
 * A picture was taken (or is shown again): it can now be used or retaken.
 */
public class SwapToRetakeUseEvent extends MainThreadEvent {

    private final Bitmap pictureData;
    private final LatLong latLong;

    public SwapToRetakeUseEvent(Bitmap pictureData, LatLong latLong) {
        super(Type.SWAP_TO_RETAKE_USE);
        this.pictureData = pictureData;
        this.latLong = latLong;
    }

    public Bitmap getPictureData() {
        return pictureData;
    }

    public LatLong getLatLong() {
        return latLong;
    }
}
