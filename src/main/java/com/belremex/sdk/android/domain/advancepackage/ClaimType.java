package com.belremex.sdk.android.domain.advancepackage;

/**
 * Kinds of claims: vehicle.
 */
public enum ClaimType {
    VE
}
