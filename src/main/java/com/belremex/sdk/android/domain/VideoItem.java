/*
 * Serializable, mutable record of one claim video: its file path, title, location, encoding
 * details and upload history. isUploaded decides upload state from lastUploaded against
 * lastModified. addUploadTimeStamp only appends to a separate history list, which isUploaded does
 * not read.
 */
package com.belremex.sdk.android.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A recorded claim video and what is known of it.
 */
public class VideoItem implements Serializable {

    /**
     * Path to the recorded file; nothing here checks that the file exists.
     */
    private String videoPath;
    private String title;
    private long lastModified;
    private long lastUploaded;
    private List<Long> uploadTimeStamps;
    /**
     * Both coordinates are doubles that are 0.0 until set, so an unset location reads as 0,0.
     */
    private double latitude;
    private double longitude;
    private int videoBitRate;
    private String videoBitRateUnit;
    private String videoResolution;
    /**
     * Duration and size are longs and are 0 until set.
     */
    private long videoDuration;
    private long videoSize;

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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
        // Example: with lastModified 1000 and lastUploaded 0 this is false. Once lastUploaded
        // becomes 1000 or later it is true, and any later lastModified makes it false again.
        return lastUploaded > 0 && lastUploaded >= lastModified;
    }

    public void addUploadTimeStamp(long timeStamp) {
        // The list is created on the first stamp; stamps are appended in call order, with no check
        // for duplicates.
        if (uploadTimeStamps == null) {
            uploadTimeStamps = new ArrayList<>();
        }
        uploadTimeStamps.add(timeStamp);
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

    /** In kb/s. */
    public int getVideoBitRate() {
        return videoBitRate;
    }

    public void setVideoBitRate(int videoBitRate) {
        this.videoBitRate = videoBitRate;
    }

    public String getVideoBitRateUnit() {
        return videoBitRateUnit;
    }

    public void setVideoBitRateUnit(String videoBitRateUnit) {
        this.videoBitRateUnit = videoBitRateUnit;
    }

    /** Width x height, e.g. "1920x1080". */
    public String getVideoResolution() {
        return videoResolution;
    }

    public void setVideoResolution(String videoResolution) {
        this.videoResolution = videoResolution;
    }

    /** In seconds. */
    public long getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(long videoDuration) {
        this.videoDuration = videoDuration;
    }

    /** In bytes. */
    public long getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(long videoSize) {
        this.videoSize = videoSize;
    }
}
