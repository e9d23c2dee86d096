package com.belremex.sdk.android.common.ext;

/**
 * The field holds exactly the given number of characters.
 */
public class NumCharValidator implements Validator {

    private final int length;

    public NumCharValidator(int length) {
        this.length = length;
    }

    @Override
    public boolean isValid(String text) {
        return text.length() == length;
    }
}
