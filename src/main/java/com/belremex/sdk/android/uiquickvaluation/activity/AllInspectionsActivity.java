/*
 * Landing screen that lists inspections under three bottom-navigation tabs: new, in progress and
 * submitted. All three tabs share one container, and each is an InspectionListFragment that is
 * added once under its tag and afterwards only hidden or shown. The new tab is filled from remote
 * handlers: by yard number when no shop list came in the intent, otherwise by the selected shops'
 * location ids, followed by a company-config fetch and then an OnComplete callback that hands the
 * list to the fragment on the UI thread. The other two tabs load from SalvorDataUtil and are
 * sorted by the saved sort preference. A click on an item is routed by QV_MODE, and the results of
 * the child activities come back through onActivityResult, which switches tabs.
 */
package com.belremex.sdk.android.uiquickvaluation.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.common.callback.OnComplete;
import com.belremex.sdk.android.common.config.OnHandlerCompletion;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.common.helper.MessageAndTitle;
import com.belremex.sdk.android.common.helper.MessageHelper;
import com.belremex.sdk.android.common.util.AnalyticsUtility;
import com.belremex.sdk.android.common.view.CccAlertView;
import com.belremex.sdk.android.domain.quickvaluation.DRPLocationItem;
import com.belremex.sdk.android.domain.quickvaluation.QuickValAssignmentRequest;
import com.belremex.sdk.android.domain.salvor.SalvageAssignment;
import com.belremex.sdk.android.enums.AnalyticsEventType;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.uiquickvaluation.R;
import com.belremex.sdk.android.uiquickvaluation.adapter.InspectionsListAdapter;
import com.belremex.sdk.android.uiquickvaluation.comparator.InspectionRequestDateComparator;
import com.belremex.sdk.android.uiquickvaluation.comparator.LastModifiedComparator;
import com.belremex.sdk.android.uiquickvaluation.fragment.InspectionListFragment;
import com.belremex.sdk.android.uiquickvaluation.fragment.SortSelectDialogFragment;
import com.belremex.sdk.android.uiquickvaluation.util.QV_MODE;
import com.belremex.sdk.android.uiquickvaluation.util.QvMessageHelper;
import com.belremex.sdk.android.uiquickvaluation.util.QvUserHelpDialog;
import com.belremex.sdk.android.uiquickvaluation.util.QvUserPreferencesUtil;
import com.belremex.sdk.android.uiquickvaluation.util.SalvorDataUtil;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Primary landing activity for salvor and drp.
 */
