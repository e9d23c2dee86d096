/*
 * Wraps the search results in one serializable object; the list is stored and returned by
 * reference and stays null until set.
 */
package com.belremex.sdk.android.domain.advancepackage.appraisersearch;

import java.io.Serializable;
import java.util.List;

/**
 * The appraisers a search found.
 */
public class AppraiserGroup implements Serializable {

    private List<Appraiser> appraiser;

    public List<Appraiser> getAppraiser() {
        return appraiser;
    }

    public void setAppraiser(List<Appraiser> appraiser) {
        this.appraiser = appraiser;
    }
}
