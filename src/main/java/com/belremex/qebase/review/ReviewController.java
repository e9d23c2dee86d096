/*
 * Drives submission of a captured claim: a save of claim details on a first submission, then
 * upload of unsent photos, then upload of saved videos, then, when QV is enabled and this is not a
 * retake, polling of a status service. Progress, per-item success, completion and failure go to a
 * ReviewSubmissionCallback. Each stage starts the next from its asynchronous success callback, so
 * control moves reviewSubmit, doSubmit, saveClaimDetailsSubmit, photoUpload, videoUpload,
 * pollForQvStatus, and the photo stage is skipped when no photo is pending. Instance fields carry
 * state between stages: retakeMode, the pending photo count used as the progress divisor, the
 * shared photo service and the polling thread. Progress is one 0–100 bar split by the static
 * percentage fields, with the last 30 points kept for polling when QV is enabled.
 */
package com.belremex.qebase.review;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.belremex.developer.servicesclaimcontact.ClaimContactService;
import com.belremex.qebase.R;
import com.belremex.qebase.appconfig.ConfigLookup;
import com.belremex.qebase.helper.RestErrorUtils;
import com.belremex.qebase.helper.Utility;
import com.belremex.qebase.userhistory.QeDataUtil;
import com.belremex.sdk.android.auth.CCCAPIAuthClientService;
import com.belremex.sdk.android.common.callback.OnComplete;
import com.belremex.sdk.android.common.callback.OnSuccess;
import com.belremex.sdk.android.common.legacy.CapturedPhotoInfo;
import com.belremex.sdk.android.common.logging.SDKLogger;
import com.belremex.sdk.android.common.logging.SDKLoggerFactory;
import com.belremex.sdk.android.common.util.AnalyticsUtility;
import com.belremex.sdk.android.domain.ImageCollection;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.domain.VideoItem;
import com.belremex.sdk.android.domain.status.StatusResponse;
import com.belremex.sdk.android.photocapturelocalstorage.QELocalStorageCapturedPhotoService;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.services.legacy.CapturedPhotoService;
import com.belremex.sdk.android.services.rest.context.ENVFactory;
import com.belremex.sdk.android.services.rest.request.SaveClaimDetailsRequest;
import com.belremex.sdk.android.services.rest.response.GenericCCCApiResponse;
import com.belremex.sdk.android.upload.StatusClientService;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

public class ReviewController {
    /**
     * Shares of the 0–100 progress bar. They are static and non-final, so the constructor's QV
     * reassignment changes them for every instance in the process, and nothing here sets the
     * defaults back.
     */
    protected static int IMAGE_PERCENTAGE_VALUE = 30, //% of total progress bar for images
            MEDIA_PERCENTAGE_VALUE = 100, //% of total progress bar for all media: images (30%) + videos (70%)
            VIDEO_PERCENTAGE_VALUE = 70; //% of total progress bar for videos

    /**
     * Set by doSubmit; a retake skips the claim-details save and, after the videos, the QV status
     * polling.
     */
    protected boolean retakeMode;
    /**
     * Count of unsent images taken just before photoUpload starts; it is the divisor in
     * getPhotoProgress, and in this class photoUpload is only started when it is above zero.
     */
    protected int totalPendingImageUploads;
    /**
     * Shared by photoUpload and videoUpload: photoUpload obtains it, and videoUpload reuses it or
     * obtains its own when the field is still null.
     */
    protected CapturedPhotoService capturedPhotoService;
    private StatusClientService statusClientService;
    // QV Polling state
    private HandlerThread qvPollingHandlerThread;
    /**
     * At most 15 status requests, each preceded by a 2000 ms sleep, so the last request goes out
     * no sooner than 30 seconds after polling starts.
     */
    private static int NUM_POLL_REQUESTS = 15;
    private static int POLL_INTERVAL_MILLIS = 2000;
    /**
     * Static, so it serializes the polling response handlers of every instance, not just this one.
     */
    private static final Object lock = new Object();

    /**
     * Used for resources, preferences and services, and by setupForPolling, which needs it to be
     * an Application or an Activity.
     */
    protected Context context;
    protected DataService dataService;
    private static final String TAG = "ReviewController";
    private SDKLogger log = SDKLoggerFactory.getLogger();
    /**
     * Highest video percentage reported so far in the current video stage, used to keep the bar
     * from moving backwards.
     */
    private int displayPercentage;

