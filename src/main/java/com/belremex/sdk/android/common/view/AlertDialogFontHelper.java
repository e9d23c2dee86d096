/*
 * Builds TextViews for dialog titles and messages. createView sets the text, a size in sp and 20dp
 * padding on the left, top and right. The public methods then apply either a bold typeface at 20sp
 * or a regular one at 16sp, both from Utility.
 */
package com.belremex.sdk.android.common.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.belremex.sdk.android.common.Utility;

/**
 * Title and message views for alert dialogs, in the SDK's fonts.
 */
public class AlertDialogFontHelper {

    private static final int PADDING_DP = 20;

    public static View createTitleView(String title, Context context) {
        TextView view = createView(title, context, 20);
        view.setTypeface(Utility.getBoldTypeface(context));
        return view;
    }

    public static View createMessageView(String message, Context context) {
        TextView view = createView(message, context, 16);
        view.setTypeface(Utility.getRegularTypeface(context));
        return view;
    }

    private static TextView createView(String text, Context context, int textSizeSp) {
        TextView view = new TextView(context);
        // Converts 20dp to pixels for this screen and truncates to int; at density 2.0 this gives
        // 40 px, and at 1.5 it gives 30.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PADDING_DP,
                context.getResources().getDisplayMetrics());
        // Bottom padding is zero, so the view sits flush with what the dialog places below it.
        view.setPadding(padding, padding, padding, 0);
        // The size is given in sp, so it follows the user's font-size setting.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        view.setText(text);
        return view;
    }
}
