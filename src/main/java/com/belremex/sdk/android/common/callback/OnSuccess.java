/*
 * Callback that reports only whether an operation succeeded, as one boolean.
 */
package com.belremex.sdk.android.common.callback;

public interface OnSuccess {

    void success(boolean success);
}
