/*
 * Serializable, mutable record of one claim photo's description, location, type, ordering and
 * upload history, with an id fixed at construction. Upload state comes from two separate sources:
 * isUploaded compares lastUploaded with lastModified, while isPreviouslyUploaded looks only at the
 * time-stamp list that addUploadTimeStamp grows. This class does not keep the two in step, so code
 * that records an upload sets each one itself. compareTo sorts by order alone.
 */
package com.belremex.sdk.android.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * What is known of a claim photo besides its pixels. Each photo gets its own id when it is made;
 * photos sort by their order.
 */
public class ImageMetadata implements Serializable, Comparable<ImageMetadata> {

    private String collectionId;
    /**
     * A random UUID string drawn when the object is built; it is final and has no setter. Java
     * serialization restores the stored value instead of drawing a new UUID, so a deserialized
     * copy keeps its id.
     */
    private final String id = UUID.randomUUID().toString();
    private String name;
    private String description;
    private String angle;
    private String comment;
    /**
     * Coordinates are kept as strings, unlike SavePhotoItem's doubles; nothing here parses or
     * checks them.
     */
    private String latitude;
    private String longitude;
    private IMAGE_TYPE type;
    /**
     * Only order drives compareTo; imageUploadOrder is a separate number and plays no part in
     * sorting.
     */
    private int order;
    private int imageUploadOrder;
    private String retakeEnabledFlag;
    private boolean highRes;
    /**
     * Both times are plain longs compared directly; isUploaded treats a lastUploaded of 0 or less
     * as not uploaded.
     */
    private long lastModified;
    private long lastUploaded;
    private List<Long> uploadTimeStamps;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAngle() {
        return angle;
    }

    public void setAngle(String angle) {
        this.angle = angle;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public IMAGE_TYPE getType() {
        return type;
    }

    public void setType(IMAGE_TYPE type) {
        this.type = type;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getImageUploadOrder() {
        return imageUploadOrder;
    }

    public void setImageUploadOrder(int imageUploadOrder) {
        this.imageUploadOrder = imageUploadOrder;
    }

    public String getRetakeEnabledFlag() {
        return retakeEnabledFlag;
    }

    public void setRetakeEnabledFlag(String retakeEnabledFlag) {
        this.retakeEnabledFlag = retakeEnabledFlag;
    }

    public boolean isHighRes() {
        return highRes;
    }

    public void setHighRes(boolean highRes) {
        this.highRes = highRes;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public long getLastUploaded() {
        return lastUploaded;
    }

    public void setLastUploaded(long lastUploaded) {
        this.lastUploaded = lastUploaded;
    }

    /**
     * Uploaded since it last changed.
     */
    public boolean isUploaded() {
        // Example: with lastModified 100 and lastUploaded 150 this is true. A later edit that sets
        // lastModified to 200 makes it false until lastUploaded reaches 200 or more. Equal times
        // count as uploaded.
        return lastUploaded > 0 && lastUploaded >= lastModified;
    }

    /**
     * Uploaded at least once, whatever changed since.
     */
    public boolean isPreviouslyUploaded() {
        // A null list and an empty list both count as never uploaded; lastUploaded is not
        // consulted.
        return uploadTimeStamps != null && !uploadTimeStamps.isEmpty();
    }

    public void addUploadTimeStamp(long timeStamp) {
        // The list is created on first use, so a new object holds null until a stamp is added.
        if (uploadTimeStamps == null) {
            uploadTimeStamps = new ArrayList<>();
        }
        uploadTimeStamps.add(timeStamp);
    }

    /**
     * Returns the live list, which may be null, so changes made by the caller show here.
     */
    public List<Long> getUploadTimeStamps() {
        return uploadTimeStamps;
    }

    public void setUploadTimeStamps(List<Long> uploadTimeStamps) {
        this.uploadTimeStamps = uploadTimeStamps;
    }

    @Override
    public int compareTo(ImageMetadata other) {
        // Integer.compare avoids the overflow a subtraction could cause. Photos with equal order
        // compare as 0 with no tie-break, so a stable sort such as Collections.sort keeps them in
        // their existing relative order.
        return Integer.compare(order, other.order);
    }

    /**
     * The image collection the photo belongs to.
     */
    public void setCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }
}
