package com.belremex.sdk.android.domain.advancepackage;

/**
 * Orders of search results.
 */
public enum SortOrder {
    asc
}
