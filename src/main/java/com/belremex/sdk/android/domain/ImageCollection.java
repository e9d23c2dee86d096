package com.belremex.sdk.android.domain;

import java.io.Serializable;
import java.util.List;

/**
 * The photos of a claim, in their order.
 */
public class ImageCollection implements Serializable {

    private List<ImageMetadata> images;

    public List<ImageMetadata> getImages() {
        return images;
    }

    public void setImages(List<ImageMetadata> images) {
        this.images = images;
    }
}
