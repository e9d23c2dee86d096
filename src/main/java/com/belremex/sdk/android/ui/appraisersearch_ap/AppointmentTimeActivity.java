/*
 * Lets the user pick an appointment time slot and hands it back to the caller as an activity
 * result. The slots come from one of two sources: appraisers handed over through StaffResultsCache
 * in search-result mode, or a schedule request for the appraiser code in the intent. Picking
 * another date range or switching between Estimate and Repair sends a new request. Each response
 * becomes a list of ShopDaySchedule objects, which createShopDayScheduleViews renders as date
 * headers and slot rows while filling the flat timeSlots array. The click listeners,
 * getSelectedDay and finishWithSelectedTime all index that array by the same running position.
 * Network callbacks post their view work through runOnUiThread, and shopDayScheduleList must be
 * assigned before rendering because the array is sized from that field.
 */
package com.belremex.sdk.android.ui.appraisersearch_ap;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.belremex.sdk.android.common.Utility;
import com.belremex.sdk.android.common.config.OnHandlerCompletion;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.common.ext.FormFillWatcher;
import com.belremex.sdk.android.common.fragment.ToggleButtonsFragment;
import com.belremex.sdk.android.common.helper.MessageHelper;
import com.belremex.sdk.android.common.logging.SDKLogger;
import com.belremex.sdk.android.common.logging.SDKLoggerFactory;
import com.belremex.sdk.android.domain.advancepackage.AppraiserTypeEnum;
import com.belremex.sdk.android.domain.advancepackage.MobileScheduleInput;
import com.belremex.sdk.android.domain.advancepackage.MobileScheuleOutput;
import com.belremex.sdk.android.domain.advancepackage.MobileSmartSearchInput;
import com.belremex.sdk.android.domain.advancepackage.MobileSmartSearchOutput;
import com.belremex.sdk.android.domain.advancepackage.appraisersearch.Appraiser;
import com.belremex.sdk.android.domain.advancepackage.appraisersearch.AppraiserGroup;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.ui.appraisersearch_ap.domain.DateRange;
import com.belremex.sdk.android.ui.appraisersearch_ap.domain.ShopDaySchedule;
import com.belremex.sdk.android.ui.appraisersearch_ap.domain.SlotAndAppraiser;
import com.belremex.sdk.android.ui.appraisersearch_ap.util.AppointmentSlotConverter;
import com.jakewharton.threetenabp.AndroidThreeTen;

import java.util.List;

import org.threeten.bp.LocalDateTime;

public class AppointmentTimeActivity extends AppCompatActivity implements ToggleButtonsFragment.ToggleSelectListener {

    /**
     * Intent extra keys shared with callers. The SELECTED_* keys and SELECTED_APPOINTMENT_TYPE
     * carry the result back, and the INTENT_* keys and HAS_REPAIR_APPOINTMENT_SCHEDULING are read
     * in onCreate. SELECTEND_END_ISO_STR holds the string "SELECTED_END_ISO_STR", which is the key
     * receivers actually see.
     */
    public static final String SELECTED_TIME_EXTRA = "SELECTED_TIME_EXTRA",
        SELECTED_APPRAISER_EXTRA = "SELECTED_APPRAISER_EXTRA",
        SELECTED_START_ISO_STR = "SELECTED_START_ISO_STR",
        SELECTEND_END_ISO_STR = "SELECTED_END_ISO_STR",
        INTENT_SEARCH_RESULT = "INTENT_SEARCH_RESULT",
        INTENT_APPR_CODE = "INTENT_APPR_CODE",
        INTENT_APPR_TYPE = "INTENT_APPR_TYPE",
        INTENT_STAFF_SEARCH_CRITERIA = "INTENT_STAFF_SEARCH_CRITERIA",
        INTENT_PRESELECTED_DATE_RANGE_INDEX = "INTENT_PRESELECTED_DATE_RANGE_INDEX",
        SELECTED_APPOINTMENT_TYPE = "SELECTED_APPOINTMENT_TYPE",
        HAS_REPAIR_APPOINTMENT_SCHEDULING = "HAS_REPAIR_APPOINTMENT_SCHEDULING";


