package com.belremex.sdk.android.common.fragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belremex.sdk.android.common.R;
import com.belremex.sdk.android.common.ext.FormFillWatcher;

/**
 * Two buttons of which one is chosen, declared in a layout with its options in the
 * toggleOptions string array. A user's choice goes to the host activity when it is a
 * ToggleSelectListener.
 */
public class ToggleButtonsFragment extends LogSupportAppCompatFragment {

    /**
     * Implemented by the host activity that acts on the user's choice.
     */
    public interface ToggleSelectListener {
        void onItemSelected(int position);
    }

    /**
     * An option: what it says and the value it stands for.
     */
    public static class ToggleItem {

        private final String value;

        ToggleItem(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private CharSequence[] options = new CharSequence[0];
    private final Button[] buttons = new Button[2];
    private int selected = -1;
    private FormFillWatcher watcher;

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ToggleButtonsFragment);
        try {
            CharSequence[] values = typedArray.getTextArray(R.styleable.ToggleButtonsFragment_toggleOptions);
            if (values != null) {
                options = values;
            }
        } finally {
            typedArray.recycle();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_toggle_buttons, container, false);
        buttons[0] = (Button) view.findViewById(R.id.toggle_first);
        buttons[1] = (Button) view.findViewById(R.id.toggle_second);
        for (int i = 0; i < buttons.length; i++) {
            final int position = i;
            buttons[i].setText(i < options.length ? options[i] : "");
            buttons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelected(position);
                    if (getActivity() instanceof ToggleSelectListener) {
                        ((ToggleSelectListener) getActivity()).onItemSelected(position);
                    }
                }
            });
        }
        showSelection();
        return view;
    }

    /**
     * Chooses an option without telling the host.
     */
    public void setSelected(int position) {
        selected = position;
        showSelection();
        if (watcher != null) {
            watcher.validate();
        }
    }

    private void showSelection() {
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i] != null) {
                buttons[i].setSelected(i == selected);
            }
        }
    }

    /**
     * The chosen option, or null before one is chosen.
     */
    public ToggleItem getSelected() {
        return selected < 0 || selected >= options.length ? null : new ToggleItem(options[selected].toString());
    }

    /**
     * The form whose state is checked again when the choice changes.
     */
    public void setWatcher(FormFillWatcher watcher) {
        this.watcher = watcher;
    }
}
