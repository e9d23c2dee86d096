/*
 * Drives the salvor flow of the inspection app under Robolectric. Robolectric records started
 * intents without launching them, so each test starts every screen by hand through the Screens
 * rule and passes results back with shadowOf(...).receiveResult, in the same order the app would.
 * setUp puts the app in SALVOR mode and logs on user yard4501 before each test. enterYard then
 * opens the inspection list for yard 4501 and waits until its new-inspections tab has rows. The
 * tests follow one assignment through the lot number check, the VIN scan, the vehicle match, the
 * odometer and submission, and also cover list search and sort, the server's yard error and the
 * menu.
 */
package com.belremex.sdk.android.uiquickvaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belremex.sdk.android.auth.CCCAPIAuthClientService;
import com.belremex.sdk.android.domain.salvor.SalvageAssignment;
import com.belremex.sdk.android.services.rest.context.ENVFactory;
import com.belremex.sdk.android.uiquickvaluation.activity.AllInspectionsActivity;
import com.belremex.sdk.android.uiquickvaluation.activity.ConditionEquipmentMainActivity;
import com.belremex.sdk.android.uiquickvaluation.activity.ConfirmVehicleSalvorActivity;
import com.belremex.sdk.android.uiquickvaluation.activity.EnterLotNumberActivity;
import com.belremex.sdk.android.uiquickvaluation.activity.EnterSalvageYardActivity;
import com.belremex.sdk.android.uiquickvaluation.activity.InspectionDetailActivity;
import com.belremex.sdk.android.uiquickvaluation.activity.QvPcSummaryActivity;
import com.belremex.sdk.android.uiquickvaluation.activity.ScanLotActivity;
import com.belremex.sdk.android.uiquickvaluation.activity.ScanVinSalvorActivity;
import com.belremex.sdk.android.uiquickvaluation.activity.SelectVehicleSalvorActivity;
import com.belremex.sdk.android.uiquickvaluation.fragment.InspectionListFragment;
import com.belremex.sdk.android.uiquickvaluation.util.QV_MODE;
import com.belremex.sdk.android.uiquickvaluation.util.QvUserPreferencesUtil;
import com.belremex.sdk.android.uiquickvaluation.util.SalvorDataUtil;
import com.belremex.testsupport.Claims;
import com.belremex.testsupport.Screens;
import com.belremex.testsupport.StandIn;
import com.belremex.testsupport.Views;
import com.belremex.testsupport.Waiting;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.zxing.client.android.Intents;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * A salvage yard's inspections: the yard, its new inspections, the lot number check, the VIN and
 * the vehicle, and the submission.
 */
@RunWith(RobolectricTestRunner.class)
public class SalvageYardTest {

    /**
     * Exposes the server whose recorded odometer readings the odometer test reads back through
     * standIn.server.
     */
    @Rule
    public final StandIn standIn = new StandIn();
    /**
     * Starts an activity from an intent. Every screen in these tests is created this way.
     */
    @Rule
    public final Screens screens = new Screens();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test, so every screen starts in salvor mode with yard4501 logged on. The
     * yard error checked in the search test names this user.
     */
    @Before
    public void setUp() {
        QV_MODE.set(app, QV_MODE.SALVOR);
        Claims.logOnUser(app, "yard4501", "salvage-4501");
    }

