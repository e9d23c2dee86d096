/*
 * Finds a view by the text it shows. The search is depth first from a root, visits children in
 * index order, and returns the first TextView whose text equals the given string exactly, or null
 * when none does.
 */
package com.belremex.testsupport;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Finds views the way a user does: by the text they show.
 */
public final class Views {

    private Views() {
    }

    public static View withText(View root, String text) {
        // contentEquals compares characters, so styled text matches on its characters alone.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Starting from the decor view also searches the window's own views, such as the action bar.
     */
    public static View withText(Activity activity, String text) {
        return withText(activity.getWindow().getDecorView(), text);
    }
}
