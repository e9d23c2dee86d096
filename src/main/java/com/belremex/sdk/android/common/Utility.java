/*
 * Static helpers for an Android SDK's screens: cached fonts, status bar styling, a contact-info
 * popup menu, phone number formatting, and call, email and permission intents. The menu is built
 * from a ContactInfoResponse, and overloads without one read the current response from
 * SDKConfigurator. addAdjusterMenu posts to a Handler and then calls addAdjusterHamburgerMenu,
 * which puts a tinted icon into the root view's additional_icons container. Tapping the icon opens
 * showAdjsuterInfo, whose dialog is placed just below that root view. Rows in the menu lead to
 * sendEmail, call (which checks the CALL_PHONE permission) or logout. The only shared state is the
 * two static typeface caches, which are filled lazily.
 */
package com.belremex.sdk.android.common;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.belremex.sdk.android.common.adjuster.ContactInfoResponse;
import com.belremex.sdk.android.common.callback.OnLogout;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.common.helper.PhoneCallListener;
import com.belremex.sdk.android.common.logging.SDKLogger;
import com.belremex.sdk.android.common.logging.SDKLoggerFactory;

import java.util.ArrayList;
import java.util.List;

public class Utility {
    /**
     * Used as the log tag when a logout click throws.
     */
    private static final String TAG = "Utility";
    /**
     * Filled on the first getBoldTypeface call and kept for the life of the process; there is no
     * synchronization, so concurrent first calls may each load the asset.
     */
    private static Typeface mBoldFontTypeface;
    private static Typeface mRegularFontTypeface;

    private static SDKLogger log = SDKLoggerFactory.getLogger();

    /**
     * Loads the font from the asset path held in the bold_font_path string resource. On any
     * exception it falls back to Typeface.DEFAULT and caches that as well, so a bad path is only
     * tried once.
     */
    public static Typeface getBoldTypeface(Context context) {
        if (mBoldFontTypeface == null) {

            try {
                mBoldFontTypeface =
                        Typeface.createFromAsset(context.getAssets(), context.getString(R.string.bold_font_path));

            } catch (Exception e) {
                // The field can only be null here, because createFromAsset threw before the
                // assignment took place.
                if (mBoldFontTypeface == null) {
                    mBoldFontTypeface = Typeface.DEFAULT;
                }
            }
        }
        return mBoldFontTypeface;
    }

