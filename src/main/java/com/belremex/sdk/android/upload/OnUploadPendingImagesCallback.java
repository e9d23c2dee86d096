package com.belremex.sdk.android.upload;

import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.rest.RESTErrorResponse;

/**
 * Progress of an upload of a collection's pending photos. pending counts the photos still to go.
 */
public interface OnUploadPendingImagesCallback {

    /**
     * One photo was uploaded; image is null when nothing was pending.
     */
    void onSuccess(ImageMetadata image, int pending);

    /**
     * message is a MessageFormat in JSON, or plain text.
     */
    void onFailure(ImageMetadata image, String message, int pending);

    void onFinish(boolean allUploaded);

    /**
     * What went wrong with an upload, sent to the caller as JSON.
     */
    class MessageFormat {

        private String message;
        private String exception;
        private int statusCode;
        private RESTErrorResponse source;

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getException() {
            return exception;
        }

        public void setException(String exception) {
            this.exception = exception;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public void setStatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        public RESTErrorResponse getSource() {
            return source;
        }

        public void setSource(RESTErrorResponse source) {
            this.source = source;
        }
    }
}
