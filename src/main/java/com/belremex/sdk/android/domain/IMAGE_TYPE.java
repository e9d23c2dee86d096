package com.belremex.sdk.android.domain;

/**
 * Kinds of claim photos.
 */
public enum IMAGE_TYPE {
    ADDITIONAL
}
