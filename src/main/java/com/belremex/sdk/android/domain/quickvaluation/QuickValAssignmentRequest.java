/*
 * Carries the ids of the chosen shop locations in one request; the list is kept by reference, may
 * be null or empty, and duplicates are not removed.
 */
package com.belremex.sdk.android.domain.quickvaluation;

import java.io.Serializable;
import java.util.List;

/**
 * Asks for the inspections of the chosen repair-shop locations.
 */
public class QuickValAssignmentRequest implements Serializable {

    private List<String> shopLocationIds;

    public List<String> getShopLocationIds() {
        return shopLocationIds;
    }

    public void setShopLocationIds(List<String> shopLocationIds) {
        this.shopLocationIds = shopLocationIds;
    }
}
