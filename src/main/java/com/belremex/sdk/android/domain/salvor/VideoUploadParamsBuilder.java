/*
 * Collects video upload values through chained setters that each return this;
 * createVideoUploadParams then copies them into a new VideoUploadParams. Unset strings stay null
 * and unset numbers stay zero. The builder can be reused, and each create call reflects the values
 * set up to that point, with later setter calls not affecting objects already built.
 */
package com.belremex.sdk.android.domain.salvor;

/**
 * Builds the form fields of a video upload.
 */
public class VideoUploadParamsBuilder {

    private String name;
    private String label;
    private String additionaldescription;
    private int size;
    private String bitrateUnit;
    private String createdDate;
    private double latitiude;
    private double longitude;
    private String type;
    private String videocapturedtimestamp;
    private String resolution;
    private int bitrate;
    private int duration;

    public VideoUploadParamsBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public VideoUploadParamsBuilder setLabel(String label) {
        this.label = label;
        return this;
    }

    public VideoUploadParamsBuilder setAdditionaldescription(String additionaldescription) {
        this.additionaldescription = additionaldescription;
        return this;
    }

    /**
     * No range check: a zero or negative size is passed through as given, and the same holds for
     * bitrate and duration.
     */
    public VideoUploadParamsBuilder setSize(int size) {
        this.size = size;
        return this;
    }

    public VideoUploadParamsBuilder setBitrateUnit(String bitrateUnit) {
        this.bitrateUnit = bitrateUnit;
        return this;
    }

    public VideoUploadParamsBuilder setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
        return this;
    }

    /**
     * Keeps the latitiude spelling of the target field, so the setter name differs from the
     * latitude form key.
     */
    public VideoUploadParamsBuilder setLatitiude(double latitiude) {
        this.latitiude = latitiude;
        return this;
    }

    public VideoUploadParamsBuilder setLongitude(double longitude) {
        this.longitude = longitude;
        return this;
    }

    public VideoUploadParamsBuilder setType(String type) {
        this.type = type;
        return this;
    }

    public VideoUploadParamsBuilder setVideocapturedtimestamp(String videocapturedtimestamp) {
        this.videocapturedtimestamp = videocapturedtimestamp;
        return this;
    }

    public VideoUploadParamsBuilder setResolution(String resolution) {
        this.resolution = resolution;
        return this;
    }

    public VideoUploadParamsBuilder setBitrate(int bitrate) {
        this.bitrate = bitrate;
        return this;
    }

    public VideoUploadParamsBuilder setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public VideoUploadParams createVideoUploadParams() {
        // The tenth argument, videotakenplace, is null because this builder has no field or setter
        // for it; argument order must match the constructor, since several neighbouring parameters
        // share a type.
        return new VideoUploadParams(name, label, additionaldescription, size, bitrateUnit, createdDate, latitiude, longitude, type, null, videocapturedtimestamp, resolution, bitrate, duration);
    }
}
