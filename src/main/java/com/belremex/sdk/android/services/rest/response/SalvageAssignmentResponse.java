/*
 * Serializable for Java serialization as well as Jackson; serializing it also needs every
 * SalvageAssignment in the list to be serializable, else NotSerializableException is thrown.
 */
package com.belremex.sdk.android.services.rest.response;

import com.belremex.sdk.android.domain.salvor.SalvageAssignment;

import java.io.Serializable;
import java.util.List;

/**
 * The inspections of a salvage yard.
 */
public class SalvageAssignmentResponse implements Serializable {

    private List<SalvageAssignment> assignments;

    public List<SalvageAssignment> getAssignments() {
        return assignments;
    }

    public void setAssignments(List<SalvageAssignment> assignments) {
        this.assignments = assignments;
    }
}