public class AllInspectionsActivity extends LogSupportActivity
        implements BottomNavigationView.OnNavigationItemSelectedListener, SortSelectDialogFragment.SortSelectDialogListener,
        InspectionsListAdapter.InspectionListClickListener {

    /**
     * Tag shared by the android Log calls and the inherited log field.
     */
    private static final String TAG = "AllInspectionsAct";

    /**
     * The three tab tags serve as FragmentManager tags and as the switch keys in
     * showSelectedNavView; getSelectedFragTag maps bottom-nav item ids back to them.
     */
    private static final String FRAG_TAG_NEW_INSPECTIONS = "FRAG_TAG_NEW_INSPECTIONS";
    private static final String FRAG_TAG_IN_PROGRESS_INSPECTIONS = "FRAG_TAG_IN_PROGRESS_INSPECTIONS";
    private static final String FRAG_TAG_SUBMITTED_INSPECTIONS = "FRAG_TAG_SUBMITTED_INSPECTIONS";
    /**
     * Tag under which the sort dialog is shown, so the dialog can be found in the fragment
     * manager.
     */
    private static final String FRAG_TAG_SORT_DIALOG = "FRAG_TAG_SORT_DIALOG";

    private Toolbar toolbar;
    private BottomNavigationView bottomNavigationView;
    /**
     * Shown only on the in-progress and submitted tabs, and enabled only when that tab holds more
     * than one inspection.
     */
    private TextView sortButton;
    /**
     * Only made visible through showMsoConfig(true), which runs when the new tab loads with a shop
     * list. A click leads back to shop selection.
     */
    private ImageView backBtn;
    /**
     * Hidden with GONE in onCreate and shown after an inspection detail screen reports a
     * submission.
     */
    private CccAlertView submissionSuccessView;

    /**
     * Null unless the intent carried the extra. Null selects the yard-based retrieval and a
     * non-null value selects the shop-based one.
     */
    private List<DRPLocationItem> listOfSelectedShops;

    /**
     * Request codes that let onActivityResult tell a returning inspection-detail screen from a
     * returning lot-scan screen.
     */
    private static final int REQUEST_INSP_DETAIL = 34;
    private static final int REQUEST_LOT_SCAN = 35;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Posted on every onCreate, so a recreated activity posts the start event again.
        AnalyticsUtility.postEvent(AnalyticsEventType.QUICKVALUATION_START.getDesc(), AnalyticsEventType.NULL.getDesc());

        // Must come before any findViewById below, or those lookups find nothing.
        setContentView(R.layout.activity_all_inspections);

        // Need to get list of shops from shop selection screen (MSO mode)
        listOfSelectedShops = (List<DRPLocationItem>) getIntent().getSerializableExtra("listOfSelectedShops");
        if (listOfSelectedShops != null) {
            Log.i(TAG, "onCreate: " + listOfSelectedShops.size());
        }

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The built-in title is hidden because the toolbar's own title TextView, set on the next
        // line, carries the title.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(R.string.activity_title_all_inspections);

        sortButton = toolbar.findViewById(R.id.toolbar_sort);
        backBtn = toolbar.findViewById(R.id.backBtn);

        // whenever sort is clicked, show the dialog and pass it the current sort mode
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog receives the saved sort so it can preselect it. The user's choice
                // comes back through onSelectLastUpdated or onSelectInspectionRequestDate.
                SortSelectDialogFragment.newInstance(SalvorDataUtil.getSavedSort(AllInspectionsActivity.this))
                        .show(getSupportFragmentManager(), FRAG_TAG_SORT_DIALOG);
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                routeToShopSelection();
            }
        });

        bottomNavigationView = findViewById(R.id.bottom_navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(this);


        submissionSuccessView = findViewById(R.id.submission_success_section);
        // GONE rather than INVISIBLE, so the section takes no space until a submission result
        // shows it.
        showSubmissionSuccessfulSection(false);

        // Only visible for salvor
        if (QV_MODE.get(this) != QV_MODE.SALVOR) {
            // The yard-number area is hidden in the other modes. populateSalvageYardNumber still
            // writes the value into it.
            findViewById(R.id.salvage_container).setVisibility(View.GONE);
        }

        //default to select the new tab
        showSelectedNavView(FRAG_TAG_NEW_INSPECTIONS);
        populateSalvageYardNumber();

        // In DRP mode the help dialog opens while the stored flag is still false.
        if(QV_MODE.get(this) == QV_MODE.DRP && !QvUserPreferencesUtil.getShownHelpDialogFlagSalvor(this)) {
            QvUserHelpDialog.showSalvorHelpDialog(this);
        }

    }

    /**
     * Retrieve Salvage assignment data for the current yard
     */
    private void retrieveNewAssignments(final List<SalvageAssignment> inspectionViews, final OnComplete onComplete) {
        // The yard number is read before the callback check. With a null callback the method
        // returns before any request, so no spinner is left showing.
        Long yardNum = SalvorDataUtil.getCurrentYardNumber(this);
        if (onComplete == null) {
            return;
        }
        try {

            // The spinner is hidden again either by the caller's OnComplete, which posts to the UI
            // thread, or by the catch below when the request cannot be started.
            toggleSpinner(true);

            SDKConfigurator.getSalvorAssignmentsHandler().getSalvageAssignments(yardNum, new OnHandlerCompletion<List<SalvageAssignment>, RESTErrorResponse>() {
                @Override
                public void onSuccess(final List<SalvageAssignment> salvageAssignments) {
                    log.i(TAG, "assignment retrieval success");
                    // The three filters run in order: assignments that are not new are dropped,
                    // then those tracked locally as in progress, then those tracked as submitted.
                    // What remains is work not yet started on this device.
                    if (salvageAssignments != null) {

                        // remove the ones that aren't new
                        SalvorDataUtil.removeNonNewAssignments(salvageAssignments);
                        // for every in progress assignment, make sure it's removed from assignments.
                        SalvorDataUtil.removeInProgressAssignments(AllInspectionsActivity.this, salvageAssignments);
                        // also remove the submitted assignments
                        SalvorDataUtil.removeSubmittedAssignments(AllInspectionsActivity.this, salvageAssignments);

                        // Null entries are skipped so the fragment never receives them.
                        for (SalvageAssignment assignment : salvageAssignments) {
                            if (assignment != null) {
                                inspectionViews.add(assignment);
                            }
                        }
                    }

                    // assignments have been retrieved, now we need to get the PC config data
                    try {
                        // Runs even when the assignment list was null. Any exception thrown while
                        // gathering company codes or making the request is caught below, so
                        // onComplete still fires.
                        SDKConfigurator.getSalvorAssignmentsHandler().getSalvorCompanyConfigs(SalvorDataUtil.getAllCompanyCodes(salvageAssignments), new OnHandlerCompletion<Map<String, String>, RESTErrorResponse>() {
                            @Override
                            public void onSuccess(Map<String, String> map) {
                                // The configs are attached to the same assignment objects already
                                // added to inspectionViews, so the list handed to the fragment
                                // carries them.
                                SalvorDataUtil.setAllPcConfigs(map, salvageAssignments);
                                // retrieval of pc configs did succeed, now move on
                                onComplete.complete();
                            }

                            @Override
                            public void onFailure(RESTErrorResponse restErrorResponse) {
                                // A config failure still completes, so the assignments are shown
                                // without their configs rather than not at all.
                                onComplete.complete();
                            }
                        });
                    } catch (Exception e) {
                        log.e(TAG, e.getMessage());
                        onComplete.complete();
                    }
                }

                @Override
                public void onFailure(RESTErrorResponse error) {
                    // The message is built on the callback thread and only the popup is posted to
                    // the UI thread. onComplete still runs, which hides the spinner and hands over
                    // the list, empty in this case.
                    final MessageAndTitle finalMt = QvMessageHelper.getMessageAndTitle(AllInspectionsActivity.this, error);
                    AllInspectionsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessageHelper.showPopupError(AllInspectionsActivity.this, finalMt);
                        }
                    });
                    onComplete.complete();
                }
            });
        } catch (Exception e) {
            // Reached only when starting the request throws. onComplete is never called on this
            // path, so the spinner is hidden and a toast is shown here.
            toggleSpinner(false);
            Toast.makeText(this, "Unable to retrieve inspections at this time.", Toast.LENGTH_SHORT).show();
            log.e(TAG, e.getMessage());
        }
    }

    /**
     * Retrieve assignment data for the selected MSO shops
     */
    private void retrieveNewMsoAssignments(final List<SalvageAssignment> inspectionViews, final OnComplete onComplete) {

        // Builds the shop-based request with one location id for each selected shop, in the order
        // they were selected.
        QuickValAssignmentRequest msoAssignmentsRequest = new QuickValAssignmentRequest();
        List<String> shopLocationIds = new ArrayList<String>();
        msoAssignmentsRequest.setShopLocationIds(shopLocationIds);

        // Dereferences listOfSelectedShops, so this method relies on its caller's branch having
        // checked it against null.
        for (int i = 0 ; i < listOfSelectedShops.size(); i++) {
            shopLocationIds.add(listOfSelectedShops.get(i).getLocationId());
        }

        if (onComplete == null) {
            return;
        }
        try {

            toggleSpinner(true);

            SDKConfigurator.getQuickValAssignmentsHandler().getAssignments(msoAssignmentsRequest, new OnHandlerCompletion<List<SalvageAssignment>, RESTErrorResponse>() {
                @Override
                public void onSuccess(final List<SalvageAssignment> salvageAssignments) {
                    log.i(TAG, "assignment retrieval success");

                    // Unlike the yard path, no new-status filter runs here. Only assignments
                    // tracked locally as in progress or submitted are removed.
                    if (salvageAssignments != null) {
                        // for every in progress assignment, make sure it's removed from assignments.
                        SalvorDataUtil.removeInProgressAssignments(AllInspectionsActivity.this, salvageAssignments);
                        // also remove the submitted assignments
                        SalvorDataUtil.removeSubmittedAssignments(AllInspectionsActivity.this, salvageAssignments);

                        for (int i = 0; i < salvageAssignments.size(); i++) {
                            if (salvageAssignments.get(i) != null) {
                                inspectionViews.add(salvageAssignments.get(i));
                            }
                        }

                    }
                    
                    // assignments have been retrieved, now we need to get the PC config data
                    try {
                        // Company configs are fetched through the salvor assignments handler in
                        // this shop-based path too, and success, failure or an exception all lead
                        // to onComplete.
                        SDKConfigurator.getSalvorAssignmentsHandler().getSalvorCompanyConfigs(SalvorDataUtil.getAllCompanyCodes(salvageAssignments), new OnHandlerCompletion<Map<String, String>, RESTErrorResponse>() {
                            @Override
                            public void onSuccess(Map<String, String> map) {
                                SalvorDataUtil.setAllPcConfigs(map, salvageAssignments);
                                // retrieval of pc configs did succeed, now move on
                                onComplete.complete();
                            }

                            @Override
                            public void onFailure(RESTErrorResponse restErrorResponse) {
                                onComplete.complete();
                            }
                        });
                    } catch (Exception e) {
                        log.e(TAG, e.getMessage());
                        onComplete.complete();
                    }
                }

                @Override
                public void onFailure(RESTErrorResponse error) {
                    final MessageAndTitle finalMt = QvMessageHelper.getMessageAndTitle(AllInspectionsActivity.this, error);
                    AllInspectionsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessageHelper.showPopupError(AllInspectionsActivity.this, finalMt);
                        }
                    });
                    onComplete.complete();
                }
            });
        } catch (Exception e) {
            toggleSpinner(false);
            Toast.makeText(this, "Unable to retrieve inspections at this time.", Toast.LENGTH_SHORT).show();
            log.e(TAG, e.getMessage());
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // The inflated menu supplies the hamburger action that onOptionsItemSelected handles.
        menuInflater.inflate(R.menu.quick_valuation_menu_actions_hamburger_only, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the hamburger id opens the menu dialog. Every item returns true, so any other id is
        // also consumed here.
        if (id == R.id.action_show_menu) {
            AnalyticsUtility.postEvent(AnalyticsEventType.HAMBURGER_MENU.getDesc(), AnalyticsEventType.NULL.getDesc());
            QvUserHelpDialog.showMenuDialog(this, toolbar);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /* -------------- NAV tab logic --------------- */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // The listener runs before the bottom bar marks the new item as selected, so
        // getSelectedFragTag still returns the old tab and that fragment is the one hidden.
        hideCurrentlySelectedNavView(); //hide currently visibly fragment

        //show only the visible tab we desire based on the user selection
        if (menuItem.getItemId() == R.id.action_new) {
            showSelectedNavView(FRAG_TAG_NEW_INSPECTIONS);
        } else if (menuItem.getItemId() == R.id.action_in_progress) {
            showSelectedNavView(FRAG_TAG_IN_PROGRESS_INSPECTIONS);

        } else if (menuItem.getItemId() == R.id.action_submitted) {
            showSelectedNavView(FRAG_TAG_SUBMITTED_INSPECTIONS);
        }
        return true;
    }

    /**
     * Use Fragment tag to show selected nav view details in the activity contents over previously selected nav item.
     *
     * @param fragTag tag of the fragment to show
     */
    private void showSelectedNavView(String fragTag) {

        FragmentManager fm = getSupportFragmentManager();

        // The first visit adds the fragment with a null list and the empty-state message.
        // commitNow makes the lookup a few lines down find it at once.
        if (fm.findFragmentByTag(fragTag) == null) { //create new tag section in the activity show only the first time
            InspectionListFragment frag = InspectionListFragment.newInstance(null, getString(R.string.no_inspections_message));
            fm.beginTransaction()
                    .add(R.id.progress_and_submitted_list_container, frag, fragTag).commitNow();
        } else { // show previously created tab section
            // Later visits only show the fragment that already exists, keeping its instance.
            fm.beginTransaction()
                    .show(fm.findFragmentByTag(fragTag)).commitNow();
        }
        // Safe to cast because both branches above committed synchronously under this tag.
        final InspectionListFragment inspectionListFragment = (InspectionListFragment) fm.findFragmentByTag(fragTag);

        // The new tab fetches remotely again on every selection. The other two tabs reload from
        // local storage on every selection.
        if (FRAG_TAG_NEW_INSPECTIONS.equals(fragTag)) {

            // Sorting is hidden on the new tab, where the list arrives asynchronously.
            showSort(false);

            //fill with data from API
            final List<SalvageAssignment> inspectionViews = new ArrayList<>();

            // If we have listOfSelectedShops from MSO mode, use different service call.
            if (listOfSelectedShops == null) {
                retrieveNewAssignments(inspectionViews, new OnComplete() {
                    @Override
                    public void complete() {
                        // The completion may arrive off the UI thread, so the fragment update and
                        // spinner hide are posted to the UI thread.
                        AllInspectionsActivity.this.runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        inspectionListFragment.setSalvageAssignmentList(inspectionViews);
                                        AllInspectionsActivity.this.toggleSpinner(false);
                                    }
                                }
                        );
                    }
                });
            } else {
                // MSO mode shows the back button that returns to shop selection.
                showMsoConfig(true);
                retrieveNewMsoAssignments(inspectionViews, new OnComplete() {
                    @Override
                    public void complete() {
                        AllInspectionsActivity.this.runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        inspectionListFragment.setSalvageAssignmentList(inspectionViews);
                                        AllInspectionsActivity.this.toggleSpinner(false);
                                    }
                                }
                        );
                    }
                });

            }

        } else if (FRAG_TAG_IN_PROGRESS_INSPECTIONS.equals(fragTag)) {
            // in-progress inspections are stored locally
            inspectionListFragment.setSalvageAssignmentList(SalvorDataUtil.getInProgressAssignments(this));
            // Sorting is enabled and applied only after the list is set, because updateSortEnabled
            // counts the fragment's current inspections.
            showSort(true);
            updateSortEnabled(fragTag);
        } else if (FRAG_TAG_SUBMITTED_INSPECTIONS.equals(fragTag)) {
            inspectionListFragment.setSalvageAssignmentList(SalvorDataUtil.getSubmittedAssignments(this));
            showSort(true);
            updateSortEnabled(fragTag);
        }
    }

    public void updateSortEnabled(String fragTag) {
        // Two or more inspections enable the sort and apply the saved order. With 0 or 1, for
        // example, the button is greyed out and no sort runs.
        int numInspections = ((InspectionListFragment) getSupportFragmentManager().findFragmentByTag(fragTag)).getNumInspections();
        toggleSortEnabled(numInspections > 1);
        if (numInspections > 1) {
            // sort by the saved sort
            ((InspectionListFragment) getSupportFragmentManager().findFragmentByTag(fragTag)).sortData(getSortComparator());
        }
    }

    /**
     * Saved sort 0 gives the last-modified comparator reversed. Saved sort 1, or any other stored
     * value, gives the inspection-request-date comparator reversed.
     */
    public Comparator<SalvageAssignment> getSortComparator() {
        int sort = SalvorDataUtil.getSavedSort(this);
        switch (sort) {
            case 0:
                return (new LastModifiedComparator()).reversed();
            case 1:
                return (new InspectionRequestDateComparator()).reversed();
        }
        return (new InspectionRequestDateComparator()).reversed();
    }

    /**
     * Color and enabled state change together, so a greyed-out button also ignores clicks. Nothing
     * happens before the button is bound.
     */
    public void toggleSortEnabled(boolean isEnabled) {
        if (sortButton != null) {
            if (isEnabled) {
                sortButton.setTextColor(getResources().getColor(R.color.sortEnabled));
                sortButton.setEnabled(true);
            } else {
                sortButton.setTextColor(getResources().getColor(R.color.sortDisabled));
                sortButton.setEnabled(false);
            }
        }
    }

    /**
     * Returns quietly if the button has not been bound yet.
     */
    public void showSort(boolean isShown) {
        if (sortButton == null) {
            return;
        }
        if (isShown) {
            sortButton.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the button's space, so the toolbar layout does not shift between
            // tabs.
            sortButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same rule as showSort, applied to the back button.
     */
    public void showMsoConfig(boolean isShown) {
        if (backBtn == null) {
            return;
        }
        if (isShown) {
            backBtn.setVisibility(View.VISIBLE);
        } else {
            backBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hide the visibility of the currently selected nav tab
     */
    private void hideCurrentlySelectedNavView() {

        // Works from the bottom bar's current selection, not from a stored field, so it always
        // matches what the bar shows.
        String fragTag = getSelectedFragTag();  //now get the fragment we see to hide it.
        if (fragTag != null) {
            Fragment f = getSupportFragmentManager().findFragmentByTag(fragTag);
            if (f != null) {
                getSupportFragmentManager().beginTransaction().
                        hide(f).commitNow();
            }
        }
    }

    /**
     * Find the fragment tag of the currently selected nav tab.
     *
     * @return fragment tag of the selected item, or null if none matches
     */
    private String getSelectedFragTag() {

        // Stays null when the selected id matches none of the three tabs.
        String fragTag = null;

        int selectedId = bottomNavigationView.getSelectedItemId();
        if (selectedId == R.id.action_new) {
            fragTag = FRAG_TAG_NEW_INSPECTIONS;
        } else if (selectedId == R.id.action_in_progress) {
            fragTag = FRAG_TAG_IN_PROGRESS_INSPECTIONS;
        } else if (selectedId == R.id.action_submitted) {
            fragTag = FRAG_TAG_SUBMITTED_INSPECTIONS;
        }
        return fragTag;
    }

    /* ----------------- END NAV LOGIC --------------- */

    /* -------- set yard number ---------- */

    protected void populateSalvageYardNumber() {
        // String concatenation turns a null yard number into the text "null".
        Long yardNum = SalvorDataUtil.getCurrentYardNumber(this);
        ((TextView) findViewById(R.id.salvage_yard_value)).setText(yardNum + "");
    }

    /* ------ sort option selected ------- */
    @Override
    public void onSelectLastUpdated() {
        // The preference is saved before sorting, so the next updateSortEnabled call uses the same
        // order.
        SalvorDataUtil.saveSortLastModified(this);
        FragmentManager fm = getSupportFragmentManager();

        Log.i("SELECTED", getSelectedFragTag());
        // Sorts only the fragment of the tab currently selected in the bottom bar.
        InspectionListFragment frag = (InspectionListFragment) fm.findFragmentByTag(getSelectedFragTag());
        frag.sortData((new LastModifiedComparator()).reversed());
    }

    @Override
    public void onSelectInspectionRequestDate() {
        // Same flow as onSelectLastUpdated, using the request-date comparator reversed.
        SalvorDataUtil.saveSortCreateDate(this);
        ((InspectionListFragment) getSupportFragmentManager().findFragmentByTag(getSelectedFragTag())).sortData((new InspectionRequestDateComparator()).reversed());
    }


    /* ----------- item click ------------ */
    @Override
    public void onItemClicked(SalvageAssignment inspectionView) {
        // In any mode other than SALVOR or DRP, a click does nothing.
        switch (QV_MODE.get(this)) {
            case SALVOR:
                salvorItemOnClick(inspectionView);
                break;
            case DRP:
                drpItemOnClick(inspectionView);
                break;
            default:
                break;
        }
    }

    private void drpItemOnClick(SalvageAssignment inspectionView) {
        // Any status other than in progress or submitted counts as not started and goes through
        // the confirmation prompt first. Started ones open their details directly.
        if (inspectionView.getAssgnStatus() != SalvageAssignment.AssgnStatus.IN_PROGRESS &&
                inspectionView.getAssgnStatus() != SalvageAssignment.AssgnStatus.SUBMITTED) {
            promptToStartInspectionDrp(inspectionView);
        } else {
            goToInspectionDetails(inspectionView);
        }
    }

    private void salvorItemOnClick(SalvageAssignment salvageAssignment) {
        // inspections not yet started go through the lot scan first
        if (salvageAssignment.getAssgnStatus() != SalvageAssignment.AssgnStatus.IN_PROGRESS &&
                salvageAssignment.getAssgnStatus() != SalvageAssignment.AssgnStatus.SUBMITTED) {
            // The lot scan returns under REQUEST_LOT_SCAN. onActivityResult then opens the details
            // with the assignment the scan sends back.
            Intent intent = new Intent(this, ScanLotActivity.class);
            intent.putExtra("INTENT_INSPECTION_DETAILS", salvageAssignment);
            startActivityForResult(intent, REQUEST_LOT_SCAN);
        } else {
            goToInspectionDetails(salvageAssignment);
        }
    }

    /**
     * The positive button opens the inspection details. The negative button only dismisses the
     * dialog, so the assignment stays untouched.
     */
    private void promptToStartInspectionDrp(final SalvageAssignment salvageAssignment) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.startDrpInspectionPromptMsg)
                .setPositiveButton(R.string.startDrpInspectionPositiveButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        AllInspectionsActivity.this.goToInspectionDetails(salvageAssignment);
                    }
                })
                .setNegativeButton(R.string.startDrpInspectionNegativeButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //just dismiss no action.
                        dialog.dismiss();
                    }
                });
        alertDialog.create().show();
    }

    private void goToInspectionDetails(SalvageAssignment salvageAssignment) {
        // The three analytics events are posted every time a detail screen opens, from any of the
        // click paths or after a lot scan.
        shopSelectedAnalytics();

        Intent intent = new Intent(this, InspectionDetailActivity.class);
        intent.putExtra("INTENT_INSPECTION_DETAILS", salvageAssignment);
        startActivityForResult(intent, REQUEST_INSP_DETAIL);
    }

    void shopSelectedAnalytics() {
        AnalyticsUtility.postEvent(AnalyticsEventType.SHOP_SELECTED.getDesc(), AnalyticsEventType.NULL.getDesc());
        AnalyticsUtility.postEvent(AnalyticsEventType.PRE_UPLOAD.getDesc(), AnalyticsEventType.NULL.getDesc());
        AnalyticsUtility.postEvent(AnalyticsEventType.QUICK_VALUATION.getDesc() + "_" + AnalyticsEventType.PRE_UPLOAD.getDesc(), AnalyticsEventType.NULL.getDesc());
    }

    /* -------- handle whether inspection was saved, submitted etc. ---------- */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {

        super.onActivityResult(requestCode, resultCode, dataIntent);

        if (requestCode == REQUEST_INSP_DETAIL) {
            // Code 33 switches to the submitted tab. Any other code, including a cancel, switches
            // to in progress. Setting the selected item goes through onNavigationItemSelected,
            // which hides the old tab and reloads the target tab from local storage.
            if (resultCode == 33) { // submitted
                bottomNavigationView.setSelectedItemId(R.id.action_submitted);
                submissionSuccessView.show();
            } else {
                // inspection remains in In Progress status
                bottomNavigationView.setSelectedItemId(R.id.action_in_progress);
            }
        } else if (requestCode == REQUEST_LOT_SCAN) {
            // Only result code 5 with an assignment extra continues into the details. Any other
            // lot-scan result leaves the screen as it was.
            if (resultCode == 5) {

                // if result is valid and assignment exists, kick off inspection process
                if (dataIntent != null && dataIntent.getSerializableExtra("INTENT_INSPECTION_DETAILS") != null) {
                    goToInspectionDetails((SalvageAssignment) dataIntent.getSerializableExtra("INTENT_INSPECTION_DETAILS"));
                }
            }

        }
    }


    /*-------- Toggles the spinners ------- */

    protected void toggleSpinner(boolean isRetrieveInProgress) {
        // Called with true from the retrieval methods and with false from the completion runnables
        // or the start-up catch blocks.
        if (isRetrieveInProgress) {
            findViewById(R.id.progressSpinner).setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so the layout does not reflow while data loads.
            findViewById(R.id.progressSpinner).setVisibility(View.INVISIBLE);
        }
    }


    /*--------- Show success ------------ */
    private void showSubmissionSuccessfulSection(boolean visible) {
        // Used only from onCreate to hide the section. The success path calls show() on the view
        // directly.
        if (visible) {
            submissionSuccessView.setVisibility(View.VISIBLE);
        } else {
            submissionSuccessView.setVisibility(View.GONE);
        }
    }

    private void routeToShopSelection() {
        try {
            // Opens shop selection without finishing this activity, so this activity stays on the
            // back stack beneath it.
            Intent intent = new Intent(this, ShopSelectionActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "routeToShopSelection: ", e);
        }
    }

    /**
     * Cancelling the sort dialog leaves both the saved sort and the list order unchanged.
     */
    @Override
    public void onCancel() {

    }
}
