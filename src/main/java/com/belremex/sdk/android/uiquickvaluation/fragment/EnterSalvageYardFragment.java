/*
 * Shows a form whose field is pre-filled with the yard number saved earlier, if there is one. On
 * the button it parses the trimmed text as a long, saves it through SalvorDataUtil and only then
 * opens the inspections list, so that screen reads the new number.
 */
package com.belremex.sdk.android.uiquickvaluation.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.belremex.sdk.android.uiquickvaluation.R;
import com.belremex.sdk.android.uiquickvaluation.activity.AllInspectionsActivity;
import com.belremex.sdk.android.uiquickvaluation.util.SalvorDataUtil;

/**
 * Takes the number of the salvage yard the user inspects at, keeps it as the current yard and
 * goes on to the yard's inspections.
 */
public class EnterSalvageYardFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_enter_salvage_yard, container, false);
        final EditText yardNumber = view.findViewById(R.id.salvage_yard_input);
        Long current = SalvorDataUtil.getCurrentYardNumber(getContext());
        if (current != null) {
            yardNumber.setText(String.valueOf(current));
        }
        view.findViewById(R.id.enter_salvage_yard_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Empty, non-numeric or out-of-range text throws NumberFormatException;
                    // negative numbers parse and are saved.
                    SalvorDataUtil.saveCurrentYardNumber(getContext(), Long.parseLong(yardNumber.getText().toString().trim()));
                } catch (NumberFormatException e) {
                    yardNumber.setError(getString(R.string.salvage_yard_invalid));
                    // Stops here, so an invalid entry neither replaces the saved yard nor leaves
                    // the form.
                    return;
                }
                startActivity(new Intent(getContext(), AllInspectionsActivity.class));
            }
        });
        return view;
    }
}
