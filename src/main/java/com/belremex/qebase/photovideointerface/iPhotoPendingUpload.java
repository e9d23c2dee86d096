package com.belremex.qebase.photovideointerface;

/**
 * Told when a review section finds photos that were not sent yet.
 */
public interface iPhotoPendingUpload {

    void onPhotoFoundPendingUpload(boolean pending);
}
