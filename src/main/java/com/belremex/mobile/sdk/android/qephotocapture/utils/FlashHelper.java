package com.belremex.mobile.sdk.android.qephotocapture.utils;

import android.app.Activity;
import android.widget.TextView;

import com.belremex.sdk.android.common.events.CommonEventBus;
import com.belremex.sdk.android.common.events.Event;
import com.belremex.sdk.android.common.events.FLASH_MODE;
import com.belremex.sdk.android.common.util.AnalyticsUtility;
import com.belremex.sdk.android.enums.AnalyticsEventType;

/**
 * The flash of the photo capture screens. The label shows the flash state (a FLASH_MODE name);
 * the camera preview reads the state when told it changed.
 */
public class FlashHelper {

    private static FLASH_MODE flashMode = FLASH_MODE.OFF;

    public static FLASH_MODE getFlashMode() {
        return flashMode;
    }

    public static void toggleFlash(Activity activity, TextView flashText) {
        flashMode = FLASH_MODE.valueOf(flashText.getText().toString()) == FLASH_MODE.ON ? FLASH_MODE.OFF : FLASH_MODE.ON;
        flashText.setText(flashMode.toString());
        CommonEventBus.cameraPreviewEventsBus.post(Event.FLASH_MODE_CHANGED_EVENT);
    }

    public static void toggleFlashWithAnalytics(Activity activity, TextView flashText, String imageName) {
        toggleFlash(activity, flashText);
        AnalyticsUtility.postEvent(imageName + "_" + AnalyticsEventType.FLASH_CHANGE.getDesc(), flashMode.toString());
    }
}
