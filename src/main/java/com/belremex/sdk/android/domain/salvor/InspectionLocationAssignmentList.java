/*
 * Wraps a list of SalvageAssignment records in one serializable object; the list is held by
 * reference and is null until set.
 */
package com.belremex.sdk.android.domain.salvor;

import java.io.Serializable;
import java.util.List;

/**
 * The inspections asked of repair-shop locations.
 */
public class InspectionLocationAssignmentList implements Serializable {

    private List<SalvageAssignment> assignments;

    public List<SalvageAssignment> getAssignments() {
        return assignments;
    }

    public void setAssignments(List<SalvageAssignment> assignments) {
        this.assignments = assignments;
    }
}