    public ReviewController(Context context) {
        this.context = context;

        //Get a DataService instance - this is used all over in this class
        try {
            // A failure to get the DataService is logged and rethrown unchecked, so construction
            // fails instead of leaving a controller without data access.
            dataService = DataService.getInstance(context);
        } catch (Exception e) {
            log.e(TAG, "ReviewController: ", e);
            throw new RuntimeException("Unable to get dataservice");
        }

        // With QV the photo and video shares shrink to 21 and 49, still 30:70 of the new 70-point
        // media total, leaving points 70 to 100 for status polling.
        if (ConfigLookup.qvEnabled(context)) {
            //Redistribute the percentages for the status bar since QV is enabled
            MEDIA_PERCENTAGE_VALUE = 70;
            VIDEO_PERCENTAGE_VALUE = 49;
            IMAGE_PERCENTAGE_VALUE = 21;
        }
    }

    /**
     * Callback for reporting back the progress and success or failures of uploading
     * the review data.
     */
    public interface ReviewSubmissionCallback {
        /**
         * Call back to indicate successful upload
         */
        void onSubmitComplete();

        /**
         * Call back method to indicate failure during uploading of the data.
         */
        void onFailure(String message);

        /**
         * Call back method to report the percentage of completion of uploading the data.
         */
        void onSubmissionProgress(int percentage);

        /**
         * Call back method to report success of image upload.
         */
        void onPhotoUploadSuccess(CapturedPhotoInfo info, int pendingUploads);

        /**
         * Call back method to report success of video upload.
         */
        void onVideoUploadSuccess(VideoItem info);
    }

    /**
     * Upload Content
     * <p>
     * Perform the submit action on the claim data: saving to destination, upload photos, and upload videos.
     *
     * @param callback Instance to Callback interface. This will be called when submit is done.
     */
    public void reviewSubmit(boolean retakeMode, final ReviewSubmissionCallback callback) {

        // Submission only proceeds with a live session: when not authenticated it refreshes the
        // session and submits from the refresh callback, or reports a failure if the refresh did
        // not succeed.
        CCCAPIAuthClientService authClientService = new CCCAPIAuthClientService(ENVFactory.getInstance(context).getSHARED_ENV());
        if (!authClientService.isAuthenticated()) {
            RestErrorUtils.refreshSession(context, new OnSuccess() {
                @Override
                public void success(boolean result) {
                    if (result) {
                        doSubmit(retakeMode, callback);
                    } else {
                        callback.onFailure(context.getResources().getString(R.string.unable_to_complete_request));
                    }
                }
            });
        } else {
            doSubmit(retakeMode, callback);
        }

    }

    /**
     * Records retakeMode for the later stages and builds the continuation that picks the first
     * upload stage; a normal submission runs it after the claim details are saved, a retake runs
     * it at once.
     */
    private void doSubmit(boolean retakeMode, final ReviewSubmissionCallback callback) {
        this.retakeMode = retakeMode;

        final OnComplete complete = new OnComplete() {
            @Override
            public void complete() {
                log.d(TAG, "complete() called");
                // The image collection must exist and hold a list before
                // getTotalNumberPhotoUploads, which dereferences both; a missing collection or
                // list ends the submission with a failure.
                if (dataService.imageCollectionExists(dataService.getForType("quick.estimate.image.collection", String.class))) {
                    if (dataService.getImageCollection(dataService.getForType("quick.estimate.image.collection", String.class)).getImages() != null) {
                        totalPendingImageUploads = getTotalNumberPhotoUploads();
                        if (totalPendingImageUploads > 0) {
                            // Photos go first; photoUpload starts the video stage itself once its
                            // batch finishes successfully.
                            photoUpload(callback);
                        } else if (Utility.isAnyPendingVideoUpload(dataService)) {
                            // No photo was uploaded, so no timestamp is handed to the video stage.
                            videoUpload(callback, null);
                        } else {
                            // Nothing pending at all: the submission completes with no upload and
                            // no polling.
                            callback.onSubmitComplete();
                        }
                    } else {
                        callback.onFailure("Unable to upload images.");
                    }
                } else {
                    callback.onFailure("Unable to upload images.");
                }
            }
        };

        if (!retakeMode) {
            saveClaimDetailsSubmit(callback, complete);
        } else {
            complete.complete();
        }
    }


