package com.belremex.sdk.android.common.ext;

import android.util.Patterns;

/**
 * The field holds an email address.
 */
public class EmailValidator implements Validator {

    @Override
    public boolean isValid(String text) {
        return Patterns.EMAIL_ADDRESS.matcher(text.trim()).matches();
    }
}
