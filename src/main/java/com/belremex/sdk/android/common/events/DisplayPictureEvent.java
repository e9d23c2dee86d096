package com.belremex.sdk.android.common.events;

import android.graphics.Bitmap;

import com.belremex.sdk.android.common.LatLong;

/**
 * Show a picture in place of the live camera preview, with where it was taken.
 */
public class DisplayPictureEvent extends MainThreadEvent {

    private Bitmap pictureData;
    private final LatLong latLong = new LatLong();

    public DisplayPictureEvent() {
        super(Type.DISPLAY_PICTURE);
    }

    public Bitmap getPictureData() {
        return pictureData;
    }

    public void setPictureData(Bitmap pictureData) {
        this.pictureData = pictureData;
    }

    public LatLong getLatLong() {
        return latLong;
    }
}
