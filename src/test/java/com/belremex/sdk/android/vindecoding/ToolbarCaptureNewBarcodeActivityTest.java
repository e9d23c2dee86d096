/*
 * A Robolectric test that clicks the barcode scanner screen's toolbar flash text twice. It checks
 * both the label shown after each click and the order of the calls the DecoratedBarcodeView makes
 * to the torch listener set on it.
 */
package com.belremex.sdk.android.vindecoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.belremex.sdk.android.vindecoding.ex.ToolbarCaptureNewBarcodeActivity;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolbarCaptureNewBarcodeActivityTest {

    @Test
    public void flashTextTogglesTheTorch() {
        ToolbarCaptureNewBarcodeActivity activity = Robolectric.buildActivity(ToolbarCaptureNewBarcodeActivity.class).setup().get();
        DecoratedBarcodeView scanner = activity.findViewById(R.id.zxing_barcode_scanner);
        StringBuilder torch = new StringBuilder();
        // The listener appends each call to a string, so the final check covers both how many
        // calls were made and their order.
        scanner.setTorchListener(new DecoratedBarcodeView.TorchListener() {
            @Override
            public void onTorchOn() {
                torch.append("on ");
            }

            @Override
            public void onTorchOff() {
                torch.append("off ");
            }
        });
        TextView flash = activity.findViewById(R.id.toolbar_flash_text);

        // After each click the label shows the torch's new state: ON after the first click, OFF
        // after the second.
        flash.performClick();
        assertEquals("ON", flash.getText().toString());
        flash.performClick();
        assertEquals("OFF", flash.getText().toString());

        // The recorded sequence is passed as the failure message, so a mismatch shows which calls
        // were made.
        assertTrue(torch.toString(), torch.toString().equals("on off "));
    }
}
