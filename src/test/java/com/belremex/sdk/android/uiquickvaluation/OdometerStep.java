package com.belremex.sdk.android.uiquickvaluation;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.belremex.sdk.android.uiquickvaluation.activity.ConditionEquipmentMainActivity;
import com.belremex.sdk.android.uiquickvaluation.activity.OdometerActivity;
import com.belremex.testsupport.Screens;

/**
 * The odometer step of a quick valuation or an inspection, as the user takes it.
 */
final class OdometerStep {

    private OdometerStep() {
    }

    /** Opens the odometer screen from the main screen, saves the reading and hands back the result. */
    static void enter(Screens screens, ConditionEquipmentMainActivity main, String reading) {
        main.findViewById(R.id.odometer_section).performClick();
        Intent toOdometer = shadowOf(main).getNextStartedActivityForResult().intent;
        OdometerActivity odometer = screens.start(OdometerActivity.class, toOdometer);
        ((EditText) odometer.findViewById(R.id.odometer_number)).setText(reading);
        odometer.findViewById(R.id.odometer_save_button).performClick();
        shadowOf(main).receiveResult(toOdometer, shadowOf(odometer).getResultCode(), null);
    }
}
