/*
 * Lets the user type a VIN through a popup that is inflated into a container of this fragment and
 * fed by the custom VIN keyboard. The button, or a call to manualVin, builds the popup and shows
 * it, hiding the button. dismissManualVin hides the keyboard, drops the popup and restores the
 * button. The OK button stays disabled until the field holds exactly VIN_LENGTH characters, and a
 * click on it sends the text to the hosting activity.
 */
package com.belremex.sdk.android.vindecoding.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.belremex.sdk.android.vindecoding.R;
import com.belremex.sdk.android.vindecoding.keyboard.VinKeyboard;

/**
 * Typing a VIN by hand on the VIN keyboard. OK is enabled only for a full 17-character VIN, which
 * goes to the host activity's onVinSubmit.
 */
public class EnterVINManuallyFragment extends Fragment {

    /**
     * The only length at which OK is enabled.
     */
    public static final int VIN_LENGTH = 17;

    /**
     * Implemented by the activity that takes the typed VIN.
     */
    public interface ManualVinSubmit {
        void onVinSubmit(String vin);
    }

    protected View view;
    protected Button manualButton;
    protected ViewGroup manualPopupContainer;
    protected VinKeyboard vinKeyboard;
    /**
     * When a subclass sets this to false, the built-in button stays hidden both at creation and
     * after a dismissal.
     */
    protected boolean builtInManualButtonShown = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_enter_vin_manually, container, false);
        manualButton = (Button) view.findViewById(R.id.enter_vin_manually_button);
        manualButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manualVin(v);
            }
        });
        manualButton.setVisibility(builtInManualButtonShown ? View.VISIBLE : View.GONE);
        manualPopupContainer = (ViewGroup) view.findViewById(R.id.manualPopupContainer);
        // The cast requires the host to be an AppCompatActivity, otherwise it throws
        // ClassCastException.
        vinKeyboard = new VinKeyboard((AppCompatActivity) getActivity(), view, R.id.vinKeyboardView);
        return view;
    }

    /**
     * Shows the VIN field with the VIN keyboard.
     */
    public void manualVin(View v) {
        // The popup is built only when no VIN field exists yet; after dismissManualVin removes it,
        // the next call builds a fresh, empty one.
        if (view.findViewById(R.id.manual_vin_input) == null) {
            View popup = getLayoutInflater().inflate(R.layout.manual_vin_popup, manualPopupContainer, false);
            manualPopupContainer.addView(popup);
            final EditText input = (EditText) popup.findViewById(R.id.manual_vin_input);
            final Button ok = (Button) popup.findViewById(R.id.manual_vin_ok_button);
            // Starts disabled because the new field is empty.
            ok.setEnabled(false);
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Only the length is tested: 16 characters keep OK disabled, and 17 enable it.
                    ok.setEnabled(s.length() == VIN_LENGTH);
                }
            });
            // The click casts the host activity to ManualVinSubmit, so a host that does not
            // implement it throws ClassCastException here.
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ManualVinSubmit) getActivity()).onVinSubmit(input.getText().toString());
                }
            });
            popup.findViewById(R.id.manual_vin_cancel_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onManualVinCancelled();
                }
            });
            // Registering the field makes the custom keyboard type into it.
            vinKeyboard.registerEditText(input);
            input.requestFocus();
        }
        manualButton.setVisibility(View.GONE);
        manualPopupContainer.setVisibility(View.VISIBLE);
        // The keyboard is shown on every call, including when an existing popup is shown again.
        vinKeyboard.showCustomKeyboard(null);
    }

    protected void onManualVinCancelled() {
        dismissManualVin();
    }

    public void dismissManualVin() {
        vinKeyboard.hideCustomKeyboard();
        // Removing the popup discards the typed text and its listeners.
        manualPopupContainer.removeAllViews();
        manualPopupContainer.setVisibility(View.GONE);
        manualButton.setVisibility(builtInManualButtonShown ? View.VISIBLE : View.GONE);
    }

    public boolean isPopupIsShowing() {
        // The null check lets this be called before onCreateView without failing, and it gives
        // false in that case.
        return manualPopupContainer != null && manualPopupContainer.getVisibility() == View.VISIBLE;
    }
}
