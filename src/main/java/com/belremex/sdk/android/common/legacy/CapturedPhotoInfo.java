/*
 * Plain bean of getters and setters for a stored photo's id, name, texts, type and place in the
 * set, with no logic of its own. Being Serializable lets it be put in an Intent or Bundle extra.
 */
package com.belremex.sdk.android.common.legacy;

import com.belremex.sdk.android.domain.IMAGE_TYPE;

import java.io.Serializable;

/**
 * Names a stored photo to another screen.
 */
public class CapturedPhotoInfo implements Serializable {

    private String id;
    private String name;
    /**
     * Zero until set; ImageItem treats a value above zero as uploaded.
     */
    private long lastUploaded;
    /**
     * Defaults to 0, like every unset int here; nothing checks it for range or duplicates.
     */
    private int order;
    private String description;
    private String angle;
    private IMAGE_TYPE type;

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

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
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

    public IMAGE_TYPE getType() {
        return type;
    }

    public void setType(IMAGE_TYPE type) {
        this.type = type;
    }
}
