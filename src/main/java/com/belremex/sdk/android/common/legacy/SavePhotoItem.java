/*
 * Plain mutable holder that pairs a photo's full-size and thumbnail bytes with an int id and the
 * coordinates where it was taken; no field is checked or derived.
 */
package com.belremex.sdk.android.common.legacy;

/**
 * A photo to keep: its JPEG, its thumbnail, the carousel item it is for and where it was taken.
 */
public class SavePhotoItem {

    private int id;
    /**
     * Both byte arrays are kept and handed out by reference, not copied, so later changes to an
     * array a caller passed in show through getFullSizeImage and getThumbnail.
     */
    private byte[] fullSizeImage;
    private byte[] thumbnail;
    /**
     * Latitude and longitude are 0.0 until set, so an unset location cannot be told apart from a
     * real 0,0 by these fields alone.
     */
    private double latitude;
    private double longitude;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public byte[] getFullSizeImage() {
        return fullSizeImage;
    }

    public void setFullSizeImage(byte[] fullSizeImage) {
        this.fullSizeImage = fullSizeImage;
    }

    public byte[] getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(byte[] thumbnail) {
        this.thumbnail = thumbnail;
    }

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
}
