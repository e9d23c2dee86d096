package com.belremex.sdk.android.common;

/**
 * A position and when it was taken (elapsed-realtime nanoseconds; 0 when never). Equality is
 * identity, since a LatLong is kept up to date in place.
 */
public class LatLong {

    private double latitude;
    private double longitude;
    private long lastUpdated;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public void copyFrom(LatLong other) {
        latitude = other.latitude;
        longitude = other.longitude;
        lastUpdated = other.lastUpdated;
    }
}
