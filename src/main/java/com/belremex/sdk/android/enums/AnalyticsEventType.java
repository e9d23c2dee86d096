/*
 * Maps each constant to the fixed string returned by getDesc, which is what differs from name()
 * for logging.
 */
package com.belremex.sdk.android.enums;

/**
 * Names of the analytics events and of their parts; NULL is the value of an event without one.
 */
public enum AnalyticsEventType {
    BARCODE("Barcode"),
    BLURRY("Blurry"),
    DURATION("Duration"),
    FLASH_CHANGE("FlashChange"),
    HAMBURGER_MENU("HamburgerMenu"),
    HELP_OVERLAY("HelpOverlay"),
    INFO_ICON("InfoIcon"),
    MANUALLY_TYPED("ManuallyTyped"),
    MANUAL_VIN("ManualVin"),
    NOTVISIBLE_CLICKED_NOTSELECT("NotvisibleClickedNotselect"),
    NOTVISIBLE_CLICKED_SELECT("NotvisibleClickedSelect"),
    /**
     * Its text "NA" differs from its name, so code logging name() and code logging getDesc()
     * produce different strings for this constant.
     */
    NULL("NA"),
    PHOTO_CAPTURE("PhotoCapture"),
    PRE_UPLOAD("PreUpload"),
    QR_CODE("QrCode"),
    QR_SCANNED("QrScanned"),
    QUICKVALUATION_START("QuickvaluationStart"),
    QUICK_VALUATION("QuickValuation"),
    RETAKE_PHOTO("RetakePhoto"),
    RETAKE_PHOTOS_BUTTON_SUMMARY("RetakePhotosButtonSummary"),
    REVIEW_PHOTO("ReviewPhoto"),
    SAVE("Save"),
    SCREEN("Screen"),
    SELECTED("Selected"),
    SHOP_SELECTED("ShopSelected"),
    SUMMARY("Summary"),
    USEPHOTO("Usephoto"),
    VIDEO("Video"),
    VIDEO_RECORDING_RETAKE("VideoRecordingRetake"),
    VINSCAN("Vinscan"),
    VINSCANNED("Vinscanned");

    /**
     * Set once per constant; constants are kept in alphabetical order of names, and ordinal()
     * shifts for later ones if a value is added in the middle.
     */
    private final String desc;

    AnalyticsEventType(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
