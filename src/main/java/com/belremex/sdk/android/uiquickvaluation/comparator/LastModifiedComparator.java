package com.belremex.sdk.android.uiquickvaluation.comparator;

import com.belremex.sdk.android.domain.salvor.SalvageAssignment;

import java.util.Comparator;

/**
 * Orders inspections by when they last changed, earliest first.
 */
public class LastModifiedComparator implements Comparator<SalvageAssignment> {

    @Override
    public int compare(SalvageAssignment first, SalvageAssignment second) {
        return first.getLastModifiedDate().compareTo(second.getLastModifiedDate());
    }
}
