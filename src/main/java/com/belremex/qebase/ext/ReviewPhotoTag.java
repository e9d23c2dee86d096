package com.belremex.qebase.ext;

import com.belremex.sdk.android.domain.IMAGE_TYPE;

/**
 * What a photo section's fragment tag carries, as JSON: its title, its icon (a drawable name) and
 * the photo type it lists.
 */
public class ReviewPhotoTag {

    private String title;
    private String icon;
    private IMAGE_TYPE type;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public IMAGE_TYPE getType() {
        return type;
    }

    public void setType(IMAGE_TYPE type) {
        this.type = type;
    }
}
