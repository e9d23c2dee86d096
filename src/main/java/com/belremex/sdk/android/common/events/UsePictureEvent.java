package com.belremex.sdk.android.common.events;

import android.graphics.Bitmap;

import com.belremex.sdk.android.common.LatLong;

/**
 * The user chose to use the picture taken, where it was taken.
 */
public class UsePictureEvent extends MainThreadEvent {

    private Bitmap pictureData;
    private LatLong latLong = new LatLong();

    public UsePictureEvent() {
        super(Type.USE_PICTURE);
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

    public void setLatLong(LatLong latLong) {
        this.latLong = latLong != null ? latLong : new LatLong();
    }

    /**
     * No blur detection is made, so a picture counts as sharp.
     */
    public boolean isBlur() {
        return false;
    }
}