    /** Save Claim Details Submit
     *
     * saves Vin Scan status and poi on submit
     */
    protected void saveClaimDetailsSubmit(final ReviewSubmissionCallback callback, final OnComplete onComplete) {
        // Sends the VIN-scan flag and the saved point of impact to the claim contact service and
        // calls onComplete only on success; failures, including an exception while building or
        // sending the request, go to callback.onFailure instead.
        log.d(TAG, "saveClaimDetailsSubmit() called with: callback = [" + callback + "], onComplete = [" + onComplete + "]");
        ClaimContactService contactService = new ClaimContactService(context, ENVFactory.getInstance(context).getSHARED_ENV());
        try {

            SaveClaimDetailsRequest req = new SaveClaimDetailsRequest();

            populateSaveClaimDetailsRequest(req);

            log.i(TAG, "submit: saveclaimdetailsrequest : " + req);

            contactService.saveClaimDetails(req, new BaseCCCAPIRequestCallback<GenericCCCApiResponse>() {

                @Override
                public void onSuccess(GenericCCCApiResponse result) {
                    log.d(TAG, "saveClaimDetails onSuccess() called with: result = [" + result + "]");

                    // A successful save is the only route from this stage into the upload stages.
                    onComplete.complete();
                }

                @Override
                public void onFailure(final RESTErrorResponse result, int statusCode, Throwable t) {
                    log.e(TAG, "saveClaimDetails onFailure() called with: result = [" + result + "], statusCode = [" + statusCode + "], t = [" + t + "]");
                    log.e(TAG, "onFailure: point of impact submit failed.", t);

                    // On session expiry the session is refreshed and the whole save is retried.
                    // The retry repeats for as long as refreshes succeed and the session keeps
                    // expiring. Other errors report the first error's detail, or a general message
                    // when no answer came.
                    if (RestErrorUtils.isSessionExpired(result)) {
                        RestErrorUtils.refreshSession(context, new OnSuccess() {
                            @Override
                            public void success(boolean refreshed) {
                                if (refreshed) {
                                    // The retry reuses the same callback and continuation, so a
                                    // later success continues into the upload stages as the first
                                    // attempt would have.
                                    saveClaimDetailsSubmit(callback, onComplete);
                                } else {
                                    callback.onFailure(detail(result));
                                }
                            }
                        });
                    } else {
                        callback.onFailure(detail(result));
                    }
                }

                /** The server's error detail; a call that got no answer has none. */
                private String detail(RESTErrorResponse result) {
                    return result != null && result.firstErrorIsNotNull() ? result.getFirstError().getDetail()
                            : context.getString(R.string.unable_to_complete_request_message);
                }

                @Override
                public TypeReference<GenericCCCApiResponse> getSuccessTypeReference() {
                    return new TypeReference<GenericCCCApiResponse>() {
                    };
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown synchronously while creating or sending the request land
            // here; no server detail exists, so the general message is reported.
            log.e(TAG, e.getMessage());
            callback.onFailure(context.getResources().getString(R.string.unable_to_complete_request_message));
        }

    }

    /**
     * Counts images whose isUploaded flag is false, for example 5 images with 2 uploaded gives 3;
     * a null list gives 0. The collection itself must exist, which doSubmit checks first.
     */
    protected int getTotalNumberPhotoUploads() {
        ImageCollection images = dataService.getImageCollection((dataService.getForType("quick.estimate.image.collection", String.class)));
        List<ImageMetadata> item = images.getImages();
        int numToUpload = 0;

        if (item != null) {
            for (ImageMetadata img : images.getImages()) {
                if (!img.isUploaded()) {
                    numToUpload++;
                }
            }
        }

        return numToUpload;
    }

    /**
     * Fills the request from saved state: VIN scan success becomes Y or N, N when the preference
     * is absent, and the point of impact is set only when the POI feature is on and a non-zero
     * value is saved.
     */
    private void populateSaveClaimDetailsRequest(SaveClaimDetailsRequest req) {

        req.setVinscanSuccess(Utility.getPreferenceKeyBoolean(context, "is_vin_scanned_success", false) ? "Y" : "N");

        if (ConfigLookup.poiEnabled(context)) {
            // Zero stands for no usable point of impact, so the field is left unset rather than
            // sent as 0; the saved value is read twice here.
            if (getSavedPoi() != 0) {
                req.setCapturedPOI(getSavedPoi());
            }
        }
    }

    /**
     * Get Saved Point of Impact
     *
     * @return Integer value of Point of Impact
     */
    private int getSavedPoi() {
        // Returns the saved point of impact, or 0 when none is saved, when the stored value is
        // null or when reading it throws.
        Integer poi = 0;
        try {
            if (QeDataUtil.savedPoiExists((dataService))) {
                poi = QeDataUtil.getSavedPoi(dataService);
            }
        } catch (Exception e) {
            log.e(TAG, e.getMessage());
        }
        return poi != null ? poi : 0;
    }

    /**
     * Photo Upload
     * <p>
     * Perform a bulk upload of all the unsyncronized images.
     */
    protected void photoUpload(final ReviewSubmissionCallback callback) {
        //Determine what the progress contribution from photos should be based on how many videos are still pending upload
        //If there are no videos then give the full 'photo' percentage to images
        int videoProgressAmt = Utility.isAnyPendingVideoUpload(dataService) ? VIDEO_PERCENTAGE_VALUE : 0;
        // Photos get the media share minus the video share while videos are pending, so with
        // defaults they fill 0–30 and videos 30–100; with no videos they fill all of 0–100, or
        // 0–70 with QV. This local copy only feeds the log line; getPhotoProgress recomputes it.
        final int PHOTO_PERCENTAGE = MEDIA_PERCENTAGE_VALUE - videoProgressAmt;
        // Cleared before the lookup so a failed lookup leaves no service from an earlier
        // submission behind.
        capturedPhotoService = null;
        try {
            capturedPhotoService = QELocalStorageCapturedPhotoService.getInstance(context,
                    dataService.getForType("quick.estimate.estimate", String.class),
                    dataService.getForType("quick.estimate.image.collection", String.class));
        } catch (Exception e) {
            log.e(TAG, "photoUpload: ", e);
            // The failure is thrown, not passed to callback.onFailure, so it reaches whoever
            // called photoUpload.
            throw new RuntimeException("Cannot get captured photo service");
        }

        //Start the upload of images
        capturedPhotoService.upload(Utility.getSavedVINValue(context), new CapturedPhotoService.OnUploadCallback() {
            // Time of the upload that left no photos pending; it stays 0 if that success carried
            // no photo info, and 0 rather than null is then passed to videoUpload.
            private long lastUploadTimestamp;

            @Override
            public void onSuccess(CapturedPhotoInfo capturedPhotoInfo, int pendingUploads) {
                log.d(TAG, "photoupload onSuccess() called with: info = [" + capturedPhotoInfo + "], pending = [" + pendingUploads + "]");
                callback.onPhotoUploadSuccess(capturedPhotoInfo, pendingUploads);

                //determine progress. This is the image loading progress bar
                int progress = getPhotoProgress(pendingUploads);
                log.d(TAG, "onSuccess: progress equation int progress = MEDIA_PERCENTAGE_VALUE - (PHOTO_PERCENTAGE * pending / totalPendingImageUploads);");
                log.d(TAG, "onSuccess: Progress is: " + progress + " = " + MEDIA_PERCENTAGE_VALUE + " - (" + PHOTO_PERCENTAGE + " * " + pendingUploads + " / " + totalPendingImageUploads + ")");

                callback.onSubmissionProgress(progress);

                //capture the time stamp for videos
                if (pendingUploads == 0) {
                    if (capturedPhotoInfo != null) {
                        lastUploadTimestamp = capturedPhotoInfo.getLastUploaded();
                    }
                }
            }

            @Override
            public void onFinish(boolean isSuccess) {
                if (isSuccess) {
                    // After a successful batch a marker entry is written under the resource key,
                    // with the same string as its value, only if absent; commit() writes
                    // synchronously before the videos start.
                    SharedPreferences sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.shared_pref_key), Context.MODE_PRIVATE);
                    if (!sharedPreferences.contains(context.getResources().getString(R.string.shared_pref_key))) {
                        SharedPreferences.Editor spe = sharedPreferences.edit();
                        spe.putString(context.getResources().getString(R.string.shared_pref_key), context.getResources().getString(R.string.shared_pref_key));
                        spe.commit();
                    }
                    // Videos start only after a successful photo batch, whether or not any video
                    // is pending; an unsuccessful finish starts nothing further here.
                    videoUpload(callback, lastUploadTimestamp);
                }
            }

            @Override
            public void onFailure(CapturedPhotoInfo capturedImageInfo, String response, int pendingUploads) {
                log.e("uploadfailure", "Failed to upload " + (capturedImageInfo != null ? capturedImageInfo.getName() : "") + " - Pending=" + pendingUploads + " - Message=" + response);
                // The server response is only logged; the reported failure is always the
                // connection-unavailable message.
                callback.onFailure(context.getString(R.string.internet_connection_unavailable));
            }
        });
    }

    /**
     * Computes PHOTO_PERCENTAGE minus PHOTO_PERCENTAGE times pending divided by
     * totalPendingImageUploads in integer arithmetic. With defaults, videos pending and 4 photos
     * to send, the first success leaves 3 pending, so 30 − 90/4 = 30 − 22 = 8; pending 0 gives 30.
     * The divisor must be above zero.
     */
    protected int getPhotoProgress(int pendingUploads) {
        int videoProgressAmt = Utility.isAnyPendingVideoUpload(dataService) ? VIDEO_PERCENTAGE_VALUE : 0;
        final int PHOTO_PERCENTAGE = MEDIA_PERCENTAGE_VALUE - videoProgressAmt;
        int progress;
        log.d(TAG, "getPhotoProgress: calc: PHOTO_PERCENTAGE - (PHOTO_PERCENTAGE * pending / totalPendingImageUploads)");
        log.d(TAG, "getPhotoProgress: calc: " + PHOTO_PERCENTAGE + " - (" + PHOTO_PERCENTAGE + " * " + pendingUploads + " / " + totalPendingImageUploads + ")");

        progress = PHOTO_PERCENTAGE - ((PHOTO_PERCENTAGE * pendingUploads) / totalPendingImageUploads);

        return progress;
    }

    /**
     * Video Upload
     * <p>
     * Upload all recorded videos previously saved on device.
     */
    protected void videoUpload(final ReviewSubmissionCallback callback, Long lastImageUploadTimestamp) {
        // Uploads the saved videos, passing the given timestamp, possibly null, straight to
        // uploadVideos, maps byte progress onto the video share, and ends in either completion or
        // QV polling.
        log.d(TAG, "videoUpload() called with: callback = [" + callback + "], lastImageUploadTimestamp = [" + lastImageUploadTimestamp + "]");
        // Use provided timestamp
        Long lastUploadTimestamp = lastImageUploadTimestamp == null ? null : lastImageUploadTimestamp;

        // Upload Videos
        if (capturedPhotoService == null) {
            try {
                // Only obtained here when no earlier photo upload on this controller has set the
                // field.
                capturedPhotoService = QELocalStorageCapturedPhotoService.getInstance(context,
                        dataService.getForType("quick.estimate.estimate", String.class),
                        dataService.getForType("quick.estimate.image.collection", String.class));
            } catch (Exception e) {
                log.e(TAG, "videoUpload: ", e);
                throw new RuntimeException("Cannot start capturedPhotoService");
            }
        }

        // Reset at the start of each video stage so the monotonic check below starts from zero for
        // this submission.
        displayPercentage = 0;
        capturedPhotoService.uploadVideos(lastUploadTimestamp, new CapturedPhotoService.OnUploadProgressCallback() {
            @Override
            public void onProgress(VideoItem videoItem, long bytesTransferred, long totalBytes) {
                // With totalBytes 0 the ratio is NaN or infinite; the int cast then gives 0 or
                // Integer.MAX_VALUE, neither passes the check below, so nothing is reported.
                double ratio = (double) bytesTransferred / (double) totalBytes;
                int newMediaPercent = (int) (ratio * 100);
                // Only values above the highest already shown, and at most 100, are reported, so
                // the bar never moves backwards. displayPercentage is reset when a submission's video
                // upload starts.
                if (newMediaPercent > displayPercentage && newMediaPercent <= 100) { //sometimes the # exceeds 100%
                    displayPercentage = newMediaPercent;
                    log.v(TAG, "onProgress: video " + videoItem.getTitle() + " " + displayPercentage + "% complete.");
                    // Video progress starts where the photo share ends: with defaults 50% gives 30
                    // + 50×70/100 = 65; with QV it gives 21 + 50×49/100 = 21 + 24 = 45.
                    int videoPercent = IMAGE_PERCENTAGE_VALUE + ((displayPercentage * VIDEO_PERCENTAGE_VALUE) / 100);
                    callback.onSubmissionProgress(videoPercent);
                }
            }

            @Override
            public void onSuccess(VideoItem videoItem, int pendingUploads) {
                log.d(TAG, "onSuccess() called with: videoItem = [" + videoItem + "], pending = [" + pendingUploads + "]");
                callback.onVideoUploadSuccess(videoItem);
                // Each video reports its own success; the submission completes after the last.
                if (pendingUploads > 0) {
                    return;
                }
                // Polling decides completion only for a first submission with QV enabled; retakes
                // and non-QV submissions complete once the last video is sent.
                if (ConfigLookup.qvEnabled(context) && !retakeMode) {
                    pollForQvStatus(callback);
                } else {
                    callback.onSubmitComplete();
                }
            }

            @Override
            public void onFailure(VideoItem videoItem, String message, int pendingUploads) {
                log.e(TAG, "onFailure() called with: videoItem = [" + videoItem + "], message = [" + message + "], pending = [" + pendingUploads + "]");
                // The service's message is passed through unchanged.
                callback.onFailure(message);
            }
        });
    }

    /**
     * Polls the status service on a dedicated HandlerThread, advancing the bar from
     * MEDIA_PERCENTAGE_VALUE to 100, and calls onSubmitComplete on the first decisive answer or,
     * failing that, when the last of NUM_POLL_REQUESTS answers is counted. setupForPolling runs
     * first so that destroying the owning Activity stops the thread.
     */
    private void pollForQvStatus(final ReviewSubmissionCallback callback) {
        setupForPolling();

        statusClientService = new StatusClientService(ENVFactory.getInstance(context).getSHARED_ENV());

        // Call the status service to determine submit complete
        //Spawn a thread to perform this off the UI thread
        qvPollingHandlerThread = new HandlerThread("QvPollingHt");
        // The looper exists only after start(), so getLooper() must follow it.
        qvPollingHandlerThread.start();
        Looper looper = qvPollingHandlerThread.getLooper();
        final Handler handler = new Handler(looper);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Anonymous callbacks can only capture effectively final locals, so the counter
                // and the done flag live in a MutInt and a one-element array that the callbacks
                // can update.
                final MutInt numServiceCalls = new MutInt(0);
                final boolean[] isDone = {false};
                // With QV the media share is 70, leaving 30 points to spread over the polls.
                final int totalPollProgress = 100 - MEDIA_PERCENTAGE_VALUE;
                // isDone is checked before each sleep and request, so a decisive answer stops
                // further requests, though requests already sent may still answer.
                for (int i = 0; i < NUM_POLL_REQUESTS && !isDone[0]; i++) {
                    try {
                        // An interrupt, sent when the owning Activity is destroyed, ends the polling.
                        Thread.sleep(POLL_INTERVAL_MILLIS);
                    } catch (InterruptedException e) {
                        log.e(TAG, "run: ", e);
                        break;
                    }
                    log.i(TAG, "Calling status service.");
                    statusClientService.getStatus(new BaseCCCAPIRequestCallback<StatusResponse>() {
                                                      @Override
                                                      public void onSuccess(StatusResponse result) {
                                                          log.i(TAG, "Status service callback: " + result.getStatusCode());
                                                          log.i(TAG, "Status service tvrCode: " + result.getTvrCode());
                                                          // Each successful answer is posted as an analytics
                                                          // event before the lock is taken.
                                                          AnalyticsUtility.postEvent("WorkFlowStatus", AnalyticsUtility.getWorkflowStatus(result).toString());
                                                          synchronized (lock) {
                                                              numServiceCalls.value++;
                                                              log.d(TAG, "numServiceCalls: " + String.valueOf(numServiceCalls));
                                                              // Progress grows with the answer count: with QV, 5
                                                              // answers give (int)(5/15 × 30) + 70 = 10 + 70 = 80.
                                                              int progress = (int) ((double) numServiceCalls.value / NUM_POLL_REQUESTS * totalPollProgress) + MEDIA_PERCENTAGE_VALUE;
                                                              // An image-wait status or any non-empty TVR code is
                                                              // decisive: completion is reported once and the bar
                                                              // jumps to 100.
                                                              if (result.getStatusCode() == StatusResponse.QESTATUS_CODE.QV_WAIT_IMG
                                                                      || ((result.getTvrCode() != null) && !("".equals(result.getTvrCode())))) {
                                                                  if (!isDone[0]) {
                                                                      isDone[0] = true;
                                                                      callback.onSubmitComplete();
                                                                  }
                                                              } else if (numServiceCalls.value == NUM_POLL_REQUESTS && !isDone[0]) {
                                                                  // Without a decisive answer the 15th counted answer
                                                                  // completes the submission; isDone stays false, but
                                                                  // with QV the formula already gives 15/15 × 30 + 70
                                                                  // = 100.
                                                                  callback.onSubmitComplete();
                                                              }
                                                              if (isDone[0]) {
                                                                  progress = 100;
                                                              }
                                                              callback.onSubmissionProgress(progress);
                                                          }
                                                      }

                                                      @Override
                                                      public void onFailure(RESTErrorResponse result, int statusCode, Throwable t) {
                                                          log.e(TAG, "error checking status");
                                                          synchronized (lock) {
                                                              numServiceCalls.value++;
                                                              log.d(TAG, "numServiceCalls: " + String.valueOf(numServiceCalls));
                                                              int progress = (int) ((double) numServiceCalls.value / NUM_POLL_REQUESTS * totalPollProgress) + MEDIA_PERCENTAGE_VALUE;
                                                              callback.onSubmissionProgress(progress);
                                                              // A failed answer advances the bar the same way and
                                                              // can also be the 15th that completes the
                                                              // submission; here progress is reported before
                                                              // completion, the reverse of the success path.
                                                              if (numServiceCalls.value == NUM_POLL_REQUESTS && !isDone[0]) {
                                                                  callback.onSubmitComplete();
                                                              }
                                                          }
                                                      }

                                                      @Override
                                                      public TypeReference<StatusResponse> getSuccessTypeReference() {
                                                          return new TypeReference<StatusResponse>() {
                                                          };
                                                      }
                                                  }
                    );
                }

                // Ends the thread's looper once the loop exits, whether by the limit, a decisive
                // answer or an interrupt.
                qvPollingHandlerThread.quit();
            }
        });
    }

    /**
     * Mutable int holder so the polling callbacks can increment a counter captured from the
     * enclosing Runnable.
     */
    private final class MutInt {
        public int value;

        public MutInt(int value) {
            this.value = value;
        }
    }

    /**
     * Registers an Activity lifecycle listener on the Application so the polling thread is stopped
     * when the controller's own Activity is destroyed. The context must be an Application or an
     * Activity; anything else fails the cast.
     */
    private void setupForPolling() {
        //Register a listener for whenever ANY Activity is destroyed in the Application
        //Used to clean up the polling thread when the owning Activity goes away
        final Application appRef;
        if (context instanceof Application) {
            appRef = (Application) context;
        } else {
            appRef = ((Activity) context).getApplication();
        }
        appRef.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {


            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                //n/a
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                log.d(TAG, "onActivityDestroyed() called with: activity = [" + activity + "]");
                //Cleanup if this Activity is the one we are listening in to
                if (activity == context) {
                    if ((null != qvPollingHandlerThread) && qvPollingHandlerThread.isAlive()) {
                        log.d(TAG, "onActivityDestroyed: cleaning up polling thread");
                        // quit() stops the looper, and interrupt() wakes the Runnable from
                        // Thread.sleep, whose InterruptedException breaks the polling loop; quit
                        // alone would let the running loop carry on.
                        qvPollingHandlerThread.quit();
                        qvPollingHandlerThread.interrupt();
                    }
                }
                // The listener removes itself after the first Activity destruction it sees,
                // whichever Activity that is, so each setupForPolling call reacts at most once.
                appRef.unregisterActivityLifecycleCallbacks(this);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                //n/a
            }

            @Override
            public void onActivityResumed(Activity activity) {
                //n/a
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                //n/a
            }

            @Override
            public void onActivityStarted(Activity activity) {
                //n/a
            }

            @Override
            public void onActivityStopped(Activity activity) {
                //n/a
            }
        });
    }
}
