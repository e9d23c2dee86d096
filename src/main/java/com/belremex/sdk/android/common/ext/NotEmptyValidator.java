package com.belremex.sdk.android.common.ext;

/**
 * The field holds something besides blanks.
 */
public class NotEmptyValidator implements Validator {

    @Override
    public boolean isValid(String text) {
        return text.trim().length() > 0;
    }
}
