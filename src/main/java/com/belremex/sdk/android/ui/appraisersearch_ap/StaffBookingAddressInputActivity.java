/*
 * Collects a vehicle location and a search window, sends a staff-appraiser smart search, and
 * drives a two-screen chain: time selection, then appointment scheduling. onCreate wires the form,
 * loads the selectable date ranges and, for a reschedule, pre-fills the address from intent
 * extras. chooseDateRange records the picked range index, which submit reads together with the
 * address fields to build the request. On a usable result the appraisers go to StaffResultsCache
 * and the time screen opens. onActivityResult forwards that screen's choice to scheduling and,
 * once scheduling reports 1001, returns the searched address to the caller and finishes.
 */
package com.belremex.sdk.android.ui.appraisersearch_ap;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.common.adapter.NothingSelectedSpinnerAdapter;
import com.belremex.sdk.android.common.config.OnHandlerCompletion;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.common.ext.FiveDigitValidator;
import com.belremex.sdk.android.common.ext.FormFillWatcher;
import com.belremex.sdk.android.common.ext.NotEmptyValidator;
import com.belremex.sdk.android.common.helper.MessageHelper;
import com.belremex.sdk.android.domain.advancepackage.AddressInput;
import com.belremex.sdk.android.domain.advancepackage.AppraiserTypeEnum;
import com.belremex.sdk.android.domain.advancepackage.ClaimType;
import com.belremex.sdk.android.domain.advancepackage.MobileAppointment;
import com.belremex.sdk.android.domain.advancepackage.MobileSmartSearchInput;
import com.belremex.sdk.android.domain.advancepackage.MobileSmartSearchOutput;
import com.belremex.sdk.android.domain.advancepackage.SortOrder;
import com.belremex.sdk.android.domain.advancepackage.StaffAppointment;
import com.belremex.sdk.android.domain.advancepackage.appraisersearch.Appraiser;
import com.belremex.sdk.android.domain.advancepackage.appraisersearch.AppraiserGroup;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.ui.appraisersearch_ap.domain.DateRange;
import com.belremex.sdk.android.ui.appraisersearch_ap.domain.ShopDaySchedule;
import com.belremex.sdk.android.ui.appraisersearch_ap.util.AppointmentSlotConverter;
import com.jakewharton.threetenabp.AndroidThreeTen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
    Activity for handling input of the staff booking ui.
    User selects their desired range, enters their vehicle location, and initiates
     the staff search.
 */

public class StaffBookingAddressInputActivity extends LogSupportActivity {
    private static final String TAG = "StaffBookInput";

    // Request code for the Appointment Date/Time selection screen
    private static final int REQUEST_CODE_APPT_TIME_SELECT = 1;

    // Request code for the appointment scheduling screen
    private static final int RESULT_SCHEDULE_APPT = 2;

    // Number of days to search in staff search
    private static final String STAFF_SEARCH_DAYS = "7";

    // Intent key to pass fields previously input to reschedule screen
    public static final String INTENT_RESCHEDULE_FIELDS = "INTENT_RESCHEDULE_FIELDS";

    // Intent key to pass in appointment previously submitted
    public static final String INTENT_RESCHEDULE_MOBILE_APPOINTMENT = "INTENT_RESCHEDULE_MOBILE_APPOINTMENT";

    private EditText streetEditText;
    private EditText cityEditText;
    private Spinner stateSpinner;
    private EditText zipEditText;
    private Button submitButton;
    private ProgressBar loadingProgressBar;

    /**
     * Inner adapter over the raw state codes; the spinner itself holds a wrapper that adds a hint
     * row.
     */
    private ArrayAdapter<String> stateAdapter;
    private String[] stateCodes;
    private String[] stateNames;

    // List of user-selectable date range strings and corresponding DateRange objects
    private List<String> dateRanges;
    /**
     * Parallel to dateRanges: submit reads this list at the index picked from the string list, so
     * both must line up position for position.
     */
    private ArrayList<DateRange> dateRangeObjList;

    /**
     * Views toggled by TimeSlotOnClickListener; indexes into it come from each listener's index.
     */
    private View[] timeSlots;

