package com.belremex.qebase.photovideointerface;

/**
 * Told when the user deleted an additional photo.
 */
public interface iDeleteAdditionalImage {

    void onDeletedAdditionalImage(boolean deleted);
}
