package com.belremex.sdk.android.services.rest.response;

import java.io.Serializable;

/**
 * One heat map: a vehicle view with its damage marked, as a base64 image, and its label.
 */
public class HeatmapImageQE implements Serializable {

    private String label;
    private String image;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