    /**
     * Returns null if no fragment with that tag has been added yet. The cast assumes each of the
     * three tags used here names an InspectionListFragment.
     */
    private static InspectionListFragment tab(AllInspectionsActivity list, String tag) {
        return (InspectionListFragment) list.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Measures the list and lays it out at 480 by 800 so that it creates child row views. Before a
     * layout pass, getChildAt has no rows to return.
     */
    private static ListView rows(InspectionListFragment tab) {
        ListView rows = tab.getView().findViewById(R.id.listView);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        return rows;
    }

    /**
     * Types yard 4501 and presses enter, then starts whatever activity the yard screen asked for.
     * It polls until the new-inspections tab holds at least one inspection, so callers can read
     * rows at once.
     */
    private AllInspectionsActivity enterYard() {
        EnterSalvageYardActivity yard = screens.start(EnterSalvageYardActivity.class, new Intent(app, EnterSalvageYardActivity.class));
        ((EditText) yard.findViewById(R.id.salvage_yard_input)).setText("4501");
        yard.findViewById(R.id.enter_salvage_yard_button).performClick();
        AllInspectionsActivity list = screens.start(AllInspectionsActivity.class, shadowOf(yard).getNextStartedActivity());
        Waiting.until(() -> tab(list, "FRAG_TAG_NEW_INSPECTIONS").getNumInspections() > 0);
        return list;
    }

    @Test
    public void aNewInspectionOfTheYardStartsOnceItsLotNumberMatches() {
        AllInspectionsActivity list = enterYard();
        assertEquals("4501", ((TextView) list.findViewById(R.id.salvage_yard_value)).getText().toString());
        InspectionListFragment fresh = tab(list, "FRAG_TAG_NEW_INSPECTIONS");
        // Yard 4501 is expected to have two new inspections.
        assertEquals("the yard's new ones", 2, fresh.getNumInspections());

        // Clicking a row does not open the detail screen directly; it first asks ScanLotActivity
        // for a result.
        rows(fresh).getChildAt(0).performClick();
        ShadowActivity.IntentForResult toLot = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(ScanLotActivity.class.getName(), toLot.intent.getComponent().getClassName());
        ScanLotActivity scan = screens.start(ScanLotActivity.class, toLot.intent);
        // The scan screen in turn asks for its own result. The test answers that request with
        // EnterLotNumberActivity so the lot can be typed in.
        Intent camera = shadowOf(scan).getNextStartedActivityForResult().intent;
        EnterLotNumberActivity lot = screens.start(EnterLotNumberActivity.class, camera);

        // 781235 is not the first row's lot number, so a mismatch dialog appears. Its negative
        // button dismisses it, and the entry is made again with 781234, which matches and finishes
        // the screen.
        lot.findViewById(R.id.enter_lot_number_manually_button).performClick();
        ((EditText) lot.findViewById(R.id.manual_lot_input)).setText("781235");
        lot.findViewById(R.id.manual_lot_ok_button).performClick();
        // Views.withText is non-null only when a view showing that text is found in the dialog's
        // tree.
        assertTrue(Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                app.getString(R.string.mismatch_dialog_message)) != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        lot.findViewById(R.id.enter_lot_number_manually_button).performClick();
        ((EditText) lot.findViewById(R.id.manual_lot_input)).setText("781234");
        lot.findViewById(R.id.manual_lot_ok_button).performClick();
        assertTrue(lot.isFinishing());

        // Results are handed back inner screen first: the lot screen to the scan screen, then the
        // scan screen to the list. Only after the second result does the list start the detail
        // screen.
        shadowOf(scan).receiveResult(camera, shadowOf(lot).getResultCode(), shadowOf(lot).getResultIntent());
        shadowOf(list).receiveResult(toLot.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        Intent detail = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(InspectionDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The assignment handed to the detail screen carries the lot number that was typed in and
        // the STANDARD photo capture configuration.
        assertEquals(Long.valueOf(781234), ((SalvageAssignment) detail.getSerializableExtra("INTENT_INSPECTION_DETAILS")).getSlvgVndrLotNum());
        assertEquals("STANDARD", ((SalvageAssignment) detail.getSerializableExtra("INTENT_INSPECTION_DETAILS")).getPcConfig());
    }

    /**
     * Opens the VIN scanner from the detail screen and answers the scanner's own camera request
     * with a CODE_39 result that carries the given VIN in the zxing Intents.Scan extras. It
     * returns the scanner so the caller can see what the scanner starts next.
     */
    private ScanVinSalvorActivity scanVin(InspectionDetailActivity detail, String vin) {
        detail.findViewById(R.id.inspection_vin_button).performClick();
        ScanVinSalvorActivity scan = screens.start(ScanVinSalvorActivity.class, shadowOf(detail).getNextStartedActivityForResult().intent);
        shadowOf(scan).receiveResult(shadowOf(scan).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, vin).putExtra(Intents.Scan.RESULT_FORMAT, "CODE_39"));
        return scan;
    }

    @Test
    public void anInspectionsVehicleIsFoundByItsVinAndItsSubmissionEndsOnTheSubmittedTab() {
        AllInspectionsActivity list = enterYard();
        // Row 1 is the second new inspection. Its assignment travels in the
        // INTENT_INSPECTION_DETAILS extra and is reused to open the detail screen directly,
        // without the lot check.
        rows(tab(list, "FRAG_TAG_NEW_INSPECTIONS")).getChildAt(1).performClick();
        ShadowActivity.IntentForResult toLot = shadowOf(list).getNextStartedActivityForResult();
        SalvageAssignment civic = (SalvageAssignment) toLot.intent.getSerializableExtra("INTENT_INSPECTION_DETAILS");
        Intent toDetail = new Intent(app, InspectionDetailActivity.class).putExtra("INTENT_INSPECTION_DETAILS", civic);
        InspectionDetailActivity detail = screens.start(InspectionDetailActivity.class, toDetail);
        // Once the detail screen is open, the in-progress list already starts with this
        // assignment, SLV3002.
        assertEquals("SLV3002", SalvorDataUtil.getInProgressAssignments(app).get(0).getClaimRefId());

        // This VIN differs from the one scanned next only in its ninth character, the check digit
        // position, and it brings up the invalid VIN dialog.
        scanVin(detail, "2HGFC2F56HH512345");
        assertTrue(Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                app.getString(R.string.invalid_vin_message)) != null);

        ScanVinSalvorActivity scan = scanVin(detail, "2HGFC2F55HH512345");
        // The one-element array lets the lambda hand out the intent it found. Each poll peeks at
        // the next started intent, keeping it queued, and then pops it to compare its class. An
        // intent for any other screen is dropped, and polling goes on.
        Intent[] confirm = {null};
        Waiting.until(() -> (confirm[0] = shadowOf(scan).peekNextStartedActivity()) != null
                && ConfirmVehicleSalvorActivity.class.getName().equals(shadowOf(scan).getNextStartedActivity().getComponent().getClassName()));
        ConfirmVehicleSalvorActivity matches = screens.start(ConfirmVehicleSalvorActivity.class, confirm[0]);
        ListView vehicles = matches.findViewById(R.id.vehicle_match_listview);
        // The VIN gives two vehicle matches. The second, at position 1, is picked and then
        // confirmed on the select screen.
        assertEquals(2, vehicles.getAdapter().getCount());
        assertTrue(Views.withText(matches, "2017 Honda Civic Hatchback") != null);
        vehicles.performItemClick(vehicles.getAdapter().getView(1, null, vehicles), 1, 1);
        Intent toSelect = shadowOf(matches).getNextStartedActivityForResult().intent;
        SelectVehicleSalvorActivity select = screens.start(SelectVehicleSalvorActivity.class, toSelect);
        select.findViewById(R.id.confirm_vehicle_button).performClick();
        // When the select screen's result comes back, the match screen finishes with result code
        // 11.
        shadowOf(matches).receiveResult(toSelect, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals(11, shadowOf(matches).getResultCode());
        // A new intent for ScanVinSalvorActivity is enough here, because Robolectric finds the
        // detail screen's request by an equal intent. Code 11 with the match screen's data puts
        // the VIN on the detail screen.
        shadowOf(detail).receiveResult(new Intent(app, ScanVinSalvorActivity.class), 11, shadowOf(matches).getResultIntent());
        assertEquals("2HGFC2F55HH512345", ((TextView) detail.findViewById(R.id.inspection_detail_vin)).getText().toString());

        detail.findViewById(R.id.inspection_summary_button).performClick();
        QvPcSummaryActivity summary = screens.start(QvPcSummaryActivity.class, shadowOf(detail).getNextStartedActivity());
        // The summary shows the FULL photo capture type and zero exterior photos, since none have
        // been taken yet.
        assertTrue("the company's photo capture type", Views.withText(summary, "Photo capture: FULL") != null);
        assertTrue(Views.withText(summary, "Exterior (0 photos)") != null);

        detail.findViewById(R.id.inspection_start_button).performClick();
        Intent toInspection = shadowOf(detail).getNextStartedActivityForResult().intent;
        // The picked vehicle's body type is passed on to the inspection screen.
        assertEquals("HATCHBACK", toInspection.getStringExtra("INTENT_BODY_TYPE"));
        // A submitted result makes the detail screen finish with a result of its own.
        shadowOf(detail).receiveResult(toInspection, InspectionDetailActivity.RESULT_INSPECTION_SUBMITTED, null);
        assertTrue(detail.isFinishing());
        // Result code 5 with the assignment makes the list start the detail screen for a result
        // again. The next line answers that new request with the finished detail screen's code,
        // which shows the success section, moves the assignment to the submitted tab and empties
        // the in-progress list.
        shadowOf(list).receiveResult(toLot.intent, 5, new Intent().putExtra("INTENT_INSPECTION_DETAILS", civic));
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, shadowOf(detail).getResultCode(), null);

        assertEquals(View.VISIBLE, list.findViewById(R.id.submission_success_section).getVisibility());
        assertEquals(1, tab(list, "FRAG_TAG_SUBMITTED_INSPECTIONS").getNumInspections());
        assertEquals(0, SalvorDataUtil.getInProgressAssignments(app).size());
    }

    @Test
    public void theOdometerOpensAtOnceAndItsReadingIsSubmittedWithTheInspection() {
        // The first new row is the Ford, the assignment whose lot number is 781234.
        SalvageAssignment ford = (SalvageAssignment) rows(tab(enterYard(), "FRAG_TAG_NEW_INSPECTIONS")).getAdapter().getItem(0);
        InspectionDetailActivity detail = screens.start(InspectionDetailActivity.class,
                new Intent(app, InspectionDetailActivity.class).putExtra("INTENT_INSPECTION_DETAILS", ford));
        // Both completion flags are saved before the inspection starts, so the test only has to
        // enter the odometer reading before submitting.
        QvUserPreferencesUtil.saveVehicleConditionCompleteFlag(app, true);
        QvUserPreferencesUtil.saveVehicleEquipmentCompleteFlag(app, true);
        detail.findViewById(R.id.inspection_start_button).performClick();
        ConditionEquipmentMainActivity inspection = screens.start(ConditionEquipmentMainActivity.class,
                shadowOf(detail).getNextStartedActivityForResult().intent);
        OdometerStep.enter(screens, inspection, "87654");

        inspection.findViewById(R.id.condition_equipment_submit_button).performClick();
        // Each poll advances the main looper by 200 ms, so posted and delayed work runs, until the
        // inspection screen finishes after submitting.
        Waiting.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return inspection.isFinishing();
        });
        // The server stores the reading under the Ford's claim reference.
        assertEquals(Integer.valueOf(87654), standIn.server.salvage.odometers.get(ford.getClaimRefId()));
    }

    @Test
    public void theListSearchesSortsShowsAnEmptyTabAndTheServersError() {
        AllInspectionsActivity list = enterYard();
        InspectionListFragment fresh = tab(list, "FRAG_TAG_NEW_INSPECTIONS");
        ((EditText) fresh.getView().findViewById(R.id.inspectionSearchView)).setText("781299");
        assertEquals(1, rows(fresh).getAdapter().getCount());

        BottomNavigationView tabs = list.findViewById(R.id.bottom_navigation);
        tabs.setSelectedItemId(R.id.action_submitted);
        // The submitted tab has no inspections yet, so it shows its empty text.
        assertEquals(View.VISIBLE, tab(list, "FRAG_TAG_SUBMITTED_INSPECTIONS").getView().findViewById(R.id.no_inspections_text).getVisibility());

        // Row 0 under each search is the only match. 781299 gives the Civic and 781234 gives the
        // Ford.
        SalvageAssignment civic = (SalvageAssignment) rows(fresh).getAdapter().getItem(0);
        ((EditText) fresh.getView().findViewById(R.id.inspectionSearchView)).setText("781234");
        SalvageAssignment ford = (SalvageAssignment) rows(fresh).getAdapter().getItem(0);
        // The Civic is saved first and the Ford second, so the Ford, SLV3001, is the most recently
        // changed and is listed first.
        SalvorDataUtil.saveAssignment(app, civic, SalvageAssignment.AssgnStatus.IN_PROGRESS);
        SalvorDataUtil.saveAssignment(app, ford, SalvageAssignment.AssgnStatus.IN_PROGRESS);
        tabs.setSelectedItemId(R.id.action_in_progress);
        ListView inProgress = rows(tab(list, "FRAG_TAG_IN_PROGRESS_INSPECTIONS"));
        assertEquals("last changed first", "SLV3001", ((SalvageAssignment) inProgress.getAdapter().getItem(0)).getClaimRefId());
        list.findViewById(R.id.toolbar_sort).performClick();
        // Idling the looper lets the sort dialog show before its list is read.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals("last asked for first", "SLV3002", ((SalvageAssignment) inProgress.getAdapter().getItem(0)).getClaimRefId());

        // Switching to yard 4777 and reopening the list brings up the server's error naming both
        // the user and the yard. The test polls until that dialog appears.
        SalvorDataUtil.saveCurrentYardNumber(app, 4777);
        screens.start(AllInspectionsActivity.class, new Intent(app, AllInspectionsActivity.class));
        Waiting.until(() -> ShadowDialog.getLatestDialog() != null && Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "User yard4501 does not inspect at yard 4777.") != null);
    }

    @Test
    public void theMenuSwitchesGuidanceChangesTheYardAndLogsOut() {
        EnterSalvageYardActivity yard = screens.start(EnterSalvageYardActivity.class, new Intent(app, EnterSalvageYardActivity.class));
        // The first start shows the help dialog and saves the flag that records this.
        assertTrue("the help shows on the first start", QvUserPreferencesUtil.getShownHelpDialogFlagSalvor(app));
        Dialog help = ShadowDialog.getLatestDialog();
        screens.start(EnterSalvageYardActivity.class, new Intent(app, EnterSalvageYardActivity.class));
        // A second start shows no new dialog, so the latest dialog is still the help dialog.
        assertEquals("and only then", help, ShadowDialog.getLatestDialog());

        shadowOf(yard).clickMenuItem(R.id.action_show_menu);
        Dialog menu = ShadowDialog.getLatestDialog();
        ((CompoundButton) menu.findViewById(R.id.photo_guidance_switch)).toggle();
        assertFalse(SalvorDataUtil.getUserAutoPhotoGuidanceFlag(app));
        // Changing yard reopens the yard screen with FLAG_ACTIVITY_CLEAR_TOP set.
        menu.findViewById(R.id.change_salvage_yard_ll).performClick();
        Intent again = shadowOf(yard).getNextStartedActivity();
        assertEquals(EnterSalvageYardActivity.class.getName(), again.getComponent().getClassName());
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // Logging out finishes the yard screen and ends the shared session.
        menu.findViewById(R.id.logout_ll).performClick();
        assertTrue(yard.isFinishing());
        assertFalse(new CCCAPIAuthClientService(ENVFactory.getInstance(app).getSHARED_ENV()).isAuthenticated());
    }
}
