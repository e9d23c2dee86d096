/*
 * Robolectric tests of the VIN entry screens: PreVinScanActivity's QR scan, barcode scan and VIN
 * keyboard, and ManualEnterVinActivity. Scans are never run for real; a test takes the intent the
 * screen started for a result and hands a made-up scanner result back through
 * ShadowActivity.receiveResult. It then checks the result code and extras the screen sets, and
 * whether it finishes.
 */
package com.belremex.sdk.android.vindecoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belremex.sdk.android.vindecoding.ex.ToolbarCaptureNewBarcodeActivity;
import com.belremex.sdk.android.vindecoding.ex.ToolbarCaptureNewQRCodeActivity;
import com.belremex.testsupport.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PreVinScanActivityTest {

    /**
     * The manual-entry tests depend on its 17 characters: the OK and verify buttons stay disabled
     * at 16 and are enabled at 17.
     */
    private static final String VIN = "1HGCM82633A004352";

    /**
     * Builds the result intent a scanner returns: the scanned text, its format and the path of the
     * saved image.
     */
    private static Intent scan(String contents, String format, String imagePath) {
        return new Intent().putExtra("SCAN_RESULT", contents).putExtra("SCAN_RESULT_FORMAT", format)
                .putExtra("SCAN_RESULT_IMAGE_PATH", imagePath);
    }

    @Test
    public void scannerButtonsOpenTheScannersAndAScanReturnsTheVin() {
        PreVinScanActivity activity = Robolectric.buildActivity(PreVinScanActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        // Buttons are found by their visible label; if a label changes, withText returns null and
        // the click throws a NullPointerException.
        Views.withText(activity, "Scan QR code").performClick();
        // Each call takes the next started activity off the queue, so the call after the second
        // click sees only the barcode scanner.
        ShadowActivity.IntentForResult qr = shadow.getNextStartedActivityForResult();
        assertEquals(ToolbarCaptureNewQRCodeActivity.class.getName(), qr.intent.getComponent().getClassName());

        Views.withText(activity, "Scan barcode").performClick();
        ShadowActivity.IntentForResult barcode = shadow.getNextStartedActivityForResult();
        assertEquals(ToolbarCaptureNewBarcodeActivity.class.getName(), barcode.intent.getComponent().getClassName());
        assertEquals("Place the VIN barcode inside the frame", barcode.intent.getStringExtra("PROMPT_MESSAGE"));

        // The barcode request's own intent is passed so the result goes back as the answer to that
        // request.
        shadow.receiveResult(barcode.intent, Activity.RESULT_OK, scan(VIN, "CODE_39", "/tmp/barcode.jpg"));

        assertEquals(PreVinScanActivity.RESULT_SCANNED_BARCODE, shadow.getResultCode());
        assertEquals(VIN, shadow.getResultIntent().getStringExtra(PreVinScanActivity.EXTRA_VIN_VALUE));
        assertEquals("/tmp/barcode.jpg", shadow.getResultIntent().getStringExtra(PreVinScanActivity.EXTRA_IMG_PATH));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void qrAndDataMatrixScansAreReportedAsQr() {
        PreVinScanActivity activity = Robolectric.buildActivity(PreVinScanActivity.class).setup().get();
        // The click handler is called directly, and it is given a null view.
        activity.qrCodeScan(null);
        ShadowActivity.IntentForResult qr = shadowOf(activity).getNextStartedActivityForResult();

        // The format is DATA_MATRIX, yet the expected result code is still RESULT_SCANNED_QR.
        shadowOf(activity).receiveResult(qr.intent, Activity.RESULT_OK, scan(VIN, "DATA_MATRIX", "/tmp/qr.jpg"));

        assertEquals(PreVinScanActivity.RESULT_SCANNED_QR, shadowOf(activity).getResultCode());
    }

    @Test
    public void aScanWithoutContentsOrImageIsCancelledAndTheScreenStays() {
        PreVinScanActivity activity = Robolectric.buildActivity(PreVinScanActivity.class).setup().get();
        activity.barcodeScan(null);
        ShadowActivity.IntentForResult barcode = shadowOf(activity).getNextStartedActivityForResult();

        // The contents are present but the image path is empty; the expected outcome is a
        // cancelled result with the screen still open.
        shadowOf(activity).receiveResult(barcode.intent, Activity.RESULT_OK, scan(VIN, "CODE_39", ""));

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aVinTypedOnTheVinKeyboardIsReturned() {
        PreVinScanActivity activity = Robolectric.buildActivity(PreVinScanActivity.class).setup().get();
        Views.withText(activity, "Type VIN").performClick();
        Button ok = activity.findViewById(R.id.manual_vin_ok_button);
        assertFalse(ok.isEnabled());

        for (char key : VIN.toCharArray()) {
            // The search starts from the keyboard view only, so a key's single-character label
            // cannot match some other text elsewhere on the screen.
            Views.withText(activity.findViewById(R.id.vinKeyboardView), String.valueOf(key)).performClick();
        }
        assertTrue(ok.isEnabled());
        ok.performClick();

        assertEquals(PreVinScanActivity.RESULT_MANUAL, shadowOf(activity).getResultCode());
        assertEquals(VIN, shadowOf(activity).getResultIntent().getStringExtra(PreVinScanActivity.EXTRA_VIN_VALUE));
    }

    @Test
    public void backClosesTheManualEntryBeforeLeaving() {
        PreVinScanActivity activity = Robolectric.buildActivity(PreVinScanActivity.class).setup().get();
        activity.manualTypeVin(null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vinKeyboardView).getVisibility());

        // The first back press is expected to hide the keyboard, not to leave the screen.
        activity.onBackPressed();

        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, activity.findViewById(R.id.vinKeyboardView).getVisibility());
    }

    @Test
    public void manualEnterVinScreenReturnsTheTypedVin() {
        ManualEnterVinActivity activity = Robolectric.buildActivity(ManualEnterVinActivity.class).setup().get();
        TextView field = activity.findViewById(R.id.manual_enter_vin);
        Button verify = activity.findViewById(R.id.manual_vin_verify_button);

        // Sixteen characters, one short of a VIN, so verify must stay disabled.
        field.setText(VIN.substring(1));
        assertFalse(verify.isEnabled());
        field.setText(VIN);
        verify.performClick();

        assertEquals(PreVinScanActivity.RESULT_MANUAL, shadowOf(activity).getResultCode());
        assertEquals(VIN, shadowOf(activity).getResultIntent().getStringExtra(PreVinScanActivity.EXTRA_VIN_VALUE));
        assertTrue(activity.isFinishing());
    }
}