    /**
     * Result code passed to setResult when a slot is chosen. Its value 1 equals
     * Activity.RESULT_FIRST_USER, so it differs from RESULT_OK (-1) and RESULT_CANCELED (0).
     */
    public final static int RESULT_SELECTED = 1;

    private static final String LOG_TAG = "ApptTimeActivity";
    private static SDKLogger log = SDKLoggerFactory.getLogger();

    /**
     * True when slots come from cached search results rather than a schedule request;
     * staffSearchCriteria is read from the intent only in that mode.
     */
    private boolean displaySearchResults;
    private String appraiserCode;
    private AppraiserTypeEnum appraiserTypeEnum;
    /**
     * Flat index into timeSlots of the highlighted row, or -1 when no row is highlighted. It is
     * reset to -1 on every rebuild, and finishWithSelectedTime does nothing while it is -1.
     */
    private int lastSelected = -1;
    /**
     * Passed to the converter whenever a schedule response is turned into day schedules.
     */
    private Appraiser preselectedAppraiser;
    private MobileSmartSearchInput staffSearchCriteria;
    private ProgressBar loadingProgressBar;
    private List<Appraiser> appraisers;
    /**
     * Decides only which range label is shown when the screen opens; every fetch started by
     * onCreate or onItemSelected uses range 0.
     */
    private int preselectedDateRangeIndex;
    private List<DateRange> dateRanges;
    /**
     * Day schedules being shown. initializeTimeSlots sizes timeSlots from this field and
     * getSelectedDay walks it, so it has to match the rendered rows.
     */
    private List<ShopDaySchedule> shopDayScheduleList;
    /**
     * One entry per rendered slot row, in display order across all days, so each slot's index is
     * its running count from the first slot of the first day.
     */
    private AppraiserAndView[] timeSlots;
    /**
     * Sent as the request's appointment type and returned in the result. It is "Estimate" by
     * default and "Repair" once any toggle position other than 0 is picked.
     */
    private String appointmentType;
    private ToggleButtonsFragment preferredAppointmentToggle;
    private Fragment toggleFragment;
    private FragmentTransaction fragmentTransaction;
    private static final String TAG = LOG_TAG;
    private FormFillWatcher formFillWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_time);
        Utility.setStatusBarColor(this);


        //ThreeTen library initialization
        AndroidThreeTen.init(this);

        Toolbar toolbar = findViewById(R.id.activity_appointment_time_toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView title = toolbar.findViewById(R.id.toolbar_title);
        title.setText(R.string.toolbar_title_appointment_time);

        setupToolBarActions();

        // Both fields hold the same fragment lookup. toggleFragment serves only as the null check
        // before hiding, while preferredAppointmentToggle is selected and hidden.
        toggleFragment = getSupportFragmentManager().findFragmentById(R.id.preferredAppointmentToggle);
        preferredAppointmentToggle = (ToggleButtonsFragment) getSupportFragmentManager().findFragmentById(R.id.preferredAppointmentToggle);

        // Builds the selectable date ranges. Index 0 is the range fetched at start and after every
        // toggle change.
        this.dateRanges = AppointmentSlotConverter.getInstance(this).getDateRanges(4);
        loadingProgressBar = findViewById(R.id.action_progressBar);
        displaySearchResults = getIntent().getBooleanExtra(INTENT_SEARCH_RESULT, false);
        this.appraiserCode = getIntent().getStringExtra(INTENT_APPR_CODE);

        this.preselectedAppraiser = (Appraiser) getIntent().getSerializableExtra("INTENT_SELECTED_APPRAISER");
        this.appraiserTypeEnum = (AppraiserTypeEnum) getIntent().getSerializableExtra(INTENT_APPR_TYPE);
        this.preselectedDateRangeIndex = getIntent().getIntExtra(INTENT_PRESELECTED_DATE_RANGE_INDEX, 0);

        // select estimate row by default
        preferredAppointmentToggle.setSelected(0);
        // Matches toggle position 0, selected just above, so the first request asks for estimate
        // slots.
        appointmentType = "Estimate";
        boolean hasRepairPermission = getIntent().getBooleanExtra(HAS_REPAIR_APPOINTMENT_SCHEDULING, false);

        // hide the appointment type toggle when repair scheduling is not permitted
        if(toggleFragment != null  && !hasRepairPermission) {
            // Without repair permission the toggle is hidden, so appointmentType stays "Estimate"
            // for every request.
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.hide(preferredAppointmentToggle);
            fragmentTransaction.commit();
        }

        // In search-result mode the slots come from appraisers left in StaffResultsCache rather
        // than from a network call.
        if (displaySearchResults) {
            this.appraisers = StaffResultsCache.getAppraisers();
            // Clears the cache after reading, so a later launch that brings no fresh results finds
            // nothing there.
            StaffResultsCache.setAppraisers(null);
            this.staffSearchCriteria = (MobileSmartSearchInput) getIntent().getSerializableExtra(INTENT_STAFF_SEARCH_CRITERIA);
            // Assigned before rendering because initializeTimeSlots sizes timeSlots from this
            // field. The rendered list comes from a second conversion of the same appraisers, so
            // both conversions must yield the same slot counts.
            this.shopDayScheduleList = AppointmentSlotConverter.convertToTimeSlotsList(appraisers);
            createShopDayScheduleViews(AppointmentSlotConverter.convertToTimeSlotsList(appraisers));
        } else {
            // Otherwise the schedule for the first date range is fetched, and the views appear
            // once the callback returns.
            retrieveSchedule(dateRanges.get(0).getFromDate(), dateRanges.get(0).getToDate());
        }

        findViewById(R.id.select_date_range_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseDateRange();
            }
        });

        TextView dateRangeTV = findViewById(R.id.displayed_appointment_range);
        // Shows the preselected range; the index must lie inside dateRanges or get() throws.
        dateRangeTV.setText(dateRanges.get(preselectedDateRangeIndex).getDateRangeStr());

        final EditText phoneEditText = findViewById(R.id.phone_edit_text);
        if (phoneEditText != null) {

            // The PhoneNumberFormattingTextWatcher constructor that takes a country code exists
            // only from API 21. Older devices use the formatter for the default locale.
            if (Build.VERSION.SDK_INT >= 21) {
                phoneEditText.addTextChangedListener(new PhoneNumberFormattingTextWatcher("US"));
            } else {
                phoneEditText.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
            }
        }
    }

    /**
     * Toggle callback. Position 0 selects Estimate and any other position selects Repair. Both the
     * range label and the fetch then go back to the first date range, which drops any range picked
     * earlier. This path always calls retrieveSchedule, even when the appraiser type is STAP.
     */
    @Override
    public void onItemSelected(int position) {

        // send appointment type estimate if position = 0 else repair
        if (position == 0) {
            appointmentType = "Estimate";
        } else {
            appointmentType = "Repair";
        }
        // retrieve the schedule for the selected appointment type over the first date range, and
        // show that range.
        ((TextView) findViewById(R.id.displayed_appointment_range)).setText(dateRanges.get(0).getDateRangeStr());
        retrieveSchedule(dateRanges.get(0).getFromDate(), dateRanges.get(0).getToDate());
    }

    /**
     * Shows a dialog with a NumberPicker over the date-range labels. Done updates the on-screen
     * label and fetches again, while Cancel only dismisses.
     */
    private void chooseDateRange() {
        final Dialog dateRangeDialog = new Dialog(this);
        dateRangeDialog.setTitle(R.string.date_range_number_picker_title);
        dateRangeDialog.setContentView(R.layout.dialog_date_range);

        final TextView doneButton = dateRangeDialog.findViewById(R.id.date_range_done_button);
        TextView cancelButton = dateRangeDialog.findViewById(R.id.date_range_cancel_button);

        final NumberPicker numberPicker = dateRangeDialog.findViewById(R.id.numberPicker1);
        numberPicker.setMinValue(0);
        // Picker values 0 to size-1 match dateRanges positions because getDateRangeStrArray lists
        // the labels in the same order, so getValue() serves directly as the list index.
        numberPicker.setMaxValue(this.dateRanges.size() - 1);
        numberPicker.setDisplayedValues(getDateRangeStrArray());
        numberPicker.setWrapSelectorWheel(false);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView dateRangeTV = AppointmentTimeActivity.this.findViewById(R.id.displayed_appointment_range);
                dateRangeTV.setText(numberPicker.getDisplayedValues()[numberPicker.getValue()]);

                // STAP appraisers are fetched again through the smart search, which takes only the
                // range start. Every other type requests the schedule for the full from/to range.
                if(appraiserTypeEnum == AppraiserTypeEnum.STAP) {
                    retrieveScheduleForStaff(AppointmentTimeActivity.this.dateRanges.get(numberPicker.getValue()).getFromDate());
                }else {
                    retrieveSchedule(AppointmentTimeActivity.this.dateRanges.get(numberPicker.getValue()).getFromDate(),
                        AppointmentTimeActivity.this.dateRanges.get(numberPicker.getValue()).getToDate());
                }
                dateRangeDialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dateRangeDialog.dismiss();
            }
        });

        dateRangeDialog.show();

        // Docks the shown dialog at the bottom, full width and 40% of the screen height. For
        // example, a 2000-pixel-high screen gives an 800-pixel dialog, and the int cast drops any
        // fraction.
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(dateRangeDialog.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        double screenHeight = getScreenHeight();
        wmlp.height = (int) (screenHeight * .4);
        wmlp.gravity = Gravity.BOTTOM;
        wmlp.horizontalMargin = 0;
        wmlp.verticalMargin = 0;
        dateRangeDialog.getWindow().setAttributes(wmlp);
    }

    /**
     * Returns the labels in dateRanges order, or null when the list is missing or empty.
     */
    private String[] getDateRangeStrArray() {
        if (this.dateRanges == null || this.dateRanges.size() < 1) {
            return null;
        }

        String[] dateStrArray = new String[this.dateRanges.size()];
        int counter = 0;
        for (DateRange dateRange : this.dateRanges) {
            dateStrArray[counter] = dateRange.getDateRangeStr();
            counter++;
        }

        return dateStrArray;
    }


    /**
     * Height in pixels of the default display, taken from its DisplayMetrics.
     */
    private int getScreenHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * Rebuilds the slot list: for each day it adds a date header followed by one row per slot.
     * timeSlotPosition keeps counting across days. With 3 slots on day one and 2 on day two, the
     * rows get indexes 0 to 2 and 3 to 4, and each row's listener and timeSlots entry share that
     * index.
     */
    private void createShopDayScheduleViews(List<ShopDaySchedule> mobileSchedule) {

        // Sizes the array from the shopDayScheduleList field, not from the argument. The field
        // must already hold the same days, or the array length will not match the rows written
        // below.
        initializeTimeSlots();
        // The old index would point into the replaced array, so the selection is dropped.
        lastSelected = -1;

        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService
            (Context.LAYOUT_INFLATER_SERVICE);
        // the container view will hold our views of date/time slots
        ViewGroup container = findViewById(R.id.day_schedules_container);
        // Removes the previous headers and rows so that a new fetch replaces the list instead of
        // appending to it.
        container.removeAllViews();

        int timeSlotPosition = 0;
        for (int daySchedulePosition = 0; daySchedulePosition < mobileSchedule.size(); daySchedulePosition++){


            // create custom date header day schedule with date header and time slots (appraisername)
            ShopDaySchedule shopDaySchedule = mobileSchedule.get(daySchedulePosition);

            // The date header to be displayed
            TextView dateHeaderText = (TextView) inflater.inflate
                (R.layout.view_appt_date_header, container, false);
            dateHeaderText.setText(shopDaySchedule.getDateStr());
            container.addView(dateHeaderText);

            for (int index = 0; index < shopDaySchedule.getTimeSlots().size(); index++) {

                // for the time slots. By default all views will appear unselected.
                View view = inflater.inflate(R.layout.view_appt_date_time_slot, container, false);

                TextView timeslotText = view.findViewById(R.id.time_slot_time);

                timeslotText.setText(shopDaySchedule.getTimeSlots().get(index).getTimeSlot());
                TimeSlotOnClickListener listener = new TimeSlotOnClickListener(timeSlotPosition);

                view.setOnClickListener(listener);
                container.addView(view);
                // Keeps the row together with its appraiser and start and end strings, so
                // finishWithSelectedTime can return them for this index.
                timeSlots[timeSlotPosition] = new AppraiserAndView(shopDaySchedule.getTimeSlots().get(index).getAppraiser(),
                    view, shopDaySchedule.getTimeSlots().get(index).getStartTime(),
                    shopDaySchedule.getTimeSlots().get(index).getEndTime());
                timeSlotPosition++;
            }

        }

        // Keeps the field in step with the displayed rows for getSelectedDay.
        this.shopDayScheduleList = mobileSchedule;

    }

    /**
     * Counts the slots across all days in shopDayScheduleList; an empty list gives a zero-length
     * array.
     */
    private void initializeTimeSlots() {
        int timeSlotsAmount = 0;
        for (ShopDaySchedule shopDaySchedule : shopDayScheduleList)
            timeSlotsAmount += shopDaySchedule.getTimeSlots().size() ;

        timeSlots = new AppraiserAndView[timeSlotsAmount];
    }

    /**
     * Cancel, when the layout has it, finishes without setting a result; Done returns the selected
     * slot.
     */
    private void setupToolBarActions() {

        TextView cancelButton = findViewById(R.id.cancel_text);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }


        TextView doneButton = findViewById(R.id.done_text);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithSelectedTime();
            }
        });
    }

    /**
     * Acts only when a row is selected; otherwise Done is ignored and the screen stays open. The
     * text returned is the day label, a comma and a space, then the row's time.
     */
    private void finishWithSelectedTime() {
        if (lastSelected > -1) {
            // Reads the time back from the row's TextView, which holds the text set during
            // rendering.
            String time = (String) ((TextView)timeSlots[lastSelected].view.findViewById(R.id.time_slot_time)).getText();
            String date = getSelectedDay();
            String dateAndTimeText = date + ", " + time;
            Intent intent = new Intent();
            intent.putExtra(SELECTED_TIME_EXTRA, dateAndTimeText);
            intent.putExtra(SELECTED_APPRAISER_EXTRA, timeSlots[lastSelected].appraiser);
            intent.putExtra(SELECTED_START_ISO_STR,timeSlots[lastSelected].startTime);
            intent.putExtra(SELECTEND_END_ISO_STR, timeSlots[lastSelected].endTime);
            intent.putExtra(SELECTED_APPOINTMENT_TYPE, appointmentType);
            setResult(RESULT_SELECTED, intent);
            finish();
        }
    }

    /**
     * Maps the flat lastSelected index back to its day by walking days and slots in the order they
     * were rendered. With days of 3 and 2 slots, index 3 falls on the second day. Returns an empty
     * string if the index lies past the last slot.
     */
    private String getSelectedDay() {
        int position = 0;
        for (int index = 0; index < shopDayScheduleList.size(); index++) {
            for (int secondIndex = 0; secondIndex < shopDayScheduleList.get(index).getTimeSlots().size(); secondIndex++) {
                if (lastSelected == position) {
                    return shopDayScheduleList.get(index).getDateStr();
                }
                position++;
            }
        }
        return "";
    }

    /**
     * Requests slots for appraiserCode, the appraiser type and the current appointmentType between
     * the two dates, sending each date's toString() form.
     */
    private void retrieveSchedule(LocalDateTime fromDate, LocalDateTime toDate) {
        try {
            MobileScheduleInput mobileScheduleInput = new MobileScheduleInput();
            mobileScheduleInput.setCode(appraiserCode);
            mobileScheduleInput.setFromDate(fromDate.toString());
            mobileScheduleInput.setToDate(toDate.toString());
            mobileScheduleInput.setType(this.appraiserTypeEnum);
            mobileScheduleInput.setAppointmentType(appointmentType);
            // Shown before the call; the success path, the failure path and the catch block each
            // hide it again.
            toggleProgressBar(true);
            SDKConfigurator.getSmartAppraiserSearchHandler().getSchedule(mobileScheduleInput, new OnHandlerCompletion<MobileScheuleOutput, RESTErrorResponse>() {
                @Override
                public void onSuccess(MobileScheuleOutput mobileScheuleOutput) {
                    log.d(LOG_TAG, "onSuccess() called with: mobileScheuleOutput = [" + mobileScheuleOutput + "]");
                    toggleProgressBar(false);
                    // A null or empty day list only hides the progress bar and leaves the
                    // previously shown slots on screen.
                    if (mobileScheuleOutput.getDays() != null && mobileScheuleOutput.getDays().size() > 0) {

                        // Assigned on the callback thread before rendering is posted, because
                        // createShopDayScheduleViews sizes its array from this field.
                        shopDayScheduleList = AppointmentSlotConverter.convertScheduleApptToDaySchedules(
                            mobileScheuleOutput.getDays(), preselectedAppraiser);
                        // View work is posted to the UI thread because the callback is not assumed
                        // to run there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                createShopDayScheduleViews(shopDayScheduleList);
                            }
                        });
                    }
                }

                @Override
                public void onFailure(RESTErrorResponse restErrorResponse) {
                    toggleProgressBar(false);
                    final String errMessage;
                    // convert restErrorResponse to human-readable string
                    if (null != restErrorResponse && restErrorResponse.firstErrorIsNotNull()) {
                        // Shows the first error's detail when there is one, and otherwise the
                        // generic unable-to-complete string.
                        errMessage = restErrorResponse.getFirstError().getDetail();
                    } else {
                        errMessage = getResources().getString(R.string.unable_to_complete_request);
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessageHelper.showPopupError(AppointmentTimeActivity.this, errMessage);
                        }
                    });
                }
            });
        } catch (Exception e) {
            // An exception while building or sending the request, such as a null date, only hides
            // the progress bar and is logged; the user sees no message.
            toggleProgressBar(false);
            log.e(LOG_TAG, "retrieveSchedule: ", e);
        }
    }

    /**
     * Runs the staff smart search again with a new start date by changing staffSearchCriteria,
     * which is read from the intent only in search-result mode.
     */
    private void retrieveScheduleForStaff(LocalDateTime fromDate) {
        staffSearchCriteria.setSearchStartDate(fromDate.toString());
        OnHandlerCompletion<MobileSmartSearchOutput, RESTErrorResponse> searchResponseHandler =
            new OnHandlerCompletion<MobileSmartSearchOutput, RESTErrorResponse>() {
                @Override
                public void onSuccess(MobileSmartSearchOutput smartSearchOutput) {

                    // Turn progress off
                    toggleProgressBar(false);

                    // Accepts the response only if the first appraiser group exists and has
                    // appraisers, at least one of whom has a slot. Every other group is ignored.
                    if (smartSearchOutput != null && smartSearchOutput.getAllAppraisers() != null &&
                        smartSearchOutput.getAllAppraisers().size() > 0 &&
                        smartSearchOutput.getAllAppraisers().get(0).getAppraiser() != null &&
                        AppointmentSlotConverter.atLeastOneTimeSlot(smartSearchOutput.getAllAppraisers().get(0).getAppraiser())) {
                        // Display results

                        AppointmentTimeActivity.this.appraisers = smartSearchOutput.getAllAppraisers().get(0).getAppraiser();
                        // Set before rendering is posted, for the same array-sizing reason as in
                        // retrieveSchedule.
                        AppointmentTimeActivity.this.shopDayScheduleList = AppointmentSlotConverter.convertToTimeSlotsList(appraisers);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                createShopDayScheduleViews(AppointmentSlotConverter.convertToTimeSlotsList(AppointmentTimeActivity.this.appraisers));
                            }
                        });
                    } else {
                        // No results
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // When nothing usable comes back, the previous slots stay and a
                                // fixed English message is shown.
                                MessageHelper.showPopupError(AppointmentTimeActivity.this, "No results found.");
                            }
                        });
                    }
                }

                @Override
                public void onFailure(RESTErrorResponse restErrorResponse) {
                    // Unlike retrieveSchedule, this failure path also logs the error response.
                    log.e(LOG_TAG, "onFailure() called with: restErrorResponse = [" + restErrorResponse + "]");
                    toggleProgressBar(false);
                    final String errMessage;
                    // convert restErrorResponse to human-readable string
                    if (null != restErrorResponse && restErrorResponse.firstErrorIsNotNull()) {
                        errMessage = restErrorResponse.getFirstError().getDetail();
                    } else {
                        errMessage = getResources().getString(R.string.unable_to_complete_request);
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessageHelper.showPopupError(AppointmentTimeActivity.this, errMessage);
                        }
                    });
                }
            };

        // Shown before the call; onSuccess, onFailure and the catch block below each hide it.
        toggleProgressBar(true);
        try {
            SDKConfigurator.getSmartAppraiserSearchHandler().smartSearch(staffSearchCriteria, searchResponseHandler);
        } catch (Exception e) {
            toggleProgressBar(false);
            log.e(LOG_TAG, "retrieveScheduleForStaff: ", e);
        }
    }

    /**
     * Safe to call from any thread, because the change in visibility is posted to the UI thread.
     */
    private void toggleProgressBar(final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    loadingProgressBar.setVisibility(View.VISIBLE);
                } else {
                    loadingProgressBar.setVisibility(View.GONE);
                }
            }
        });
    }

