package com.belremex.sdk.android.common.legacy;

import java.io.Serializable;

/**
 * Names a stored photo to another screen.
 */
public class CapturedPhotoInfo implements Serializable {

    private String id;
    private String name;
    private long lastUploaded;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getLastUploaded() {
        return lastUploaded;
    }

    public void setLastUploaded(long lastUploaded) {
        this.lastUploaded = lastUploaded;
    }
}
