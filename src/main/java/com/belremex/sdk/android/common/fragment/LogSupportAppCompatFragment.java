package com.belremex.sdk.android.common.fragment;

import androidx.fragment.app.Fragment;

import com.belremex.sdk.android.common.logging.SDKLogger;
import com.belremex.sdk.android.common.logging.SDKLoggerFactory;

/**
 * Base fragment of the SDK screens, with their logger.
 */
public class LogSupportAppCompatFragment extends Fragment {

    protected final SDKLogger log = SDKLoggerFactory.getLogger();
}
