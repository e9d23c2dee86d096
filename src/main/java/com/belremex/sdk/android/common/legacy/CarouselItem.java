/*
 * Holds what the guided capture needs for each photo slot: its descriptive meta data, the image
 * file name, a thumbnail id, whether help shows on its own, its upload position, two flags kept as
 * strings, and its help overlay. It is a plain Serializable bean in which every field stays zero,
 * false or null until set. OverlayParameters is Serializable too, which serialising a whole item
 * requires.
 */
package com.belremex.sdk.android.common.legacy;

import com.belremex.sdk.android.domain.IMAGE_TYPE;

import java.io.Serializable;

/**
 * One photo of the guided capture: what it shows, its images and how it is uploaded.
 */
public class CarouselItem implements Serializable {

    private int id;
    private String metaName;
    private String metaAngle;
    private IMAGE_TYPE metaType;
    private String imageName;
    /**
     * The int ids here are only stored; nothing in this class resolves or checks them.
     */
    private int thumbNailId;
    private boolean autoShowHelpOverlay;
    /**
     * Kept apart from id, so an item's upload position need not follow its id.
     */
    private int uploadOrder;
    /**
     * Both flags stay strings and are never parsed here, so the code that writes them and the code
     * that reads them must agree on their values.
     */
    private String retakeEnabledFlag;
    private String skippableFlag;
    /**
     * Null until set, so callers that read its fields must allow for that.
     */
    private OverlayParameters overlayParameters;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMetaName() {
        return metaName;
    }

    public void setMetaName(String metaName) {
        this.metaName = metaName;
    }

    public String getMetaAngle() {
        return metaAngle;
    }

    public void setMetaAngle(String metaAngle) {
        this.metaAngle = metaAngle;
    }

    public IMAGE_TYPE getMetaType() {
        return metaType;
    }

    public void setMetaType(IMAGE_TYPE metaType) {
        this.metaType = metaType;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public int getThumbNailId() {
        return thumbNailId;
    }

    public void setThumbNailId(int thumbNailId) {
        this.thumbNailId = thumbNailId;
    }

    public boolean isAutoShowHelpOverlay() {
        return autoShowHelpOverlay;
    }

    public void setAutoShowHelpOverlay(boolean autoShowHelpOverlay) {
        this.autoShowHelpOverlay = autoShowHelpOverlay;
    }

    public int getUploadOrder() {
        return uploadOrder;
    }

    public void setUploadOrder(int uploadOrder) {
        this.uploadOrder = uploadOrder;
    }

    public String getRetakeEnabledFlag() {
        return retakeEnabledFlag;
    }

    public void setRetakeEnabledFlag(String retakeEnabledFlag) {
        this.retakeEnabledFlag = retakeEnabledFlag;
    }

    public String getSkippableFlag() {
        return skippableFlag;
    }

    public void setSkippableFlag(String skippableFlag) {
        this.skippableFlag = skippableFlag;
    }

    public OverlayParameters getOverlayParameters() {
        return overlayParameters;
    }

    public void setOverlayParameters(OverlayParameters overlayParameters) {
        this.overlayParameters = overlayParameters;
    }
}
