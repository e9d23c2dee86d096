/*
 * Builds an on-screen keyboard from fixed character rows inside a container view and sends its key
 * presses into one registered EditText. The constructor fills the container with buttons and hides
 * it. registerEditText picks the field that receives the keys and keeps the system keyboard from
 * opening for it. Each key click calls type, which edits that field's text at its current
 * selection. Until a field is registered, key presses do nothing.
 */
package com.belremex.sdk.android.vindecoding.keyboard;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

/**
 * An on-screen keyboard with the characters a VIN may hold (digits and letters but I, O and Q)
 * and a delete key. It types into the field last registered, in place of the system keyboard.
 */
public class VinKeyboard {

    /**
     * Each string becomes one horizontal line of keys; the first three rows are ten keys long, and
     * that width sets the weights used below.
     */
    private static final String[] ROWS = {"1234567890", "ABCDEFGHJK", "LMNPRSTUVW", "XYZ"};
    public static final String DELETE = "\u232B";

    private final AppCompatActivity activity;
    private final ViewGroup keyboardView;
    private EditText target;

    public VinKeyboard(AppCompatActivity activity, View root, int keyboardViewId) {
        this.activity = activity;
        this.keyboardView = (ViewGroup) root.findViewById(keyboardViewId);
        for (String row : ROWS) {
            LinearLayout line = new LinearLayout(activity);
            for (char key : row.toCharArray()) {
                // A width of 0 with weight 1 makes the keys in a line share its width equally.
                line.addView(key(String.valueOf(key)), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            // Only a row shorter than ten gets the delete key, weighted by the gap: for "XYZ" the
            // letters take weight 1 each and delete takes 10 - 3 = 7, so this line is as wide as
            // the full rows.
            if (row.length() < 10) {
                line.addView(key(DELETE), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 10 - row.length()));
            }
            keyboardView.addView(line);
        }
        // The keyboard stays hidden until showCustomKeyboard is called.
        keyboardView.setVisibility(View.GONE);
    }

    /**
     * The label is captured by the listener, so a click types exactly the text shown on the key.
     */
    private Button key(final String label) {
        Button key = new Button(activity);
        key.setText(label);
        key.setAllCaps(false);
        key.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type(label);
            }
        });
        return key;
    }

    /**
     * The selection bounds are clamped to 0 because an EditText reports -1 when it has no
     * selection. DELETE removes the selected range, or else the one character before the cursor:
     * with "1HG" and the cursor at 3, it deletes index 2 and leaves "1H". Any other label replaces
     * the selection, so with an empty selection it is inserted at the cursor.
     */
    private void type(String label) {
        if (target == null) {
            return;
        }
        int start = Math.max(0, target.getSelectionStart());
        int end = Math.max(0, target.getSelectionEnd());
        if (DELETE.equals(label)) {
            if (start != end) {
                target.getText().delete(start, end);
            } else if (start > 0) {
                target.getText().delete(start - 1, start);
            }
        } else {
            target.getText().replace(start, end, label);
        }
    }

    /**
     * Types into the field from now on; the system keyboard stays hidden for it.
     */
    public void registerEditText(EditText editText) {
        // Only one field is served at a time; registering another field replaces this one.
        target = editText;
        // This only stops the system keyboard from opening on focus; showing this keyboard is left
        // to showCustomKeyboard.
        editText.setShowSoftInputOnFocus(false);
    }

    public void showCustomKeyboard(View view) {
        keyboardView.setVisibility(View.VISIBLE);
    }

    public void hideCustomKeyboard() {
        keyboardView.setVisibility(View.GONE);
    }

    public boolean isCustomKeyboardVisible() {
        return keyboardView.getVisibility() == View.VISIBLE;
    }
}