    /**
     * Works like getBoldTypeface, using the regular_font_path resource and its own cache.
     */
    public static Typeface getRegularTypeface(Context context) {
        if (mRegularFontTypeface == null) {

            try {
                mRegularFontTypeface = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.regular_font_path));
            } catch (Exception e) {
                if (mRegularFontTypeface == null) {
                    mRegularFontTypeface = Typeface.DEFAULT;
                }
            }
        }
        return mRegularFontTypeface;
    }

    /**
     * Does nothing below Lollipop. When light_status_bar is true, Marshmallow and later get the
     * light-status-bar flag so the icons draw dark. On Lollipop 5.x that flag is missing, so the
     * colour is replaced with black to keep the white icons readable.
     */
    public static void setStatusBarColor(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // The translucent flag has to be cleared and the system-bar-backgrounds flag set, or
            // setStatusBarColor has no visible effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.statusbar_color));
            if (activity.getResources().getBoolean(R.bool.light_status_bar)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // OR-ing into the current value keeps any system UI flags that are already
                    // set.
                    window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                } else {
                    window.setStatusBarColor(activity.getResources().getColor(R.color.black));
                }
            }
        }
    }


    /**
     * The overloads chain together: those without a ContactInfoResponse use SDKConfigurator's
     * current one, and those without a contentView inflate one with getAdjusterMenuView.
     */
    public static void showAdjsuterInfo(Activity activity, View rootView, boolean needLogout) {
        showAdjsuterInfo(SDKConfigurator.getContactInfoResponse(), activity, rootView, needLogout);
    }

    public static void showAdjsuterInfo(ContactInfoResponse contactInfoResponse, Activity activity, View rootView, boolean needLogout) {
        showAdjsuterInfo(activity, rootView, needLogout, getAdjusterMenuView(contactInfoResponse, activity, needLogout, activity.getLayoutInflater()));
    }


    public static void showAdjsuterInfo(Activity activity, View rootView, boolean needLogout, View contentView) {
        showAdjsuterInfo(SDKConfigurator.getContactInfoResponse(), activity, rootView, needLogout, contentView);
    }

    /**
     * Shows contentView in a dialog anchored to the top-right corner, pushed down so it starts
     * just below rootView.
     */
    public static void showAdjsuterInfo(ContactInfoResponse contactInfoResponse, Activity activity, View rootView, boolean needLogout, View contentView) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity,
                R.style.AdjusterInfoDialogTheme);

        getAdjusterMenuView(contactInfoResponse, activity, needLogout, activity.getLayoutInflater());

        alertDialogBuilder.setView(contentView);


        final AlertDialog alertDialog = alertDialogBuilder.create();
        // Window features must be requested before the dialog is shown, which happens only at the
        // end of this method.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        // Copies the dialog window's current attributes, so only gravity, the vertical offset and
        // the size are changed.
        layoutParams.copyFrom(alertDialog.getWindow().getAttributes());
        layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;

        Rect rectangle = new Rect();
        Window window = activity.getWindow();
        // The top of the visible display frame is the status bar height in pixels. For example, a
        // 72px status bar and a rootView bottom of 168 give y = 240, measured from the top because
        // the gravity is TOP.
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int statusBarHeight = rectangle.top;

        // getBottom is measured from rootView's parent, so the dialog lines up with rootView's
        // lower edge only when that parent starts at the top of the content area.
        layoutParams.y = rootView.getBottom() + statusBarHeight;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        alertDialog.getWindow().setAttributes(layoutParams);
        alertDialog.show();
    }

    /**
     * Uses SDKConfigurator's current response.
     */
    public static View getAdjusterMenuView(Activity activity, boolean needLogout, LayoutInflater layoutInflater) {
        return getAdjusterMenuView(SDKConfigurator.getContactInfoResponse(), activity, needLogout, layoutInflater);
    }

    /**
     * Inflates the menu layout with no parent. When the response is null, the layout comes back
     * unchanged and no click listeners are attached. Otherwise each row is hidden together with
     * its divider when its field is empty or blank, and the logout row is hidden unless needLogout
     * is true.
     */
    public static View getAdjusterMenuView(final ContactInfoResponse contactInfoResponse, final Activity aActivity, final boolean needLogout, LayoutInflater layoutInflater) {

        View menuView = layoutInflater.inflate(R.layout.adjuster_action_menu_list_item, null);
        if (contactInfoResponse != null) {
            TextView claim_num_text = (TextView) menuView.findViewById(R.id.claim_num_text);
            TextView adjuster_type_text = (TextView) menuView.findViewById(R.id.adjuster_type_tv);
            TextView adjuster_name = (TextView) menuView.findViewById(R.id.adjuster_name);
            TextView phone_num_text = (TextView) menuView.findViewById(R.id.phone_num_text);
            LinearLayout office_phone_number = (LinearLayout) menuView.findViewById(R.id.office_phone_ll);
            LinearLayout adjuster_email_info = (LinearLayout) menuView.findViewById(R.id.adjuster_email_info);
            TextView email_id_text = (TextView) menuView.findViewById(R.id.email_id_text);
            LinearLayout logout = (LinearLayout) menuView.findViewById(R.id.logout_ll);

            if (!needLogout) {
                logout.setVisibility(View.GONE);
            }

            if (contactInfoResponse.getAdjuster() != null) {
                if (isStringEmpty(contactInfoResponse.getAdjuster().getCustClmRefID())) {
                    menuView.findViewById(R.id.claim_info_ll).setVisibility(View.GONE);
                    menuView.findViewById(R.id.claim_info_divider).setVisibility(View.GONE);
                } else {
                    claim_num_text.setText(contactInfoResponse.getAdjuster().getCustClmRefID().trim());
                }

                // The adjuster type has no divider, so only its text view is hidden.
                if (isStringEmpty(contactInfoResponse.getAdjuster().getUserType()))
                    adjuster_type_text.setVisibility(View.GONE);
                else
                    adjuster_type_text.setText(contactInfoResponse.getAdjuster().getUserType().trim());

                if (isStringEmpty(contactInfoResponse.getAdjuster().getRecipientName())) {
                    menuView.findViewById(R.id.adjuster_info_ll).setVisibility(View.GONE);
                    menuView.findViewById(R.id.name_divider).setVisibility(View.GONE);
                } else {
                    adjuster_name.setText(contactInfoResponse.getAdjuster().getRecipientName().trim());
                }

                // The phone row is shown when either the adjuster's phone or the
                // generic_phone_number resource is non-blank. The adjuster's number wins, and it
                // is displayed with its extension.
                if (isStringEmpty(contactInfoResponse.getAdjuster().getRecipientPhone()) &&
                        isStringEmpty(aActivity.getResources().getString(R.string.generic_phone_number))) {
                    menuView.findViewById(R.id.office_phone_ll).setVisibility(View.GONE);
                    menuView.findViewById(R.id.phone_divider).setVisibility(View.GONE);
                } else {
                    String phoneNumber = contactInfoResponse.getAdjuster().getRecipientPhone();
                    if (isStringEmpty(phoneNumber))
                        phoneNumber = aActivity.getResources().getString(R.string.generic_phone_number);
                    phone_num_text.setText(getFormattedPhoneNumber(phoneNumber, true));
                }

                if (isStringEmpty(contactInfoResponse.getAdjuster().getRecipientEmailAddress())) {
                    adjuster_email_info.setVisibility(View.GONE);
                    menuView.findViewById(R.id.email_divider).setVisibility(View.GONE);
                } else {
                    email_id_text.setText(contactInfoResponse.getAdjuster().getRecipientEmailAddress().trim());
                }
            } else {
                // With no adjuster, the name, phone and email rows are hidden, while the claim row
                // and type text keep whatever state the layout gives them.
                menuView.findViewById(R.id.adjuster_info_ll).setVisibility(View.GONE);
                menuView.findViewById(R.id.name_divider).setVisibility(View.GONE);
                menuView.findViewById(R.id.office_phone_ll).setVisibility(View.GONE);
                menuView.findViewById(R.id.phone_divider).setVisibility(View.GONE);
                adjuster_email_info.setVisibility(View.GONE);
                menuView.findViewById(R.id.email_divider).setVisibility(View.GONE);
            }

            // Listeners are attached even to rows that were hidden; a GONE view receives no
            // clicks.
            adjuster_email_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utility.sendEmail(aActivity, contactInfoResponse);
                }
            });

            office_phone_number.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String phoneNumber = aActivity.getString(R.string.generic_phone_number);

                    // The adjuster's number is dialled only when it is longer than one character
                    // after trimming, and the extension is dropped. For example, "555.123.4567
                    // x89" dials "(555)123-4567"; otherwise the generic number is used.
                    if (!isStringEmpty(contactInfoResponse.getAdjuster().getRecipientPhone()) && contactInfoResponse.getAdjuster().getRecipientPhone().trim().length() > 1) {
                        phoneNumber = getFormattedPhoneNumber(contactInfoResponse.getAdjuster().getRecipientPhone().trim(), false);
                    }
                    Utility.call(aActivity, phoneNumber);
                }
            });


            // Logout goes first to an activity that implements OnLogout, then to SDKConfigurator's
            // logout handler, and does nothing if neither exists. Exceptions are logged and
            // swallowed so the click handler does not crash.
            logout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (aActivity instanceof OnLogout)
                            ((OnLogout) aActivity).onCalledLogout(aActivity);
                        else if (null != SDKConfigurator.getLogoutHandler())
                            SDKConfigurator.getLogoutHandler().logout(aActivity);
                    } catch (Exception e) {
                        log.e(TAG, "onClick: ", e);
                    }
                }
            });
        }
        return menuView;
    }

    /**
     * Looks up the platform dimension status_bar_height by name; getIdentifier returns 0 when it
     * is not found, and this method then returns 0.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Sends through ACTION_SEND to the adjuster's address, with a subject made of email_subject, a
     * space and the owner's claim reference. Both getOwner() and getAdjuster() must be non-null.
     */
    public static void sendEmail(Context context, ContactInfoResponse contactInfoResponse) {

        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        String subject = context.getString(R.string.email_subject) + " " + contactInfoResponse.getOwner().getCustClmRefID();
        emailIntent.putExtra(Intent.EXTRA_EMAIL,
                new String[]{contactInfoResponse.getAdjuster().getRecipientEmailAddress()});

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

        // A CC to generic_email_id is added only when enable_cc_email reads "true", ignoring case
        // and surrounding whitespace.
        String isCCEnabled = context.getString(R.string.enable_cc_email);
        if (isCCEnabled.trim().toLowerCase().equals("true")) {
            String genericEmailID = context.getString(R.string.generic_email_id);
            emailIntent.putExtra(Intent.EXTRA_CC,
                    new String[]{genericEmailID});
        }

        // The chooser lists only apps that accept the message/rfc822 MIME type.
        emailIntent.setType("message/rfc822");

        context.startActivity(Intent.createChooser(emailIntent,
                "Send Mail Using :"));
    }

    /**
     * @return phone number in string as (123)456-7890
     */
    public static String getFormattedPhoneNumber(String number, Boolean useExtension) {
        String extension = null;
        // Only a lowercase 'x' counts, and only at an index above 0; an 'x' at position 0 is
        // treated as a normal non-digit and stripped.
        int index = number.indexOf('x');
        if (index > 0) { //anything after x is extension
            // Trace: "555-123-4567 x12" has its 'x' at index 13, so the extension is "12" and the
            // number is "555-123-4567 ". Its digits "5551234567" become "(555)123-4567", and with
            // useExtension the result is "(555)123-4567x12".
            extension = number.substring(index, number.length()).replaceAll("[^0-9]", "");
            number = number.substring(0, index); // the number without extension
        }

        number = number.replaceAll("[^0-9]", "");

        // Any other digit count, such as 11 digits with a country code, is returned as bare
        // digits.
        if (number.length() == 10) {
            number = String.format("(%s)%s-%s", number.substring(0, 3), number.substring(3, 6), number.substring(6));
        }

        // extension stays null when there is no 'x', and isStringEmpty treats null as empty. A
        // null useExtension throws on unboxing.
        if (useExtension && !isStringEmpty(extension))
            return number + "x" + extension;

        return number;
    }

    /**
     * Same lookup as getStatusBarHeight, for the platform navigation_bar_height dimension.
     */
    private static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Without the CALL_PHONE permission it only requests it and returns without dialling, so the
     * user has to tap again after granting. With the permission, ACTION_CALL dials straight away
     * and the listener starts monitoring the call first.
     */
    public static void call(Activity aActivity, String aCallString) {
        PhoneCallListener phoneListener = new PhoneCallListener(aActivity);
        Uri call = Uri.parse("tel:" + aCallString);

        if (isCallPhonePermissionEnabled(aActivity)) {
            phoneListener.monitorCall();
            Intent intent = new Intent(Intent.ACTION_CALL, call);
            if (ActivityCompat.checkSelfPermission(aActivity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            aActivity.startActivity(intent);
        } else {
            Utility.requestPermissionCall(aActivity);
        }
    }

    public static boolean isCallPhonePermissionEnabled(Context context) {
        int res = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
        return res == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests whichever of storage-write and call-phone are missing in one request, with request
     * code 1. It returns true only when both were already granted; the outcome of a request
     * arrives later in the activity's onRequestPermissionsResult. context must be an Activity, or
     * the cast throws.
     */
    public static boolean requestPermissionStorageAndCall(Context context) {
        int resultWriteToStorage = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int resultCallPhone = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (resultWriteToStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (resultCallPhone != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CALL_PHONE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions((Activity) context, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1);
            return false;
        }
        return true;
    }

    /**
     * Requests CALL_PHONE with request code 1 if it is not granted; context must be an Activity.
     */
    public static void requestPermissionCall(Context context) {

        int resultCallPhone = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (resultCallPhone != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CALL_PHONE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CALL_PHONE}, 1);
        }
    }

    /**
     * Strips every non-digit and formats only when exactly 10 digits remain, with no handling of
     * extensions. For example, "555-123-4567 x12" yields the 12 digits "555123456712", which are
     * returned unformatted.
     */
    public static String getFormattedPhoneNumber(String aPhoneNumber) {
        return (aPhoneNumber = aPhoneNumber
                .replaceAll("[^0-9]", "")).length() == 10 ? String
                .format("(%s)%s-%s",
                        aPhoneNumber.substring(0, 3),
                        aPhoneNumber.substring(3, 6),
                        aPhoneNumber.substring(6)) : aPhoneNumber;
    }


    /**
     * Opens a chooser to compose an email to the given address.
     */
    public static void sendEmail(Context context, String emailId) {
        // Only mail apps answer a mailto: address; the recipients extra is an array.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailId});

        context.startActivity(Intent.createChooser(intent, "Send Email"));
    }

    /**
     * @return true if adjuster info menu is enabled false otherwise
     */
    public static boolean isAdjusterInfoEnabled(Context context) {
        // Returns true only when enable_adjuster_info reads "true", ignoring case and surrounding
        // whitespace; every other value gives false.
        String isAdjusterInfoEnabled = context.getString(R.string.enable_adjuster_info);
        if (isAdjusterInfoEnabled.toLowerCase().trim().equals("true"))
            return true;
        return false;
    }

    /**
     * Does nothing while SDKConfigurator has no response; the response is read twice, and the
     * second read is the one passed on.
     */
    public static void addAdjusterMenu(Context context, Activity activity, View rootView, boolean needLogout) {

        if (SDKConfigurator.getContactInfoResponse() != null)
            addAdjusterMenu(SDKConfigurator.getContactInfoResponse(), activity, rootView, needLogout);
    }

    public static void addAdjusterMenu(final ContactInfoResponse contactInfoResponse, final Activity activity, final View rootView, final boolean needLogout) {
        // new Handler() binds to the calling thread's looper, so this must be called on a looper
        // thread. Posting defers adding the icon until the current message has finished.
        new Handler().post(new Runnable() {
            // The captured arguments are copied into fields, and run() checks the response for
            // null again before adding the icon.
            private ContactInfoResponse contactInfoResponseLocal = contactInfoResponse;
            private Activity activityLocal = activity;
            private View rootViewLocal = rootView;
            private boolean needLogoutLocal = needLogout;

            @Override
            public void run() {
                if (contactInfoResponseLocal != null)
                    addAdjusterHamburgerMenu(contactInfoResponseLocal, activityLocal, rootViewLocal, needLogoutLocal);
            }
        });
    }

    public static void addAdjusterHamburgerMenu(Activity activity, View rootView, boolean needLogout) {

        addAdjusterHamburgerMenu(SDKConfigurator.getContactInfoResponse(), activity, rootView, needLogout);
    }

    /**
     * Builds the menu icon and tints it with adjuster_info_icon_color in SRC_IN mode, which
     * replaces the drawable's colours but keeps its alpha shape. Tapping it opens the popup below
     * rootView.
     */
    public static void addAdjusterHamburgerMenu(final ContactInfoResponse contactInfoResponse,
                                                final Activity activity, final View rootView, final boolean needLogout) {

        final ImageView menu = new ImageView(activity);
        Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.ic_action_menu);
        drawable.setColorFilter(
                new PorterDuffColorFilter(ContextCompat.getColor(activity,
                        R.color.adjuster_info_icon_color), PorterDuff.Mode.SRC_IN)
        );

        menu.setImageDrawable(drawable);
        LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        iconLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        menu.setLayoutParams(iconLayoutParams);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdjsuterInfo(contactInfoResponse, activity, rootView, needLogout);
            }
        });

        // Adding on the UI thread lets this method be called from any thread. It is skipped
        // silently when rootView is null or has no additional_icons view, which must be a
        // LinearLayout. Each call adds another icon.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rootView != null && rootView.findViewById(R.id.additional_icons) != null)
                    ((LinearLayout) rootView.findViewById(R.id.additional_icons)).addView(menu);
            }
        });
    }

    /**
     * Null, "" and whitespace-only strings all count as empty.
     */
    public static boolean isStringEmpty(String text) {
        return (text == null || "".equals(text.trim()));
    }

    /**
     * Removes unnecessary symbol from vehicle text
     */
    public static String removeExtraSymbol(String vehicle) {
        // Removes every space, every hyphen and the word "Angle", then expands "Pass.". Spaces go
        // first, so "Pass. Side" becomes "PassengerSide". A null argument throws.
        return vehicle.replace(" ", "")
                .replace("-", "")
                .replace("Angle", "")
                .replace("Pass.", "Passenger");
    }
}
