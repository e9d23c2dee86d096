/*
 * Static hooks that an activity forwards its menu creation and item selection to; the logout item
 * is visible only while AppState holds a claim id.
 */
package com.belremex.qebase.helper;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import com.belremex.qebase.R;
import com.belremex.qebase.appconfig.AppState;

/**
 * The app menu: log out of the claim.
 */
public class MenuHelper {

    public static boolean initMenu(Activity activity, Menu menu) {
        activity.getMenuInflater().inflate(R.menu.menu_app, menu);
        menu.findItem(R.id.action_logout).setVisible(AppState.CLAIM_REF_ID != null);
        // Returning true lets the menu be shown.
        return true;
    }

    public static boolean onOptionsItemSelected(Activity activity, MenuItem item) {
        if (item.getItemId() == R.id.action_logout) {
            Utility.logoutWithConfirmation(activity);
            return true;
        }
        // False leaves any other item to the activity.
        return false;
    }
}
