package com.belremex.sdk.android.common.legacy;

import java.io.Serializable;

/**
 * Names a stored photo to another screen.
 */
public class CapturedPhotoInfo implements Serializable {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
