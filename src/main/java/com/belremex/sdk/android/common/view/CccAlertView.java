package com.belremex.sdk.android.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belremex.sdk.android.common.R;

/**
 * A banner that tells the user how things stand: a coloured strip with a title and a message.
 */
public class CccAlertView extends TextView {

    public enum CccAlertType {
        SUCCESS(R.color.alert_success), WARNING(R.color.alert_warning), ERROR(R.color.alert_error);

        private final int colorResId;

        CccAlertType(int colorResId) {
            this.colorResId = colorResId;
        }
    }

    public CccAlertView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the alert; a null title leaves only the message.
     */
    public void setAlert(CccAlertType type, String title, String message) {
        setBackgroundColor(ContextCompat.getColor(getContext(), type.colorResId));
        setText(title == null ? message : title + "\n" + message);
        show();
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }
}
