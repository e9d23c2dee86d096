package com.belremex.sdk.android.domain.videochat;

import java.io.Serializable;

/**
 * The video calls the user had with the adjuster.
 */
public class VideoCallHistory implements Serializable {
}
