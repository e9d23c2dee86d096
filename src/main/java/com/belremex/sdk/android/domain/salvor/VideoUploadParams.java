/*
 * An immutable set of upload values: the package-private constructor stores them once, the getters
 * expose them one by one, and formFields turns them into a fresh map of string form fields on each
 * call.
 */
package com.belremex.sdk.android.domain.salvor;

import java.util.HashMap;
import java.util.Map;

/**
 * The form fields sent with a video upload. Built with VideoUploadParamsBuilder.
 */
public class VideoUploadParams {

    private final String name;
    private final String label;
    private final String additionaldescription;
    private final int size;
    private final String bitrateUnit;
    private final String createdDate;
    /**
     * The spelling latitiude is kept in the field and getter, while formFields sends the value
     * under the key latitude.
     */
    private final double latitiude;
    private final double longitude;
    private final String type;
    /**
     * VideoUploadParamsBuilder passes null for this value, so it is set only when this constructor
     * is called directly.
     */
    private final String videotakenplace;
    private final String videocapturedtimestamp;
    private final String resolution;
    private final int bitrate;
    private final int duration;

    /**
     * Package-private, so code outside this package must go through VideoUploadParamsBuilder;
     * arguments are stored as given, nulls included.
     */
    VideoUploadParams(String name, String label, String additionaldescription, int size, String bitrateUnit, String createdDate, double latitiude, double longitude, String type, String videotakenplace, String videocapturedtimestamp, String resolution, int bitrate, int duration) {
        this.name = name;
        this.label = label;
        this.additionaldescription = additionaldescription;
        this.size = size;
        this.bitrateUnit = bitrateUnit;
        this.createdDate = createdDate;
        this.latitiude = latitiude;
        this.longitude = longitude;
        this.type = type;
        this.videotakenplace = videotakenplace;
        this.videocapturedtimestamp = videocapturedtimestamp;
        this.resolution = resolution;
        this.bitrate = bitrate;
        this.duration = duration;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getAdditionaldescription() {
        return additionaldescription;
    }

    public int getSize() {
        return size;
    }

    public String getBitrateUnit() {
        return bitrateUnit;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public double getLatitiude() {
        return latitiude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getType() {
        return type;
    }

    public String getVideotakenplace() {
        return videotakenplace;
    }

    public String getVideocapturedtimestamp() {
        return videocapturedtimestamp;
    }

    public String getResolution() {
        return resolution;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * The multipart form fields of the upload; numbers are sent as their decimal strings.
     */
    public Map<String, String> formFields() {
        // HashMap allows null values, so a null field becomes a key mapped to null rather than
        // being left out; because each call builds a new map, callers may change it freely.
        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("label", label);
        params.put("additionaldescription", additionaldescription);
        // String.valueOf gives decimal text: size 2048 becomes "2048", latitude 40.5 becomes
        // "40.5", and an unset double becomes "0.0".
        params.put("size", String.valueOf(size));
        // Keys are lowercase and differ from some field names: bitrateUnit goes out as bitrateunit
        // and createdDate as createddate.
        params.put("bitrateunit", bitrateUnit);
        params.put("createddate", createdDate);
        params.put("latitude", String.valueOf(latitiude));
        params.put("longitude", String.valueOf(longitude));
        params.put("type", type);
        params.put("videotakenplace", videotakenplace);
        params.put("videocapturedtimestamp", videocapturedtimestamp);
        params.put("resolution", resolution);
        params.put("bitrate", String.valueOf(bitrate));
        params.put("duration", String.valueOf(duration));
        return params;
    }
}
