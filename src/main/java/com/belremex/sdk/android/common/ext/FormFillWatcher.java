package com.belremex.sdk.android.common.ext;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps a form's button enabled only while every registered field meets its rules, every
 * registered check box is ticked and nothing added as pending is left.
 */
public class FormFillWatcher {

    private final View button;
    private final List<EditText> fields = new ArrayList<>();
    private final List<Validator> validators = new ArrayList<>();
    private final List<CheckBox> checkBoxes = new ArrayList<>();
    private final Set<Object> pending = new HashSet<>();

    public FormFillWatcher(View button) {
        this.button = button;
    }

    /**
     * The field must meet the rule; a field may be registered with several rules.
     */
    public void register(EditText field, Validator validator) {
        fields.add(field);
        validators.add(validator);
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                validate();
            }
        });
        validate();
    }

    /**
     * The check box must be ticked.
     */
    public void register(CheckBox checkBox) {
        checkBoxes.add(checkBox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                validate();
            }
        });
        validate();
    }

    /**
     * Something the form still waits for, until it is removed.
     */
    public void add(Object token) {
        pending.add(token);
    }

    public void remove(Object token) {
        pending.remove(token);
    }

    public void validate() {
        boolean valid = pending.isEmpty();
        for (int i = 0; valid && i < fields.size(); i++) {
            valid = validators.get(i).isValid(fields.get(i).getText().toString());
        }
        for (CheckBox checkBox : checkBoxes) {
            valid &= checkBox.isChecked();
        }
        button.setEnabled(valid);
    }
}
