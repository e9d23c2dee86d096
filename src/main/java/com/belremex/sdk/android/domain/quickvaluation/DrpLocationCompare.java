/*
 * Sorts locations by name ignoring case; a null item or null name throws NullPointerException.
 */
package com.belremex.sdk.android.domain.quickvaluation;

import java.util.Comparator;

/**
 * Orders repair-shop locations by name.
 */
public class DrpLocationCompare implements Comparator<DRPLocationItem> {

    @Override
    public int compare(DRPLocationItem first, DRPLocationItem second) {
        return first.getName().compareToIgnoreCase(second.getName());
    }
}
