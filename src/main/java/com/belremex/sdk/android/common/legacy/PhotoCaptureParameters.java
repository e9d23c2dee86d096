/*
 * Serializable holder of the guided-capture settings: two flags and the list of carousel items,
 * each read and replaced through plain getters and setters with no checks.
 */
package com.belremex.sdk.android.common.legacy;

import java.io.Serializable;
import java.util.List;

/**
 * How the guided capture runs, and the photos it asks for in order.
 */
public class PhotoCaptureParameters implements Serializable {

    /**
     * Both flags are false until set.
     */
    private boolean wizardMode;
    private boolean helpOverlayToolbarTitleStyle;
    /**
     * The list is stored and returned as the same reference, so a caller that changes it after
     * setCarouselItems changes these parameters too; it is null until set.
     */
    private List<CarouselItem> carouselItems;

    public boolean isWizardMode() {
        return wizardMode;
    }

    public void setWizardMode(boolean wizardMode) {
        this.wizardMode = wizardMode;
    }

    public boolean isHelpOverlayToolbarTitleStyle() {
        return helpOverlayToolbarTitleStyle;
    }

    public void setHelpOverlayToolbarTitleStyle(boolean helpOverlayToolbarTitleStyle) {
        this.helpOverlayToolbarTitleStyle = helpOverlayToolbarTitleStyle;
    }

    public List<CarouselItem> getCarouselItems() {
        return carouselItems;
    }

    public void setCarouselItems(List<CarouselItem> carouselItems) {
        this.carouselItems = carouselItems;
    }
}
