package com.belremex.sdk.android.domain;

/**
 * Kinds of photos: the claim's (vehicle, damage, information, additional) and the quick
 * valuation's sides of the vehicle (exterior, driver and passenger side, interior, QV additional).
 */
public enum IMAGE_TYPE {
    VEHICLE,
    DAMAGE,
    EXTERIOR,
    DRIVER_SIDE,
    PASS_SIDE,
    INTERIOR,
    VIN,
    INFORMATION,
    ADDITIONAL,
    QV_ADDITIONAL
}
