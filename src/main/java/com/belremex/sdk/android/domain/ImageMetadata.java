package com.belremex.sdk.android.domain;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

/**
 * What is known of a claim photo besides its pixels. Each photo gets its own id when it is made;
 * photos sort by their order.
 */
public class ImageMetadata implements Serializable, Comparable<ImageMetadata> {

    private final String id = UUID.randomUUID().toString();
    private int order;
    private long lastModified;
    private long lastUploaded;
    private List<Long> uploadTimeStamps;

    public String getId() {
        return id;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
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
        return lastUploaded > 0 && lastUploaded >= lastModified;
    }

    /**
     * Uploaded at least once, whatever changed since.
     */
    public boolean isPreviouslyUploaded() {
        return uploadTimeStamps != null && !uploadTimeStamps.isEmpty();
    }

    public List<Long> getUploadTimeStamps() {
        return uploadTimeStamps;
    }

    public void setUploadTimeStamps(List<Long> uploadTimeStamps) {
        this.uploadTimeStamps = uploadTimeStamps;
    }

    @Override
    public int compareTo(ImageMetadata other) {
        return Integer.compare(order, other.order);
    }
}
