/*
 * A serializable location bean whose identity rests on locationId alone: equals and hashCode
 * ignore name, city and state, so two items with the same id match in a HashSet or as map keys
 * even when their other fields differ.
 */
package com.belremex.sdk.android.domain.quickvaluation;

import java.io.Serializable;
import java.util.Objects;

/**
 * A repair-shop location of a direct repair program. Two items are the same location when their
 * location ids are.
 */
public class DRPLocationItem implements Serializable {

    private String locationId;
    private String name;
    private String city;
    private String state;

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    @Override
    public boolean equals(Object other) {
        // Objects.equals treats two null ids as equal; instanceof rejects null and also accepts
        // subclasses.
        return other instanceof DRPLocationItem && Objects.equals(locationId, ((DRPLocationItem) other).locationId);
    }

    @Override
    public int hashCode() {
        // Hashes only the id, matching equals; a null id hashes to 0, and changing locationId
        // while the item sits in a hash set strands it.
        return Objects.hashCode(locationId);
    }
}
