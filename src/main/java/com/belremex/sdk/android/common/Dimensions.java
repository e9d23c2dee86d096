package com.belremex.sdk.android.common;

/**
 * The sizes and kinds of pictures the SDK takes in.
 */
public class Dimensions {

    private static final String[] SUPPORTED_GALLERY_IMAGE_TYPES = {".jpg", ".jpeg", ".png"};

    /**
     * File name endings, lower case, of the gallery pictures that can be added as photos.
     */
    public static String[] getSupportedGalleryImageTypes() {
        return SUPPORTED_GALLERY_IMAGE_TYPES.clone();
    }
}
