package com.belremex.sdk.android.services.legacy;

import com.belremex.sdk.android.common.legacy.CapturedPhotoInfo;
import com.belremex.sdk.android.domain.VideoItem;

/**
 * Sends the claim's captured photos and videos to the server.
 */
public interface CapturedPhotoService {

    /**
     * Progress of a photo upload; pending counts the photos still to go.
     */
    interface OnUploadCallback {
        void onSuccess(CapturedPhotoInfo info, int pending);

        void onFinish(boolean allUploaded);

        void onFailure(CapturedPhotoInfo info, String message, int pending);
    }

    /**
     * Progress of a video upload; pending counts the videos still to go.
     */
    interface OnUploadProgressCallback {
        void onProgress(VideoItem video, long soFar, long total);

        void onSuccess(VideoItem video, int pending);

        void onFailure(VideoItem video, String message, int pending);
    }

    void upload(String vin, OnUploadCallback callback);

    void upload(String imageSource, String vin, OnUploadCallback callback);

    void uploadVideos(Long timestamp, OnUploadProgressCallback callback);
}
