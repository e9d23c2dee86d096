/*
 * Shows a single-choice list with the saved sort index checked. A tap tells the hosting activity
 * which order was picked and closes the dialog; a cancel tells it nothing was picked. The host
 * must implement SortSelectDialogListener, because both paths cast getActivity to it.
 */
package com.belremex.sdk.android.uiquickvaluation.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.belremex.sdk.android.uiquickvaluation.R;

/**
 * Asks how to sort the inspections: by last update (0) or by inspection request date (1). The
 * answer goes to the screen, a SortSelectDialogListener.
 */
public class SortSelectDialogFragment extends DialogFragment {

    public interface SortSelectDialogListener {
        void onSelectLastUpdated();

        void onSelectInspectionRequestDate();

        void onCancel();
    }

    private static final String SAVED_SORT = "savedSort";

    /**
     * savedSort is the index to check first, the same 0 or 1 that SalvorDataUtil.getSavedSort
     * returns.
     */
    public static SortSelectDialogFragment newInstance(int savedSort) {
        Bundle args = new Bundle();
        args.putInt(SAVED_SORT, savedSort);
        SortSelectDialogFragment fragment = new SortSelectDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final SortSelectDialogListener listener = (SortSelectDialogListener) getActivity();
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.sort_title)
                .setSingleChoiceItems(R.array.sort_choices, getArguments().getInt(SAVED_SORT), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 maps to last updated; any other tapped index maps to inspection
                        // request date.
                        if (which == 0) {
                            listener.onSelectLastUpdated();
                        } else {
                            listener.onSelectInspectionRequestDate();
                        }
                        dismiss();
                    }
                })
                .create();
    }

    /**
     * Runs on back press or a touch outside the dialog, not after a choice, because a choice calls
     * dismiss instead.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        ((SortSelectDialogListener) getActivity()).onCancel();
    }
}
