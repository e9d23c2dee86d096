package com.belremex.sdk.android.common.ext;

/**
 * The field holds a five-digit ZIP code.
 */
public class FiveDigitValidator implements Validator {

    @Override
    public boolean isValid(String text) {
        return text.trim().matches("\\d{5}");
    }
}
