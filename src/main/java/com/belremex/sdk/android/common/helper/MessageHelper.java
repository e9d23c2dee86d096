package com.belremex.sdk.android.common.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.belremex.sdk.android.common.R;
import com.belremex.sdk.android.common.callback.OnComplete;

/**
 * Shows errors to the user as popups. A context that is not an activity can't hold a dialog, so
 * the message is shown as a toast there.
 */
public class MessageHelper {

    public static void showPopupError(Context context, Throwable e) {
        showPopupError(context, describe(e));
    }

    public static void showPopupError(Context context, String message) {
        MessageAndTitle messageAndTitle = new MessageAndTitle();
        messageAndTitle.setTitle(context.getString(R.string.error_title));
        messageAndTitle.setMessage(message);
        showPopupError(context, messageAndTitle);
    }

    public static void showPopupError(Context context, MessageAndTitle messageAndTitle) {
        AlertDialog.Builder builder = builder(context, messageAndTitle);
        if (builder != null) {
            builder.setPositiveButton(R.string.ok, null).show();
        }
    }

    /**
     * Shows the error, then throws it on as a RuntimeException.
     */
    public static void showPopupErrorAndThrow(Context context, Exception e) {
        showPopupError(context, e);
        throw new RuntimeException(e);
    }

    /**
     * Shows a popup the user can't dismiss with a button; onDismiss runs when it goes away.
     */
    public static void showPopupErrorWithoutDismissButton(Context context, MessageAndTitle messageAndTitle, final OnComplete onDismiss) {
        AlertDialog.Builder builder = builder(context, messageAndTitle);
        if (builder != null) {
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    onDismiss.complete();
                }
            }).show();
        }
    }

    private static AlertDialog.Builder builder(Context context, MessageAndTitle messageAndTitle) {
        if (!(context instanceof Activity)) {
            Toast.makeText(context, messageAndTitle.getMessage(), Toast.LENGTH_LONG).show();
            return null;
        }
        return new AlertDialog.Builder(context)
                .setTitle(messageAndTitle.getTitle())
                .setMessage(messageAndTitle.getMessage());
    }

    private static String describe(Throwable e) {
        return e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
    }
}
