package com.belremex.sdk.android.domain.salvor;

import java.io.Serializable;

/**
 * Answer to saving the chosen equipment options; only its arrival counts.
 */
public class SubmitOptionResponse implements Serializable {

}
