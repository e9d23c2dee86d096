/*
 * Covers a repair shop's path through quick valuation under Robolectric: choosing a state, cities
 * and one shop location, listing that shop's new inspections, and running an inspection from its
 * detail screen through odometer, summary, condition photos and submission. setUp sets QV_MODE to
 * DRP and logs on as a repair shop before any screen starts. Screens are chained by reading the
 * intent the previous screen started and handing each child's result code and intent back with
 * receiveResult. Waiting.until covers steps that complete later. The shop choice is kept for the
 * next start of the selection screen, and picking another state clears it.
 */
package com.belremex.sdk.android.uiquickvaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belremex.sdk.android.domain.quickvaluation.DRPLocationItem;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.uiquickvaluation.activity.AllConditionsSummaryActivity;
import com.belremex.sdk.android.uiquickvaluation.activity.AllInspectionsActivity;
import com.belremex.sdk.android.uiquickvaluation.activity.CitySelectionActivity;
import com.belremex.sdk.android.uiquickvaluation.activity.ConditionEquipmentMainActivity;
import com.belremex.sdk.android.uiquickvaluation.activity.DrpQvLsPhotoCaptureLandscapeActivity;
import com.belremex.sdk.android.uiquickvaluation.activity.InspectionDetailActivity;
import com.belremex.sdk.android.uiquickvaluation.activity.LocationSelectionActivity;
import com.belremex.sdk.android.uiquickvaluation.activity.OdometerActivity;
import com.belremex.sdk.android.uiquickvaluation.activity.QvPcSummaryActivity;
import com.belremex.sdk.android.uiquickvaluation.activity.ShopSelectionActivity;
import com.belremex.sdk.android.uiquickvaluation.fragment.InspectionListFragment;
import com.belremex.sdk.android.uiquickvaluation.util.QV_MODE;
import com.belremex.sdk.android.uiquickvaluation.util.QuickValPhotoCaptureConfigurator;
import com.belremex.sdk.android.uiquickvaluation.util.QvUserPreferencesUtil;
import com.belremex.testsupport.Claims;
import com.belremex.testsupport.Screens;
import com.belremex.testsupport.StandIn;
import com.belremex.testsupport.Views;
import com.belremex.testsupport.Waiting;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * A repair shop's inspections: its state, cities and one shop location, that shop's inspections,
 * and an inspection's photos taken and sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class RepairShopTest {

    @Rule
    public final StandIn standIn = new StandIn();
    @Rule
    public final Screens screens = new Screens();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The mode is set before the log-on and before any screen is built, so every screen starts
        // in DRP mode.
        QV_MODE.set(app, QV_MODE.DRP);
        Claims.logOnRepairShop(app, "mso.texas", "repairs-2026");
    }

    /**
     * Lays out the state list, which then shows its first state, and waits until the screen has
     * that state's locations, as the user sees them before picking another state.
     */
    private static Spinner showStates(Activity shops) {
        Spinner states = shops.findViewById(R.id.stateSelector);
        // Laying out a Spinner reports its current position to its selection listener. Waiting for
        // the adapter and listener first means the layout reports state 0, the screen loads that
        // state's locations, and editCity then enables.
        Waiting.until(() -> states.getAdapter() != null && states.getOnItemSelectedListener() != null);
        states.measure(0, 0);
        states.layout(0, 0, 600, 100);
        Waiting.until(() -> shops.findViewById(R.id.editCity).isEnabled());
        return states;
    }

    /** Picks a state from the list's menu as the user does; the list tells its screen once. */
    private static void pickState(Spinner states, int position) {
        // The selection change is delivered when the main looper is idled, so the screen hears of
        // each pick exactly once.
        states.setSelection(position, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static RecyclerView list(Activity screen) {
        // A RecyclerView creates row views only after measure and layout; the 800 by 1200 frame is
        // tall enough for every row these lists show.
        RecyclerView list = screen.findViewById(R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 800, 1200);
        return list;
    }

    private static CheckBox box(RecyclerView list, int row) {
        // Only rows that are laid out have a view, so callers pass a list returned by list(...).
        return list.getChildAt(row).findViewById(R.id.item_checkbox);
    }

    @Test
    public void theChosenShopsInspectionsAreListedAndTheChoiceIsKept() {
        ActivityController<ShopSelectionActivity> controller = Robolectric.buildActivity(ShopSelectionActivity.class,
                new Intent(app, ShopSelectionActivity.class)).setup();
        ShopSelectionActivity shops = controller.get();
        Spinner states = showStates(shops);
        // Three states are offered, and save stays disabled until a city and a shop are chosen.
        assertEquals(3, states.getAdapter().getCount());
        assertFalse(shops.findViewById(R.id.save_shop_selection).isEnabled());

        // State 2 has no locations, so the screen shows a toast and keeps editCity disabled until
        // state 0 is picked again.
        pickState(states, 2);
        Waiting.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No locations found for the selected state.", ShadowToast.getTextOfLatestToast());
        assertFalse(shops.findViewById(R.id.editCity).isEnabled());
        pickState(states, 0);
        Waiting.until(() -> shops.findViewById(R.id.editCity).isEnabled());

        shops.findViewById(R.id.editCity).performClick();
        ShadowActivity.IntentForResult toCities = shadowOf(shops).getNextStartedActivityForResult();
        CitySelectionActivity cities = screens.start(CitySelectionActivity.class, toCities.intent);
        RecyclerView cityRows = list(cities);
        // Row 0 is SELECT ALL, so clicking its box also checks row 2, DALLAS.
        assertEquals("SELECT ALL, AUSTIN, DALLAS and save", 4, cityRows.getAdapter().getItemCount());
        box(cityRows, 0).performClick();
        assertTrue(box(cityRows, 2).isChecked());
        ((EditText) cities.findViewById(R.id.search_city_input)).setText("dal");
        shadowOf(Looper.getMainLooper()).idle();
        // Searching "dal" leaves 2 rows; "a" brings back all 4, and the search is cleared before
        // saving.
        assertEquals(2, list(cities).getAdapter().getItemCount());
        ((EditText) cities.findViewById(R.id.search_city_input)).setText("a");
        Waiting.until(() -> list(cities).getAdapter().getItemCount() == 4);
        ((EditText) cities.findViewById(R.id.search_city_input)).setText("");
        cities.findViewById(R.id.save_selection).performClick();
        shadowOf(shops).receiveResult(toCities.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        // Both cities stay chosen through the searches, so the city field reads "2 Selected".
        assertEquals("2 Selected", text(shops, R.id.editCity));

        controller.pause().resume();
        shops.findViewById(R.id.editLocations).performClick();
        ShadowActivity.IntentForResult toShops = shadowOf(shops).getNextStartedActivityForResult();
        LocationSelectionActivity locations = screens.start(LocationSelectionActivity.class, toShops.intent);
        RecyclerView shopRows = list(locations);
        // Only one location may be chosen: checking a second box undoes it and shows the toast.
        assertEquals("the user's two shops and save", 3, shopRows.getAdapter().getItemCount());
        box(shopRows, 0).setChecked(true);
        box(shopRows, 1).setChecked(true);
        assertEquals("Only one location is able to be selected.", ShadowToast.getTextOfLatestToast());
        assertFalse(box(shopRows, 1).isChecked());
        EditText search = locations.findViewById(R.id.search_city_input);
        // Searching "lake" leaves 2 rows and "l" brings back 3; the first row's box is still
        // checked after its views are rebuilt.
        search.setText("lake");
        Waiting.until(() -> list(locations).getAdapter().getItemCount() == 2);
        search.setText("l");
        Waiting.until(() -> list(locations).getAdapter().getItemCount() == 3);
        assertTrue("still chosen after the rows are shown again", box(list(locations), 0).isChecked());
        locations.findViewById(R.id.save_selection).performClick();
        shadowOf(shops).receiveResult(toShops.intent, shadowOf(locations).getResultCode(), shadowOf(locations).getResultIntent());
        controller.pause().resume();
        assertEquals("1 Selected", text(shops, R.id.editLocations));
        assertTrue(shops.findViewById(R.id.save_shop_selection).isEnabled());

        shops.findViewById(R.id.save_shop_selection).performClick();
        Intent toList = shadowOf(shops).getNextStartedActivity();
        // The extra is cast to a list of locations, and its first entry is the chosen shop, L101.
        assertEquals("L101", ((List<DRPLocationItem>) toList.getSerializableExtra("listOfSelectedShops")).get(0).getLocationId());
        AllInspectionsActivity list = screens.start(AllInspectionsActivity.class, toList);
        InspectionListFragment fresh = (InspectionListFragment) list.getSupportFragmentManager().findFragmentByTag("FRAG_TAG_NEW_INSPECTIONS");
        // The list fills in later, so the test waits for any inspection and then checks there is
        // exactly one.
        Waiting.until(() -> fresh.getNumInspections() > 0);
        assertEquals(1, fresh.getNumInspections());
        controller.pause().stop().destroy();

        // A fresh selection screen starts with save enabled from the stored choice. Picking state
        // 1 clears the cities and shops, disables save again, and resets editCity to "Select
        // City".
        ShopSelectionActivity again = screens.start(ShopSelectionActivity.class, new Intent(app, ShopSelectionActivity.class));
        assertTrue("kept for the next start", again.findViewById(R.id.save_shop_selection).isEnabled());
        pickState(showStates(again), 1);
        assertFalse("another state clears the cities and shops", again.findViewById(R.id.save_shop_selection).isEnabled());
        assertEquals("Select City", text(again, R.id.editCity));
    }

    @Test
    public void aNewInspectionAsksToStartAndItsPhotosAreTakenAndSent() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // The selection screen is skipped: shop L100 is passed in directly, wrapped in an
        // ArrayList so it fits the Serializable extra.
        DRPLocationItem shop = new DRPLocationItem();
        shop.setLocationId("L100");
        AllInspectionsActivity list = screens.start(AllInspectionsActivity.class, new Intent(app, AllInspectionsActivity.class)
                .putExtra("listOfSelectedShops", new java.util.ArrayList<>(java.util.Collections.singletonList(shop))));
        InspectionListFragment fresh = (InspectionListFragment) list.getSupportFragmentManager().findFragmentByTag("FRAG_TAG_NEW_INSPECTIONS");
        Waiting.until(() -> fresh.getNumInspections() > 0);
        ListView rows = fresh.getView().findViewById(R.id.listView);
        // getView builds the first row's view outside any layout, and clicking it opens the start
        // prompt.
        rows.getAdapter().getView(0, null, rows).performClick();
        assertTrue(Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                app.getString(R.string.startDrpInspectionPromptMsg)) != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent toDetail = shadowOf(list).getNextStartedActivityForResult().intent;
        InspectionDetailActivity detail = screens.start(InspectionDetailActivity.class, toDetail);

        // Equipment is marked complete directly, so only the odometer and condition steps are
        // walked.
        QvUserPreferencesUtil.saveVehicleEquipmentCompleteFlag(app, true);
        detail.findViewById(R.id.inspection_start_button).performClick();
        Intent toInspection = shadowOf(detail).getNextStartedActivityForResult().intent;
        ConditionEquipmentMainActivity inspection = screens.start(ConditionEquipmentMainActivity.class, toInspection);
        OdometerStep.enter(screens, inspection, "58321");
        inspection.findViewById(R.id.odometer_section).performClick();
        // Reopening the odometer shows the saved 58321 with save enabled, which shows the reading
        // was stored rather than only displayed.
        OdometerActivity reopened = screens.start(OdometerActivity.class, shadowOf(inspection).getNextStartedActivityForResult().intent);
        assertEquals("58321", text(reopened, R.id.odometer_number));
        assertTrue(reopened.findViewById(R.id.odometer_save_button).isEnabled());
        detail.findViewById(R.id.inspection_summary_button).performClick();
        // recreate stands in for a rotation; a single fragment afterwards shows the summary is not
        // added twice.
        ActivityController<QvPcSummaryActivity> summary = Robolectric.buildActivity(QvPcSummaryActivity.class, shadowOf(detail).getNextStartedActivity()).setup().recreate();
        assertTrue(Views.withText(summary.get(), "Odometer: 58321") != null);
        assertEquals("one summary after a rotation", 1, summary.get().getSupportFragmentManager().getFragments().size());
        summary.pause().stop().destroy();
        DataService dataService = DataService.getInstance(app);
        // The condition photos wait until the option key exists in persistence.
        Waiting.until(() -> dataService.getPersistenceService().exists(QuickValPhotoCaptureConfigurator.getOptionKey(app)));

        inspection.findViewById(R.id.vehicle_condition_section).performClick();
        Intent toConditions = shadowOf(inspection).getNextStartedActivityForResult().intent;
        AllConditionsSummaryActivity conditions = screens.start(AllConditionsSummaryActivity.class, toConditions);
        ((LinearLayout) conditions.findViewById(R.id.conditions_list)).getChildAt(0).performClick();
        Intent toCamera = shadowOf(conditions).getNextStartedActivity();
        // In DRP mode the front row opens the DRP camera, whose toolbar carries the menu action
        // once the looper is idled.
        assertEquals(DrpQvLsPhotoCaptureLandscapeActivity.class.getName(), toCamera.getComponent().getClassName());
        ActivityController<DrpQvLsPhotoCaptureLandscapeActivity> camera = Robolectric.buildActivity(DrpQvLsPhotoCaptureLandscapeActivity.class, toCamera).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the hamburger menu", camera.get().getToolbar().getMenu().findItem(R.id.action_show_menu) != null);
        camera.get().findViewById(R.id.capture_button).performClick();
        camera.get().findViewById(R.id.button_use_landscape).performClick();
        camera.pause().stop().destroy();
        // The interior, driver side and passenger side images are saved directly under their keys,
        // so with the one captured photo the inspection has four.
        String[] otherSides = {QuickValPhotoCaptureConfigurator.getCondIntKey(app), QuickValPhotoCaptureConfigurator.getCondDrSideKey(app),
                QuickValPhotoCaptureConfigurator.getCondPassSideKey(app)};
        for (String side : otherSides) {
            Claims.savePhoto(dataService, side, side, 0, 0);
        }
        // The conditions result reaches the inspection as RESULT_ALL_QV_CRITERIA_SUBMITTED.
        shadowOf(inspection).receiveResult(toConditions, ConditionEquipmentMainActivity.RESULT_ALL_QV_CRITERIA_SUBMITTED, null);

        inspection.findViewById(R.id.condition_equipment_submit_button).performClick();
        // The same 200 ms polling as the owner's submit runs until the inspection finishes.
        Waiting.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return inspection.isFinishing();
        });
        // The uploads are recorded under SLV3101: four images, the chosen options, and odometer
        // 58321 as an integer.
        assertEquals(4, standIn.server.salvage.images.get("SLV3101").size());
        assertTrue(standIn.server.salvage.chosenOptions.containsKey("SLV3101"));
        assertEquals(Integer.valueOf(58321), standIn.server.salvage.odometers.get("SLV3101"));
        // Handing the inspection's result to the detail screen makes it report
        // RESULT_INSPECTION_SUBMITTED.
        shadowOf(detail).receiveResult(toInspection, shadowOf(inspection).getResultCode(), null);
        assertEquals(InspectionDetailActivity.RESULT_INSPECTION_SUBMITTED, shadowOf(detail).getResultCode());

        list.findViewById(R.id.backBtn).performClick();
        // Back from the inspections list returns to shop selection.
        assertEquals(ShopSelectionActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }
}
