package com.belremex.qebase.data;

import com.belremex.sdk.android.common.legacy.ImageItem;

/**
 * A photo the adjuster asks for again, with the adjuster's comments.
 */
public class RetakeImageitem extends ImageItem {

    private String retakeComments;

    public String getRetakeComments() {
        return retakeComments;
    }

    public void setRetakeComments(String retakeComments) {
        this.retakeComments = retakeComments;
    }
}
