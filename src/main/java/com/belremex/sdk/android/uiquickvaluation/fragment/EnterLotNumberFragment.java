/*
 * Lets the user type a lot number. A button opens an inline popup with an input field that is
 * bound to a custom VinKeyboard; OK passes the text to the host's onVinSubmit, and cancel closes
 * the popup. onCreateView must run before manualLot, dismissManualLot or lotKeyboardIsOpen,
 * because they use the fields it sets. The hosting activity is cast to AppCompatActivity and to
 * EnterVINManuallyFragment.ManualVinSubmit, so it must be both.
 */
package com.belremex.sdk.android.uiquickvaluation.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belremex.sdk.android.uiquickvaluation.R;
import com.belremex.sdk.android.vindecoding.fragment.EnterVINManuallyFragment;
import com.belremex.sdk.android.vindecoding.keyboard.VinKeyboard;

public class EnterLotNumberFragment extends Fragment {
    public static final String TAG = "EntLotNumberManFrag";

    private View        view;
    private Button      button;
    private VinKeyboard lotKeyboard;
    private ViewGroup   manualLotContainer;
    private View        manualLotPrompt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_enter_lot_number, container, false);
        button = (Button) view.findViewById(R.id.enter_lot_number_manually_button);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        // The button width is the shorter screen side, so it stays the same in either orientation.
        // Example: 1080 by 1920 pixels gives 1080.
        final int finalWidth = height >= width ? width : height;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = button.getLayoutParams();
                params.width = finalWidth;
                button.setLayoutParams(params);
            }
        });

        lotKeyboard = new VinKeyboard((AppCompatActivity) getActivity(), view, R.id.vinKeyboardView);
        manualLotContainer = (ViewGroup) view.findViewById(R.id.manualPopupContainer);

        return view;
    }

    public void manualLot(View v) {
        // The popup is inflated only while no manual_lot_input view exists, so repeated calls
        // reuse the popup that is already there.
        if (view.findViewById(R.id.manual_lot_input) == null) {
            manualLotPrompt = getActivity().getLayoutInflater().inflate(R.layout.manual_lot_popup, null, false);
            manualLotContainer.addView(manualLotPrompt);
            TextView manualLotLabel = (TextView) manualLotPrompt.findViewById(R.id.manual_lot_label);
            manualLotLabel.setText(R.string.enter_lot_manually_second_title);
        }
        showManualLotPopup();
    }

    private void showManualLotPopup() {
        button.setVisibility(View.GONE);
        manualLotContainer.setVisibility(View.VISIBLE);

        // The OK button is looked up through the activity's views here, while its click listener
        // below is attached through the fragment's view.
        Button okButton = (Button) getActivity().findViewById(R.id.manual_lot_ok_button);
        okButton.setEnabled(true);

        lotKeyboard.showCustomKeyboard(null);

        final EditText manualManual = (EditText) view.findViewById(R.id.manual_lot_input);
        lotKeyboard.registerEditText(manualManual);

        manualManual.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The text is passed on as typed, with no check on length or content.
        view.findViewById(R.id.manual_lot_ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String lot = manualManual.getText().toString();
                ((EnterVINManuallyFragment.ManualVinSubmit) getActivity()).onVinSubmit(lot);
            }
        });

        view.findViewById(R.id.manual_lot_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissManualLot();
            }
        });

        // Focus is requested last, after the keyboard is registered with the field, and the result
        // is logged.
        boolean focus = manualManual.requestFocus();
        Log.i(TAG, "edittext got focus " + focus);

    }

    /**
     * Hides the keyboard and the container, then removes the container's view at index 0. If that
     * view is the popup, manual_lot_input is no longer found and the next manualLot inflates a new
     * popup.
     */
    public void dismissManualLot() {
        lotKeyboard.hideCustomKeyboard();
        manualLotContainer.setVisibility(View.GONE);
        if(manualLotContainer != null)
            manualLotContainer.removeViewAt(0);
        button.setVisibility(View.VISIBLE);
    }

    /**
     * Lets the host ask whether the custom keyboard is showing.
     */
    public boolean lotKeyboardIsOpen(){
        return lotKeyboard.isCustomKeyboardVisible();
    }

}
