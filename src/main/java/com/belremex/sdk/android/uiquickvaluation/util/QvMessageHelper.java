/*
 * Always uses the fixed title and prefers the server's first error detail as the message. A null
 * error, a missing first error or a null detail falls back to the fixed resource message.
 */
package com.belremex.sdk.android.uiquickvaluation.util;

import android.content.Context;

import com.belremex.sdk.android.common.helper.MessageAndTitle;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.uiquickvaluation.R;

/**
 * What the user is shown when a quick valuation call fails.
 */
public class QvMessageHelper {

    public static MessageAndTitle getMessageAndTitle(Context context, RESTErrorResponse error) {
        MessageAndTitle messageAndTitle = new MessageAndTitle();
        messageAndTitle.setTitle(context.getString(R.string.unable_to_complete_request_title));
        // Each check guards the next call, so getFirstError is only reached once the error is
        // known to be non-null.
        if (error != null && error.firstErrorIsNotNull() && error.getFirstError().getDetail() != null) {
            messageAndTitle.setMessage(error.getFirstError().getDetail());
        } else {
            messageAndTitle.setMessage(context.getString(R.string.unable_to_complete_request_message));
        }
        return messageAndTitle;
    }
}
