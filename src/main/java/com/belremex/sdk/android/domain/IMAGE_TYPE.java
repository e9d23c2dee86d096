package com.belremex.sdk.android.domain;

/**
 * Kinds of claim photos.
 */
public enum IMAGE_TYPE {
    EXTERIOR,
    DRIVER_SIDE,
    PASS_SIDE,
    INTERIOR,
    VIN,
    INFORMATION,
    ADDITIONAL,
    QV_ADDITIONAL
}
