package com.belremex.sdk.android.uiquickvaluation.comparator;

import com.belremex.sdk.android.domain.salvor.SalvageAssignment;

import java.util.Comparator;

/**
 * Orders inspections by when they were asked for, earliest first.
 */
public class InspectionRequestDateComparator implements Comparator<SalvageAssignment> {

    @Override
    public int compare(SalvageAssignment first, SalvageAssignment second) {
        return first.getInspectionRequestDate().compareTo(second.getInspectionRequestDate());
    }
}
