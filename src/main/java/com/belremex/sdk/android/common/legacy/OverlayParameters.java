/*
 * Stored inside CarouselItem, which is why it must be Serializable too; it only holds values and
 * checks none of them.
 */
package com.belremex.sdk.android.common.legacy;

import java.io.Serializable;

/**
 * The help of a carousel photo, and the silhouette shown over the camera preview.
 */
public class OverlayParameters implements Serializable {

    /**
     * imageId and camOverlayImageId are separate ints, so the help picture and the preview
     * silhouette can differ; both are zero until set.
     */
    private int imageId;
    /**
     * The setter keeps the caller's array and the getter returns that same array, so a later
     * change made through either side shows up here.
     */
    private int[] multiImageHelpDrawables;
    private String header;
    private String title;
    private String description;
    private int camOverlayImageId;

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public int[] getMultiImageHelpDrawables() {
        return multiImageHelpDrawables;
    }

    public void setMultiImageHelpDrawables(int[] multiImageHelpDrawables) {
        this.multiImageHelpDrawables = multiImageHelpDrawables;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getCamOverlayImageId() {
        return camOverlayImageId;
    }

    public void setCamOverlayImageId(int camOverlayImageId) {
        this.camOverlayImageId = camOverlayImageId;
    }
}
