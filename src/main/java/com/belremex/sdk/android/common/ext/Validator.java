package com.belremex.sdk.android.common.ext;

/**
 * A rule a form field's text must meet.
 */
public interface Validator {

    boolean isValid(String text);
}
