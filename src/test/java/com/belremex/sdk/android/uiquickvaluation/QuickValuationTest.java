/*
 * Runs the owner's quick valuation under Robolectric. The main screen is started for a sedan, four
 * condition sides are photographed, equipment is reviewed and the odometer entered. Submit then
 * sends everything, and the test checks what the claims server recorded. Each child screen is
 * started with screens.start from the intent the main screen launched, and its result code is
 * handed back with receiveResult. Other tests cover a failed submit whose retry carries an extra
 * photo, engine choice in the feature editor, the editor closing when no options are stored, and
 * the odometer saving on its toolbar back button.
 */
package com.belremex.sdk.android.uiquickvaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belremex.qebase.appconfig.AppState;
import com.belremex.qebase.helper.KeyHelper;
import com.belremex.sdk.android.domain.quickvaluation.EquipmentOptions;
import com.belremex.sdk.android.domain.quickvaluation.OptionGroupItem;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.uiquickvaluation.activity.AllConditionsSummaryActivity;
import com.belremex.sdk.android.uiquickvaluation.activity.ConditionEquipmentMainActivity;
import com.belremex.sdk.android.uiquickvaluation.activity.EditFeatureActivity;
import com.belremex.sdk.android.uiquickvaluation.activity.OdometerActivity;
import com.belremex.sdk.android.uiquickvaluation.activity.QvLsPhotoCaptureLandscapeActivity;
import com.belremex.sdk.android.uiquickvaluation.activity.ReviewFeaturesActivity;
import com.belremex.sdk.android.uiquickvaluation.util.QuickValPhotoCaptureConfigurator;
import com.belremex.sdk.android.uiquickvaluation.util.QvDataUtil;
import com.belremex.sdk.android.uiquickvaluation.util.QvUserPreferencesUtil;
import com.belremex.standin.ClaimsServer;
import com.belremex.testsupport.Claims;
import com.belremex.testsupport.Screens;
import com.belremex.testsupport.StandIn;
import com.belremex.testsupport.Views;
import com.belremex.testsupport.Waiting;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The owner's quick valuation: condition photos, equipment and odometer, then one submission.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class QuickValuationTest {

    @Rule
    public final StandIn standIn = new StandIn();
    @Rule
    public final Screens screens = new Screens();

    private final Application app = RuntimeEnvironment.getApplication();
    private DataService dataService;

    /**
     * Permissions, log-on, claim reference and keys are all set up before DataService is fetched,
     * as in the photo test.
     */
    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Claims.logOn(app, "QE1001", "Smith");
        AppState.CLAIM_REF_ID = "QE1001";
        KeyHelper.setupKeys("QE1001", app);
        dataService = DataService.getInstance(app);
    }

    private EquipmentOptions storedOptions() {
        // Options are read straight from persistence under the option key; the result is null
        // until something has stored them.
        return dataService.getPersistenceService().find(QuickValPhotoCaptureConfigurator.getOptionKey(app), EquipmentOptions.class);
    }

    private ConditionEquipmentMainActivity startMain() {
        ConditionEquipmentMainActivity main = screens.start(ConditionEquipmentMainActivity.class,
                new Intent(app, ConditionEquipmentMainActivity.class).putExtra(ConditionEquipmentMainActivity.INTENT_BODY_TYPE, "SEDAN"));
        // The main screen stores the equipment options some time after it starts, so later steps
        // wait for them rather than reading too early.
        Waiting.until(() -> storedOptions() != null);
        return main;
    }

    /** Takes a photo of one side from the conditions screen; returns the carousel's count. */
    private String takeSidePhoto(AllConditionsSummaryActivity conditions, int side) {
        ((LinearLayout) conditions.findViewById(R.id.conditions_list)).getChildAt(side).performClick();
        ActivityController<QvLsPhotoCaptureLandscapeActivity> camera =
                Robolectric.buildActivity(QvLsPhotoCaptureLandscapeActivity.class, shadowOf(conditions).getNextStartedActivity()).setup();
        // The carousel label is read before capture, so it shows the screen as it opened, for
        // example "1 of 3" for side 0.
        String count = ((TextView) camera.get().findViewById(R.id.number_of_photo)).getText().toString();
        camera.get().findViewById(R.id.capture_button).performClick();
        camera.get().findViewById(R.id.button_use_landscape).performClick();
        // The camera is destroyed after each photo, so every side gets a fresh camera activity.
        camera.pause().stop().destroy();
        return count;
    }

    private void submitAndWaitForTheEnd(ConditionEquipmentMainActivity main) {
        main.findViewById(R.id.condition_equipment_submit_button).performClick();
        // Each poll advances the main looper's clock by 200 ms, so delayed posts get to run; the
        // loop ends when main finishes, which only a completed submission causes here.
        Waiting.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return main.isFinishing();
        });
    }

    @Test
    public void everyStepDoneSubmitsPhotosOdometerAndEquipment() {
        ConditionEquipmentMainActivity main = startMain();
        Button submit = main.findViewById(R.id.condition_equipment_submit_button);
        // Submit stays disabled until conditions, equipment and odometer have all been done.
        assertFalse(submit.isEnabled());

        main.findViewById(R.id.vehicle_condition_section).performClick();
        Intent conditionsIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        String[] carousels = {"1 of 3", "1 of 1", "1 of 1", "1 of 1"};
        for (int side = 0; side < carousels.length; side++) {
            // A new conditions screen is started for each side, and its done button is checked
            // disabled before each capture, including before the fourth side's photo.
            AllConditionsSummaryActivity conditions = screens.start(AllConditionsSummaryActivity.class, conditionsIntent);
            assertFalse(conditions.findViewById(R.id.conditions_done_button).isEnabled());
            assertEquals(carousels[side], takeSidePhoto(conditions, side));
        }
        AllConditionsSummaryActivity conditions = screens.start(AllConditionsSummaryActivity.class, conditionsIntent);
        assertEquals("Exterior (1 photos)", ((Button) ((LinearLayout) conditions.findViewById(R.id.conditions_list)).getChildAt(0)).getText().toString());
        conditions.findViewById(R.id.conditions_done_button).performClick();
        // The conditions screen's own result code is handed to main through the intent main
        // started.
        shadowOf(main).receiveResult(conditionsIntent, shadowOf(conditions).getResultCode(), null);

        main.findViewById(R.id.vehicle_equipment_section).performClick();
        ReviewFeaturesActivity features = screens.start(ReviewFeaturesActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
        assertTrue(Views.withText(features, "V6") != null);
        features.findViewById(R.id.review_equipment_submit_button).performClick();
        // Main receives the features result under a new intent for ReviewFeaturesActivity rather
        // than the intent it started with.
        shadowOf(main).receiveResult(new Intent(app, ReviewFeaturesActivity.class), shadowOf(features).getResultCode(), null);

        OdometerStep.enter(screens, main, "42000");
        // The odometer reading is the last missing step, so submit enables only now.
        assertTrue(submit.isEnabled());

        submitAndWaitForTheEnd(main);
        ClaimsServer.Claim claim = standIn.server.claim("QE1001");
        assertEquals(ConditionEquipmentMainActivity.RESULT_ALL_QV_CRITERIA_SUBMITTED, shadowOf(main).getResultCode());
        // Four uploads whose imgposition values form a set of four means each expected position
        // came exactly once.
        assertEquals(4, claim.images.size());
        Set<String> sides = new HashSet<>();
        for (ClaimsServer.Upload image : claim.images) {
            sides.add(image.fields.get("imgposition"));
        }
        assertEquals(new HashSet<>(Arrays.asList("Front", "Odometer", "Driver Side", "Pass. Side")), sides);
        // The reading typed as "42000" reaches the server as the integer 42000.
        assertEquals(Integer.valueOf(42000), claim.odometer);
        JsonNode sent = claim.equipmentOptions.path("selectedOptions");
        // Three options are sent, with V6 first and marked selected.
        assertEquals(3, sent.size());
        assertEquals("V6", sent.get(0).path("optionCode").asText());
        assertTrue(sent.get(0).path("selected").asBoolean());
    }

    @Test
    public void aPhotoTakenAfterAFailedSubmitGoesWithTheNextOne() {
        ConditionEquipmentMainActivity main = startMain();
        main.findViewById(R.id.vehicle_condition_section).performClick();
        Intent conditionsIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        for (int side = 0; side < 4; side++) {
            takeSidePhoto(screens.start(AllConditionsSummaryActivity.class, conditionsIntent), side);
        }
        // The complete flags are set directly instead of going through the equipment screens.
        QvUserPreferencesUtil.saveVehicleConditionCompleteFlag(app, true);
        QvUserPreferencesUtil.saveVehicleEquipmentCompleteFlag(app, true);
        // The first reading contains a space; the retry below enters it as "42000".
        OdometerStep.enter(screens, main, "42 000");
        // The claim is fetched once before the first submit and read after each, so its image list
        // reflects uploads made later.
        ClaimsServer.Claim claim = standIn.server.claim("QE1001");
        main.findViewById(R.id.condition_equipment_submit_button).performClick();
        // The first submit ends in a toast, by which time the four photos are already on the
        // server.
        Waiting.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(4, claim.images.size());

        takeSidePhoto(screens.start(AllConditionsSummaryActivity.class, conditionsIntent), 0);
        OdometerStep.enter(screens, main, "42000");
        submitAndWaitForTheEnd(main);
        // Five images means the new front photo was added to the four already sent, and those four
        // were not sent again.
        assertEquals(5, claim.images.size());
    }

    @Test
    public void choosingAnEngineDeselectsTheOtherOne() {
        screens.start(ReviewFeaturesActivity.class, new Intent(app, ReviewFeaturesActivity.class));
        Waiting.until(() -> storedOptions() != null);
        // Group 0 of the stored options, which holds V6 and V8, is passed to the editor.
        Intent edit = new Intent(app, EditFeatureActivity.class).putExtra("OPTION_GROUP_ITEM", storedOptions().getOptionGroups().get(0));
        EditFeatureActivity editor = screens.start(EditFeatureActivity.class, edit);

        ((RadioButton) Views.withText(editor, "V8")).setChecked(true);
        // The toolbar's right button saves the choice into the stored options.
        editor.findViewById(R.id.toolbar_right).performClick();

        java.util.List<OptionGroupItem> engines = storedOptions().getOptionGroups().get(0).getOptions();
        // Checking V8 cleared V6, so the engines group holds a single selection.
        assertFalse("V6", engines.get(0).isSelected());
        assertTrue("V8", engines.get(1).isSelected());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.toolbar_right).getVisibility());
    }

    @Test
    public void doneWithNoOptionsStoredClosesTheEditor() {
        screens.start(ReviewFeaturesActivity.class, new Intent(app, ReviewFeaturesActivity.class));
        Waiting.until(() -> storedOptions() != null);
        Intent edit = new Intent(app, EditFeatureActivity.class).putExtra("OPTION_GROUP_ITEM", storedOptions().getOptionGroups().get(0));
        // The options are deleted after the intent is built but before the editor starts, so the
        // editor finds nothing stored; Done then finishes it.
        dataService.getPersistenceService().delete(QuickValPhotoCaptureConfigurator.getOptionKey(app));
        EditFeatureActivity editor = screens.start(EditFeatureActivity.class, edit);

        editor.findViewById(R.id.toolbar_right).performClick();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void theOdometerOpenedOnItsOwnKeepsAReadingLeftByTheToolbarsBack() {
        OdometerActivity odometer = screens.start(OdometerActivity.class, new Intent(app, OdometerActivity.class));
        ((EditText) odometer.findViewById(R.id.odometer_number)).setText("42000");

        // The back button alone saves the reading and sets RESULT_ODOMETER_SUBMITTED, even with no
        // save press.
        odometer.findViewById(R.id.toolbar_back_button).performClick();
        assertEquals(OdometerActivity.RESULT_ODOMETER_SUBMITTED, shadowOf(odometer).getResultCode());
        assertEquals("42000", QvDataUtil.getOdometerReading(app, dataService));
    }
}
