package com.belremex.sdk.android.domain;

import java.io.Serializable;

/**
 * The full JPEG of a photo, under the id of its metadata.
 */
public class ImageData implements Serializable {

    private String id;
    private byte[] fullImage;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public byte[] getFullImage() {
        return fullImage;
    }

    public void setFullImage(byte[] fullImage) {
        this.fullImage = fullImage;
    }
}
