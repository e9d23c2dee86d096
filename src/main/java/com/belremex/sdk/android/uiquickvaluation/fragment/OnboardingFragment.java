/*
 * Builds a one-button alert dialog from string resources. The button has no listener, so tapping
 * it just closes the dialog, and requireContext throws if the fragment is not attached.
 */
package com.belremex.sdk.android.uiquickvaluation.fragment;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.belremex.sdk.android.uiquickvaluation.R;

/**
 * Tells the vehicle's owner what the quick valuation asks for.
 */
public class OnboardingFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.qv_onboarding_title)
                .setMessage(R.string.qv_onboarding_message)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
