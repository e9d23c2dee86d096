package com.belremex.sdk.android.uiquickvaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.belremex.qebase.appconfig.AppState;
import com.belremex.qebase.helper.KeyHelper;
import com.belremex.sdk.android.domain.quickvaluation.EquipmentOptions;
import com.belremex.sdk.android.domain.quickvaluation.OptionGroupItem;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.uiquickvaluation.activity.AllConditionsSummaryActivity;
import com.belremex.sdk.android.uiquickvaluation.activity.ConditionEquipmentMainActivity;
import com.belremex.sdk.android.uiquickvaluation.activity.EditFeatureActivity;
import com.belremex.sdk.android.uiquickvaluation.activity.OdometerActivity;
import com.belremex.sdk.android.uiquickvaluation.activity.ReviewFeaturesActivity;
import com.belremex.sdk.android.uiquickvaluation.util.QuickValPhotoCaptureConfigurator;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The owner's quick valuation: condition photos, equipment and odometer, then one submission.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickValuationTest {

    @Rule
    public final StandIn standIn = new StandIn();
    @Rule
    public final Screens screens = new Screens();

    private final Application app = RuntimeEnvironment.getApplication();
    private DataService dataService;

    @Before
    public void setUp() throws Exception {
        Claims.logOn(app, "QE1001", "Smith");
        AppState.CLAIM_REF_ID = "QE1001";
        KeyHelper.setupKeys("QE1001", app);
        dataService = DataService.getInstance(app);
    }

    private EquipmentOptions storedOptions() {
        return dataService.getPersistenceService().find(QuickValPhotoCaptureConfigurator.getOptionKey(app), EquipmentOptions.class);
    }

    @Test
    public void everyStepDoneSubmitsPhotosOdometerAndEquipment() {
        ConditionEquipmentMainActivity main = screens.start(ConditionEquipmentMainActivity.class,
                new Intent(app, ConditionEquipmentMainActivity.class).putExtra(ConditionEquipmentMainActivity.INTENT_BODY_TYPE, "SEDAN"));
        Waiting.until(() -> storedOptions() != null);
        Button submit = main.findViewById(R.id.condition_equipment_submit_button);
        assertFalse(submit.isEnabled());

        main.findViewById(R.id.vehicle_condition_section).performClick();
        AllConditionsSummaryActivity conditions = screens.start(AllConditionsSummaryActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent);
        String[] sides = {QuickValPhotoCaptureConfigurator.getCondExtKey(app), QuickValPhotoCaptureConfigurator.getCondIntKey(app),
                QuickValPhotoCaptureConfigurator.getCondDrSideKey(app), QuickValPhotoCaptureConfigurator.getCondPassSideKey(app)};
        for (int i = 0; i < sides.length; i++) {
            Claims.savePhoto(dataService, sides[i], "Side " + i, 1, 1);
        }
        screens.start(AllConditionsSummaryActivity.class, new Intent(app, AllConditionsSummaryActivity.class))
                .findViewById(R.id.conditions_done_button).performClick();
        shadowOf(main).receiveResult(new Intent(app, AllConditionsSummaryActivity.class), ConditionEquipmentMainActivity.RESULT_ALL_QV_CRITERIA_SUBMITTED, null);
        assertTrue(conditions.findViewById(R.id.conditions_list) != null);

        main.findViewById(R.id.vehicle_equipment_section).performClick();
        ReviewFeaturesActivity features = screens.start(ReviewFeaturesActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
        assertTrue(Views.withText(features, "V6") != null);
        features.findViewById(R.id.review_equipment_submit_button).performClick();
        shadowOf(main).receiveResult(new Intent(app, ReviewFeaturesActivity.class), shadowOf(features).getResultCode(), null);

        main.findViewById(R.id.odometer_section).performClick();
        OdometerActivity odometer = screens.start(OdometerActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
        ((EditText) odometer.findViewById(R.id.odometer_number)).setText("42000");
        odometer.findViewById(R.id.odometer_save_button).performClick();
        shadowOf(main).receiveResult(new Intent(app, OdometerActivity.class), shadowOf(odometer).getResultCode(), null);
        assertTrue(submit.isEnabled());

        submit.performClick();
        ClaimsServer.Claim claim = standIn.server.claim("QE1001");
        Waiting.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return main.isFinishing();
        });
        assertEquals(ConditionEquipmentMainActivity.RESULT_ALL_QV_CRITERIA_SUBMITTED, shadowOf(main).getResultCode());
        assertEquals(4, claim.images.size());
        assertEquals(Integer.valueOf(42000), claim.odometer);
        JsonNode sent = claim.equipmentOptions.path("selectedOptions");
        assertEquals(3, sent.size());
        assertEquals("V6", sent.get(0).path("optionCode").asText());
        assertTrue(sent.get(0).path("selected").asBoolean());
    }

    @Test
    public void choosingAnEngineDeselectsTheOtherOne() {
        screens.start(ReviewFeaturesActivity.class, new Intent(app, ReviewFeaturesActivity.class));
        Waiting.until(() -> storedOptions() != null);
        Intent edit = new Intent(app, EditFeatureActivity.class).putExtra("OPTION_GROUP_ITEM", storedOptions().getOptionGroups().get(0));
        EditFeatureActivity editor = screens.start(EditFeatureActivity.class, edit);

        ((RadioButton) Views.withText(editor, "V8")).setChecked(true);
        editor.findViewById(R.id.toolbar_right).performClick();

        java.util.List<OptionGroupItem> engines = storedOptions().getOptionGroups().get(0).getOptions();
        assertFalse("V6", engines.get(0).isSelected());
        assertTrue("V8", engines.get(1).isSelected());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.toolbar_right).getVisibility());
    }
}
