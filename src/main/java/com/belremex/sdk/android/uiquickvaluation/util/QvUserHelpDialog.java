/*
 * Static helpers that build and show the quick valuation help and menu dialogs.
 * showSalvorHelpDialog records that help was shown and turns photo guidance on. It then shows a
 * full-screen dialog whose two buttons store the user's auto photo guidance choice and move from
 * the help section to the before-inspection section, where Continue closes it.
 * showConsumerHelpDialog records its own shown flag and opens an OnboardingFragment.
 * showMenuDialog builds a small menu placed under a toolbar, with a photo guidance switch, a
 * change-salvage-yard row shown only in salvor mode, and a logout row.
 */
package com.belremex.sdk.android.uiquickvaluation.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belremex.sdk.android.common.callback.OnLogout;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.common.logging.SDKLogger;
import com.belremex.sdk.android.common.logging.SDKLoggerFactory;
import com.belremex.sdk.android.uiquickvaluation.R;
import com.belremex.sdk.android.uiquickvaluation.activity.EnterSalvageYardActivity;
import com.belremex.sdk.android.uiquickvaluation.fragment.OnboardingFragment;

public class QvUserHelpDialog {

    private static final String TAG = "QvUserHelpDialog";
    private static SDKLogger log = SDKLoggerFactory.getLogger();

    public static void showSalvorHelpDialog(final Context context) {
        // Salvor help dialog
        QvUserPreferencesUtil.saveShownHelpDialogFlagSalvor(context, true);
        SalvorDataUtil.setPhotoGuidanceEnabled(context, true);
        final Dialog salvagorHelpDialog = new Dialog(context);
        salvagorHelpDialog.setContentView(R.layout.view_salvor_help);

        final RelativeLayout help_section = (RelativeLayout) salvagorHelpDialog.findViewById(R.id.help_is_always_there_section);
        final RelativeLayout before_inspection_section = (RelativeLayout) salvagorHelpDialog.findViewById(R.id.before_inspection_section);
        View turn_photo_guidance_off = salvagorHelpDialog.findViewById(R.id.turn_photo_guidance_off);
        View turn_photo_guidance_on = salvagorHelpDialog.findViewById(R.id.turn_photo_guidance_on);

        Button continue_to_dismiss_dialog = (Button) salvagorHelpDialog.findViewById(R.id.continue_to_dismiss_dialog);
        // Let's listen for the click on the Turn Off button first.
        turn_photo_guidance_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turn off photo guidance and move to before inspection section
                SalvorDataUtil.setUserAutoPhotoGuidanceFlag(context, false);
                // Both buttons hide the help section and show the before-inspection section; they
                // differ only in the flag value stored.
                help_section.setVisibility(View.GONE);
                before_inspection_section.setVisibility(View.VISIBLE);
            }
        });

        // Let's listen for the click on the Turn on button.
        turn_photo_guidance_on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turn on photo guidance and move to before inspection section
                SalvorDataUtil.setUserAutoPhotoGuidanceFlag(context, true);
                help_section.setVisibility(View.GONE);
                before_inspection_section.setVisibility(View.VISIBLE);
            }
        });

        // Let's listen for the click on the Continue button.
        continue_to_dismiss_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue only dismisses the dialog, because the preference flags were saved
                // earlier.
                salvagorHelpDialog.dismiss();
            }
        });

        // Make dialog full screen
        Window window = salvagorHelpDialog.getWindow();
        if (window != null) {
            // Setting the window layout before show makes the dialog fill the screen in both
            // directions.
            window.setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT
            );
        }

        salvagorHelpDialog.show();
    }

    public static void showConsumerHelpDialog(Context context){
        // The context must be an AppCompatActivity, since the cast used to reach its support
        // fragment manager otherwise throws ClassCastException.
        QvUserPreferencesUtil.saveShownHelpDialogFlag(context, true);
        OnboardingFragment onboardingFragment = new OnboardingFragment();
        onboardingFragment.show(((AppCompatActivity) context).getSupportFragmentManager(), "onboarding");
    }

    /**
     * This dialog is displayed when the overflow menu is clicked on the top right of the top toolbar
     * @param activity activity where we are calling this from
     * @param parentToolbar needed this for positioning the dialog box
     */
    public static void showMenuDialog(final Activity activity, final Toolbar parentToolbar){

        // Open up the dialog menu to actually show the options
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity, com.belremex.sdk.android.common.R.style.AdjusterInfoDialogTheme);

        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.view_menu_dialog, null);

        builder.setView(dialogView);

        // Instantiate the dialog
        android.app.AlertDialog menuDialog = builder.create();
        // The title feature is requested before show, when the dialog installs its content, so the
        // window is built without a title bar.
        menuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Set up the "enable auto photo guidance" switch
        Switch photo_guidance_switch = (Switch) dialogView.findViewById(R.id.photo_guidance_switch);
        // The switch starts from the stored flag, and each toggle writes the new value straight
        // back.
        photo_guidance_switch.setChecked(SalvorDataUtil.getUserAutoPhotoGuidanceFlag(activity));
        photo_guidance_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
                SalvorDataUtil.setUserAutoPhotoGuidanceFlag(activity, value);
            }
        });

        // Set up the "change salvage yard" option
        LinearLayout change_salvage_yard_ll = (LinearLayout) dialogView.findViewById(R.id.change_salvage_yard_ll);
        change_salvage_yard_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // They chose to change the salvage yard.
                menuDialog.dismiss();
                // Launch the EnterSalvageYardActivity
                Intent intent = new Intent(activity, EnterSalvageYardActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing
                // EnterSalvageYardActivity in the task instead of stacking another copy on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            }
        });
        // For any mode other than SALVOR, the row is hidden but stays in the layout.
        if (QV_MODE.get(activity) != QV_MODE.SALVOR) {
            change_salvage_yard_ll.setVisibility(View.GONE);
        }

        // "Logout" option
        LinearLayout logout_ll = (LinearLayout) dialogView.findViewById(R.id.logout_ll);
        logout_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuDialog.dismiss();
                try {
                    // Logout uses the first handler available. The activity itself is tried first
                    // if it implements OnLogout, then the handler configured in SDKConfigurator.
                    // Otherwise finishAffinity closes this activity and the ones below it in the
                    // task that share its affinity.
                    if (activity instanceof OnLogout) {
                        ((OnLogout) activity).onCalledLogout(activity);
                    }
                    else if (SDKConfigurator.getLogoutHandler() != null) {
                        SDKConfigurator.getLogoutHandler().logout(activity);
                    }
                    else {
                        activity.finishAffinity();
                    }
                } catch (Exception e) {
                    // Any exception from the logout path is logged and swallowed; the menu was
                    // already dismissed above.
                    log.e(TAG, "onClick: ", e);
                }

            }
        });

        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        // Starting from the dialog window's current attributes means that only the gravity, offset
        // and size set below change.
        wmlp.copyFrom(menuDialog.getWindow().getAttributes());
        wmlp.gravity = Gravity.TOP | Gravity.RIGHT;

        Rect statusBarOffset = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(statusBarOffset);
        // With TOP gravity, y counts down from the top edge. The visible frame's top (the status
        // bar height) plus the toolbar's bottom edge in its parent places the menu just under the
        // toolbar; for example, 63 + 147 puts it 210 px down.
        wmlp.y = statusBarOffset.top + parentToolbar.getBottom();
        // Wrap-content sizing keeps the menu only as large as its rows, pinned to the top right by
        // the gravity above.
        wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Position the dialog window below the toolbar
        menuDialog.getWindow().setAttributes(wmlp);
        // Now show the dialog box
        menuDialog.show();
    }
}