// INTERNAL CLASSES

    private class TimeSlotOnClickListener implements View.OnClickListener {
        /**
         * Flat timeSlots index of the row this listener is attached to.
         */
        private int index;

        public TimeSlotOnClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View view) {
            // Resets the previous row (check mark hidden, text in bluejay) before marking the new
            // one, so only one row looks selected. Clicking the row that is already selected
            // simply marks it again.
            if (lastSelected > -1) {
                timeSlots[lastSelected].view.findViewById(R.id.time_slot_checked).setVisibility(View.INVISIBLE);
                TextView textSelected = ((TextView)timeSlots[lastSelected].view.findViewById(R.id.time_slot_time));
                textSelected.setTextColor(getResources().getColor(R.color.bluejay));
            }
            lastSelected = index;
            timeSlots[index].view.findViewById(R.id.time_slot_checked).setVisibility(View.VISIBLE);
            TextView textSelected = ((TextView)timeSlots[lastSelected].view.findViewById(R.id.time_slot_time));
            textSelected.setTextColor(getResources().getColor(R.color.body_text_color));
        }
    }

    // Internal class that ties together the view with the time slot and the appraiser
    private class AppraiserAndView {
        /**
         * Row view plus the data returned for it: the appraiser and the slot's start and end
         * strings as the converter produced them.
         */
        View view;
        Appraiser appraiser;
        String startTime;
        String endTime;


        AppraiserAndView(Appraiser appraiser, View view, String startTime, String endTime) {
            this.appraiser = appraiser;
            this.view = view;
            this.startTime = startTime;
            this.endTime = endTime;
        }
    }



}
