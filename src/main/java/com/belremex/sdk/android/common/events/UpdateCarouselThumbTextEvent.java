/*
 * Carries the two labels shown for the carousel's current item; both strings arrive already
 * formatted and are neither checked nor changed here, so either may be null.
 */
package com.belremex.sdk.android.common.events;

/**
 * The carousel moved: the item's name and its place, "n of m".
 */
public class UpdateCarouselThumbTextEvent extends MainThreadEvent {

    private final String carouselThumbText;
    private final String positionText;

    public UpdateCarouselThumbTextEvent(String carouselThumbText, String positionText) {
        super(Type.UPDATE_CAROUSEL_THUMB_TEXT);
        this.carouselThumbText = carouselThumbText;
        this.positionText = positionText;
    }

    public String getCarouselThumbText() {
        return carouselThumbText;
    }

    public String getPositionText() {
        return positionText;
    }
}
