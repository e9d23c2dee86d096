package com.belremex.sdk.android.domain.advancepackage;

/**
 * Kinds of appraisers: staff appraiser, repair facility, drive-in.
 */
public enum AppraiserTypeEnum {
    STAP,
    RF,
    DRVI
}
