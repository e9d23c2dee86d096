/*
 * Holds three plain strings for one photo to retake: its label, the reason and the comments.
 */
package com.belremex.sdk.android.domain.retake;

import java.io.Serializable;

/**
 * A photo the adjuster asks to be taken again, and why.
 */
public class RetakeImage implements Serializable {

    /**
     * No check is made on any of the three, so each may be null or empty.
     */
    private String retakeReason;
    private String label;
    private String retakeComments;

    public String getRetakeReason() {
        return retakeReason;
    }

    public void setRetakeReason(String retakeReason) {
        this.retakeReason = retakeReason;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getRetakeComments() {
        return retakeComments;
    }

    public void setRetakeComments(String retakeComments) {
        this.retakeComments = retakeComments;
    }
}
