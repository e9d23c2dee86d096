/*
 * Adapts the upload manager to the CapturedPhotoService interface for one collection key. Photos
 * of that collection are read from DataService and turned into CapturedPhotoInfo. Upload progress
 * from ImageUploadManagerService is relayed to the caller's callback, with each ImageMetadata
 * mapped the same way. The upload path is picked from QV_MODE at call time, and salvor and DRP
 * modes send the current inspection's company code and claim id. Videos go through the same
 * manager under a video collection key from RunTimeVariableProvider.
 */
package com.belremex.sdk.android.photocapturelocalstorage;

import android.content.Context;

import com.belremex.sdk.android.common.legacy.CapturedPhotoInfo;
import com.belremex.sdk.android.common.provider.RunTimeVariableProvider;
import com.belremex.sdk.android.domain.ImageCollection;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.domain.VideoItem;
import com.belremex.sdk.android.domain.salvor.SalvageAssignment;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.services.legacy.CapturedPhotoService;
import com.belremex.sdk.android.services.rest.context.ENVFactory;
import com.belremex.sdk.android.uiquickvaluation.util.QV_MODE;
import com.belremex.sdk.android.uiquickvaluation.util.SalvorDataUtil;
import com.belremex.sdk.android.upload.ImageUploadManagerService;
import com.belremex.sdk.android.upload.MCEPClientService;
import com.belremex.sdk.android.upload.OnUploadPendingImagesCallback;
import com.belremex.sdk.android.upload.OnUploadPendingVideosCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Uploads what one image collection of the local store holds, and the claim's videos.
 */
public class QELocalStorageCapturedPhotoService implements CapturedPhotoService {

    private final Context context;
    private final DataService dataService;
    private final ImageUploadManagerService uploadManager;
    /**
     * Fixed per instance; every photo read and photo upload here targets this one collection.
     */
    private final String collectionKey;

    private QELocalStorageCapturedPhotoService(Context context, DataService dataService, ImageUploadManagerService uploadManager, String collectionKey) {
        // Keeps the application context rather than the passed one, so the service does not hold a
        // short-lived Context such as an Activity.
        this.context = context.getApplicationContext();
        this.dataService = dataService;
        this.uploadManager = uploadManager;
        this.collectionKey = collectionKey;
    }

    /**
     * The service for one collection; estimateId names the claim's estimate and is not needed for
     * the upload.
     */
    public static QELocalStorageCapturedPhotoService getInstance(Context context, String estimateId, String collectionKey) throws Exception {
        // Each call creates a new service, upload manager and MCEP client, and nothing is cached;
        // the declared Exception must be handled by callers.
        DataService dataService = DataService.getInstance(context);
        return new QELocalStorageCapturedPhotoService(context, dataService, new ImageUploadManagerService(dataService,
                new MCEPClientService(ENVFactory.getInstance(context).getSHARED_ENV())), collectionKey);
    }

    /**
     * One entry per photo of the collection.
     */
    public List<CapturedPhotoInfo> getAllCapturedPhotoInfos() {
        // Returns an empty list, not null, when the collection is missing or has no images;
        // entries follow the collection's image order.
        List<CapturedPhotoInfo> infos = new ArrayList<>();
        ImageCollection collection = dataService.getImageCollection(collectionKey);
        if (collection != null && collection.getImages() != null) {
            for (ImageMetadata image : collection.getImages()) {
                infos.add(info(image));
            }
        }
        return infos;
    }

    @Override
    public void upload(String vin, OnUploadCallback callback) {
        // Passes a null image source, which only matters in the default-mode branch of the
        // three-argument upload.
        upload(null, vin, callback);
    }

    /**
     * A salvage yard's or repair shop's photos go with the inspection being made, under their own
     * image source.
     */
    @Override
    public void upload(String imageSource, String vin, final OnUploadCallback callback) {
        // Wraps the caller's callback so the manager's ImageMetadata reaches it as
        // CapturedPhotoInfo; a null image reaches it as null, because info returns null for it.
        OnUploadPendingImagesCallback uploaded = new OnUploadPendingImagesCallback() {
            @Override
            public void onSuccess(ImageMetadata image, int pending) {
                callback.onSuccess(info(image), pending);
            }

            @Override
            public void onFailure(ImageMetadata image, String message, int pending) {
                callback.onFailure(info(image), message, pending);
            }

            @Override
            public void onFinish(boolean allUploaded) {
                callback.onFinish(allUploaded);
            }
        };
        // Mode and inspection are read on every call, so switching mode between uploads takes
        // effect at once.
        QV_MODE mode = QV_MODE.get(context);
        SalvageAssignment inspection = SalvorDataUtil.getInspection(context);
        if (mode == QV_MODE.SALVOR) {
            // In salvor and DRP modes the inspection must be present, since its company code and
            // claim id are read here; imageSource is ignored in both.
            uploadManager.uploadPendingImagesSalvor(collectionKey, vin, inspection.getCompanyCode(), inspection.getClaimRefId(), uploaded);
        } else if (mode == QV_MODE.DRP) {
            uploadManager.uploadPendingImagesDrp(collectionKey, vin, inspection.getCompanyCode(), inspection.getClaimRefId(), uploaded);
        } else {
            // Any other mode, including a null mode, falls back to the plain upload that uses
            // imageSource.
            uploadManager.uploadPendingImages(imageSource, collectionKey, vin, uploaded);
        }
    }

    @Override
    public void uploadVideos(Long timestamp, final OnUploadProgressCallback callback) {
        // The video key comes from RunTimeVariableProvider, not from collectionKey, so videos
        // upload apart from this instance's photo collection; VideoItem reaches the callback as
        // is, with no conversion.
        uploadManager.uploadPendingVideos(RunTimeVariableProvider.getVideoCollectionKey(), timestamp,
                new OnUploadPendingVideosCallback() {
                    @Override
                    public void onSuccess(VideoItem video, int pending) {
                        callback.onSuccess(video, pending);
                    }

                    @Override
                    public void onFailure(VideoItem video, String message, int pending) {
                        callback.onFailure(video, message, pending);
                    }

                    @Override
                    public void onProgress(VideoItem video, long soFar, long total) {
                        callback.onProgress(video, soFar, total);
                    }
                });
    }

    /**
     * Copies only the id, name and last-upload time, dropping other metadata; null in gives null
     * out, which the upload callbacks pass on as is.
     */
    private static CapturedPhotoInfo info(ImageMetadata image) {
        if (image == null) {
            return null;
        }
        CapturedPhotoInfo info = new CapturedPhotoInfo();
        info.setId(image.getId());
        info.setName(image.getName());
        info.setLastUploaded(image.getLastUploaded());
        return info;
    }
}