    /**
     * Index of the highlighted time slot, or -1 while no slot has been picked yet.
     */
    private int lastSelected = -1;
    /**
     * Defaults to 0, which matches the first range that onCreate shows as the initial choice.
     */
    private int lastSelectedNpIndex;
    /**
     * Set from the reschedule extra on start and replaced on every submit; it is the address
     * handed back to the caller after scheduling succeeds.
     */
    private AddressInput lastSearchedAddressInput;
    /**
     * May be null when no appointment was passed in; it is forwarded unchanged to the scheduling
     * screen.
     */
    private MobileAppointment previouslySubmittedFields;
    private List<ShopDaySchedule> shopDayScheduleList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_booking_address_input);

        // Initialised before the date ranges are built, so any ThreeTen date types used afterwards
        // have their time-zone data available.
        AndroidThreeTen.init(this);

        Toolbar toolbar = findViewById(R.id.staff_booking_input_toolbar);
        setSupportActionBar(toolbar);
        // The default title is hidden because the toolbar's own title view shows the screen title
        // instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ((TextView) toolbar.<TextView>findViewById(R.id.toolbar_title)).setText(R.string.staff_book_input_toolbar_title);

        streetEditText = findViewById(R.id.street_input_text);
        cityEditText = findViewById(R.id.city_input_text);
        stateSpinner = findViewById(R.id.state_input_spinner);
        zipEditText = findViewById(R.id.zip_input_text);
        loadingProgressBar = findViewById(R.id.action_progressBar);
        submitButton = findViewById(R.id.submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(v);
            }
        });

        findViewById(R.id.select_date_range_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseDateRange();
            }
        });

        stateNames = getResources().getStringArray(R.array.state_names);
        stateCodes = getResources().getStringArray(R.array.state_codes);
        // Only the codes feed the spinner, so its selected item is a state code, which is what
        // submit sends and what prepopulateFields matches against.
        stateAdapter = populate(stateSpinner, stateCodes, "Owner's State");

        dateRangeObjList = new ArrayList<>();

        // The zip field is registered twice so that both the non-empty rule and the five-digit
        // rule apply to it.
        FormFillWatcher formFillWatcher = new FormFillWatcher(submitButton);
        formFillWatcher.register(streetEditText, new NotEmptyValidator());
        formFillWatcher.register(cityEditText, new NotEmptyValidator());
        formFillWatcher.register(zipEditText, new NotEmptyValidator());
        formFillWatcher.register(zipEditText, new FiveDigitValidator());

        // Requests four ranges; onCreate then reads element 0, so the list must not come back
        // empty.
        dateRanges = FakeDataCreator.getDateRanges(4, dateRangeObjList);

        // Set first element in list as initial date range value.
        ((TextView) findViewById(R.id.displayed_appointment_range)).setText(dateRanges.get(0));

        // Pre-populate fields with search criteria
        lastSearchedAddressInput = (AddressInput) getIntent().getSerializableExtra(INTENT_RESCHEDULE_FIELDS);

        // Only a reschedule launch carries this extra; otherwise the form starts blank.
        if (lastSearchedAddressInput != null) {
            prepopulateFields();
        }

        // Read after the address so both reschedule extras are in place before any user action.
        previouslySubmittedFields = (MobileAppointment) getIntent().getSerializableExtra(INTENT_RESCHEDULE_MOBILE_APPOINTMENT);
    }

    private void prepopulateFields() {
        if (streetEditText != null) {
            streetEditText.setText(lastSearchedAddressInput.getAddressLine());
        }

        if (cityEditText != null) {
            cityEditText.setText(lastSearchedAddressInput.getCity());
        }

        // A code not in stateCodes gives -1, and the spinner is then left on its hint row.
        int stateIndex = findStateSpinnerIndex(lastSearchedAddressInput.getState());
        if (stateSpinner != null && stateIndex != -1) {
            stateSpinner.setSelection(stateIndex);
        }

        if (zipEditText != null) {
            zipEditText.setText(lastSearchedAddressInput.getPostalCode());
        }
    }

    // Must work for indexing into hint-containing spinner list
    private int findStateSpinnerIndex(String stateCode) {
        if (stateCode != null) {
            for (int i = 0; i < stateCodes.length; i++) {
                if (stateCodes[i] != null && stateCodes[i].equals(stateCode)) {
                    // Adds one for the hint row that sits ahead of the codes, e.g. a match at
                    // stateCodes[0] returns spinner position 1.
                    return i + 1;
                }
            }
        }

        // Also returned for a null code, so callers only need the single -1 check.
        return -1;
    }

    /*
        Assemble input for staff appt search.
        A couple notes on the logic here.
        - The type of appointment is fixed to minor collision.
        - The skills are hardcoded to search for MinorAutomotive.
     */
    public void submit(View view) {
        MobileSmartSearchInput smartSearchInput = new MobileSmartSearchInput();
        smartSearchInput.setClaimType(ClaimType.VE);

        // Uses the range confirmed in the picker, or the first range if the dialog was never
        // confirmed; the start date is sent as its string form.
        smartSearchInput.setSearchStartDate(dateRangeObjList.get(lastSelectedNpIndex).getFromDate().toString());

        lastSearchedAddressInput = new AddressInput();

        // With no selected item the state is sent as an empty string rather than null.
        if (stateSpinner.getSelectedItem() == null) {
            lastSearchedAddressInput.setState("");
        } else {
            lastSearchedAddressInput.setState((stateSpinner.getSelectedItem().toString()));
        }

        lastSearchedAddressInput.setAddressLine(streetEditText.getText().toString().trim());
        lastSearchedAddressInput.setCity(cityEditText.getText().toString().trim());
        lastSearchedAddressInput.setPostalCode(zipEditText.getText().toString().trim());
        smartSearchInput.setAddress(lastSearchedAddressInput);

        // Restricts the search to staff appraisers over a fixed seven-day window, earliest first.
        smartSearchInput.setAppraiserType(Collections.singletonList(AppraiserTypeEnum.STAP));
        smartSearchInput.setNoOfDaysToSearch(STAFF_SEARCH_DAYS);
        smartSearchInput.setSortOrder(SortOrder.asc);

        StaffAppointment appointment = new StaffAppointment();
        appointment.setAppointmentType("Minor collision");
        appointment.setRequiredSkills(Collections.singletonList("MinorAutomotive"));
        smartSearchInput.setStaffAppointment(appointment);

        // Final alias so the anonymous callback can pass the exact request on to the time screen.
        final MobileSmartSearchInput finalSearchInput = smartSearchInput;

        final OnHandlerCompletion<MobileSmartSearchOutput, RESTErrorResponse> completion = new OnHandlerCompletion<MobileSmartSearchOutput, RESTErrorResponse>() {
            @Override
            public void onSuccess(MobileSmartSearchOutput result) {
                // Only the first appraiser group is checked; it must exist and hold at least one
                // bookable slot. For example, a single group whose appraisers have no slots falls
                // through to the "No results found." popup.
                if (result != null &&
                    result.getAllAppraisers() != null &&
                    result.getAllAppraisers().size() > 0 &&
                    result.getAllAppraisers().get(0).getAppraiser() != null &&
                    AppointmentSlotConverter.atLeastOneTimeSlot(result.getAllAppraisers().get(0).getAppraiser())) {
                    Intent intent = new Intent(StaffBookingAddressInputActivity.this, AppointmentTimeActivity.class);
                    // The appraiser list goes through the static cache instead of the intent; the
                    // time screen is expected to read it from there.
                    StaffResultsCache.setAppraisers(result.getAllAppraisers().get(0).getAppraiser());

                    intent.putExtra("INTENT_SEARCH_RESULT", true);
                    intent.putExtra("INTENT_APPR_TYPE", AppraiserTypeEnum.STAP);
                    intent.putExtra("INTENT_STAFF_SEARCH_CRITERIA", finalSearchInput);
                    intent.putExtra("INTENT_PRESELECTED_DATE_RANGE_INDEX", lastSelectedNpIndex);
                    startActivityForResult(intent, REQUEST_CODE_APPT_TIME_SELECT);
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            MessageHelper.showPopupError(StaffBookingAddressInputActivity.this, "No results found.");
                        }
                    });
                }

                // Runs on both branches, so the submit button comes back whether or not results
                // were found.
                toggleProgressBar(false);
            }

            @Override
            public void onFailure(final RESTErrorResponse error) {
                Log.e(TAG, "onFailure: error searching for staff appointments");
                final String errorDetail;
                // Uses the server's first error detail when there is one, and otherwise a generic
                // string resource.
                if (error != null && error.firstErrorIsNotNull()) {
                    errorDetail = error.getFirstError().getDetail();
                } else {
                    errorDetail = getResources().getString(R.string.unable_to_complete_request);
                }

                runOnUiThread(new Runnable() {
                    public void run() {
                        MessageHelper.showPopupError(StaffBookingAddressInputActivity.this,
                                errorDetail);
                    }
                });

                toggleProgressBar(false);
            }
        };

        // The progress bar is shown before the call and hidden again if the call throws
        // synchronously, so the form is not left stuck in its loading state.
        try {
            toggleProgressBar(true);
            SDKConfigurator.getSmartAppraiserSearchHandler().smartSearch(smartSearchInput, completion);
        } catch (Exception ex) {
            log.e(TAG, "submit: ", ex);
            toggleProgressBar(false);
        }
    }

    private void chooseDateRange() {
        final Dialog dialog = new Dialog(this);
        dialog.setTitle(R.string.date_range_number_picker_title);
        dialog.setContentView(R.layout.dialog_date_range);

        TextView doneButton = (TextView) dialog.findViewById(R.id.date_range_done_button);
        TextView cancelButton = (TextView) dialog.findViewById(R.id.date_range_cancel_button);
        final NumberPicker numberPicker = dialog.findViewById(R.id.numberPicker1);

        numberPicker.setMinValue(0);
        // Picker values are the list positions 0 to size-1, so a value maps straight to an index
        // in dateRanges and dateRangeObjList.
        numberPicker.setMaxValue(dateRanges.size() - 1);

        String[] npDisplayedValues = dateRanges.toArray(new String[dateRanges.size()]);

        numberPicker.setDisplayedValues(npDisplayedValues);
        // Wrapping is off, so the wheel stops at the first and last range instead of cycling
        // around.
        numberPicker.setWrapSelectorWheel(false);

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) findViewById(R.id.displayed_appointment_range)).setText(
                        numberPicker.getDisplayedValues()[numberPicker.getValue()]);
                // Only Done updates the index; Cancel leaves the previous choice in effect.
                lastSelectedNpIndex = numberPicker.getValue();
                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Layout is applied after show by copying the window's current attributes and overriding
        // size and position.
        dialog.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The dialog takes 40% of the display height and is pinned to the bottom, e.g. 800 px on a
        // 2000 px display.
        lp.height = (int) (getScreenHeight() * .40);
        lp.gravity = Gravity.BOTTOM;
        lp.horizontalMargin = 0;
        lp.verticalMargin = 0;
        dialog.getWindow().setAttributes(lp);
    }

    // Return the pixel height of the screen (not usable space, just the main display)
    private int getScreenHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_APPT_TIME_SELECT: {
                // Result code 1 with data means the user chose a time and appraiser; any other
                // result leaves this screen as it is.
                if (resultCode == 1 && data != null) {
                    String appointmentRange = data.getStringExtra("SELECTED_TIME_EXTRA");
                    Appraiser selectedAppraiser = (Appraiser) data.getSerializableExtra("SELECTED_APPRAISER_EXTRA");

                    Intent intent = new Intent(this, ScheduleAppointmentActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putString("PRESELECTED_APPT_WINDOW", appointmentRange);
                    bundle.putSerializable("INTENT_SELECTED_APPRAISER", selectedAppraiser);
                    bundle.putSerializable("INTENT_APPRAISER_TYPE", AppraiserTypeEnum.STAP);
                    // The staff type is fixed here, matching the search that produced the
                    // selection.
                    bundle.putSerializable("PREVIOUSLY_SUBMITTED_MOBILE_APPOINTMENT", previouslySubmittedFields);

                    intent.putExtras(bundle);

                    startActivityForResult(intent, RESULT_SCHEDULE_APPT);
                }

                break;
            }
            case RESULT_SCHEDULE_APPT: {
                // Any result other than 1001 from scheduling keeps this screen open so the user
                // can search again.
                if (resultCode == 1001) {
                    if (data != null) {
                        data.putExtra("RESULT_STAFF_ADDR_INPUT", lastSearchedAddressInput);
                    }

                    // Passes 1001 up with the address added to the extras; if data was null, 1001
                    // is still returned, without extras.
                    setResult(1001, data);
                    finish();
                }

                break;
            }
        }
    }

    /**
     * Posted to the UI thread because the search callbacks that call it are not assumed to run
     * there. Hiding the button while loading keeps it from being pressed again during a search.
     */
    private void toggleProgressBar(final boolean show) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    loadingProgressBar.setVisibility(View.VISIBLE);
                    submitButton.setVisibility(View.GONE);
                } else {
                    loadingProgressBar.setVisibility(View.GONE);
                    submitButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Returns the inner adapter; the spinner gets a wrapper that shows the hint through the
     * nothing-selected row layout until a state is chosen.
     */
    private ArrayAdapter<String> populate(Spinner spinner, String[] values, String hint) {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_selected_item, values);
        arrayAdapter.setDropDownViewResource(R.layout.spinner_row_item);

        spinner.setAdapter(
                new NothingSelectedSpinnerAdapter(arrayAdapter,
                        R.layout.contact_spinner_row_nothing_selected, this, hint));

        return arrayAdapter;
    }

    /**
     * Single-choice highlight over timeSlots: each listener holds its slot's index and shares
     * lastSelected with the others.
     */
    private class TimeSlotOnClickListener implements View.OnClickListener {
        private int index;

        public TimeSlotOnClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // Clears the previous slot's check mark and restores its colour first. For example,
            // picking slot 2 and then slot 0 unchecks slot 2 before slot 0 is marked.
            if (lastSelected > -1) {
                timeSlots[lastSelected].findViewById(R.id.time_slot_checked).setVisibility(View.INVISIBLE);
                ((TextView) (timeSlots[lastSelected].findViewById(R.id.time_slot_time))).setTextColor(getResources().getColor(R.color.bluejay));
            }
            // Updated before the new slot is styled, so the text colour below is applied to the
            // newly chosen slot.
            lastSelected = index;
            timeSlots[index].findViewById(R.id.time_slot_checked).setVisibility(View.VISIBLE);

            ((TextView) (timeSlots[lastSelected].findViewById(R.id.time_slot_time))).setTextColor(getResources().getColor(R.color.body_text_color));
        }
    }
}
