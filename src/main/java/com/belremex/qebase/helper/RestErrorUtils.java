/*
 * Static helpers for failed REST calls: a popup title and message built from the error, a test for
 * the session-expired code, and a new logon with the claim id and last name held in AppState. A
 * caller can check isSessionExpired, then call refreshSession and retry when it reports true.
 */
package com.belremex.qebase.helper;

import android.content.Context;

import com.belremex.qebase.R;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.sdk.android.common.callback.OnSuccess;
import com.belremex.sdk.android.common.helper.MessageAndTitle;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.callback.OnCCCAPIActionCallback;
import com.belremex.sdk.android.services.rest.context.ENVFactory;
import com.belremex.sdk.android.upload.MCEPClientService;

/**
 * Turns the server's errors into what the user is shown, and renews an expired session.
 */
public class RestErrorUtils {

    /** The server's error code for a missing or expired session. */
    public static final String SESSION_EXPIRED_CODE = "AUTH-401";

    public static MessageAndTitle getPopupErrorContent(Context context, RESTErrorResponse error) {
        MessageAndTitle messageAndTitle = new MessageAndTitle();
        messageAndTitle.setTitle(context.getString(R.string.unable_to_complete_request));
        // The server's detail of the first error is shown when there is one; a null error, no
        // first error or no detail falls back to the generic message. The title is the same in
        // both cases.
        if (error != null && error.firstErrorIsNotNull() && error.getFirstError().getDetail() != null) {
            messageAndTitle.setMessage(error.getFirstError().getDetail());
        } else {
            messageAndTitle.setMessage(context.getString(R.string.unable_to_complete_request_message));
        }
        return messageAndTitle;
    }

    public static boolean isSessionExpired(RESTErrorResponse error) {
        // Only the first error's code is compared; a null error gives false.
        return error != null && error.firstErrorIsNotNull()
                && SESSION_EXPIRED_CODE.equals(error.getFirstError().getCode());
    }

    /**
     * Logs the claim on again and tells whether that worked.
     */
    public static void refreshSession(Context context, final OnSuccess onSuccess) {
        // The outcome arrives later through onSuccess; on failure the error, status code and
        // throwable are dropped and only false is passed on.
        new MCEPClientService(ENVFactory.getInstance(context).getSHARED_ENV())
                .onLogon(AppState.CLAIM_REF_ID, AppState.LAST_NAME, new OnCCCAPIActionCallback() {
                    @Override
                    public void onSuccess() {
                        onSuccess.success(true);
                    }

                    @Override
                    public void onFailure(RESTErrorResponse error, int statusCode, Throwable t) {
                        onSuccess.success(false);
                    }
                });
    }
}
