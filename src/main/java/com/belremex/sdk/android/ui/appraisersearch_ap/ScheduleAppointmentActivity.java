/*
 * Collects contact and vehicle details for an appointment with a chosen appraiser, confirms the
 * time window in a dialog, then books it through the SDK's appraiser search handler. onCreate
 * reads the appraiser, appraiser type, an optional preset window and an optional earlier
 * submission from the launching Intent. It fills the fields from the earlier submission, then from
 * the configured vehicle and contact info, and registers the inputs with a FormFillWatcher built
 * around the book button. Without a preset window, the time row opens AppointmentTimeActivity, and
 * onActivityResult stores the chosen ISO start, end and type. Booking builds a MobileAppointment,
 * asks for confirmation and calls the handler; on success it returns the appraiser and appointment
 * to the caller with result code 1001 and finishes.
 */
package com.belremex.sdk.android.ui.appraisersearch_ap;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.belremex.sdk.android.common.Utility;
import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.common.adjuster.ContactInfoResponse;
import com.belremex.sdk.android.common.config.OnHandlerCompletion;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.common.ext.EmailValidator;
import com.belremex.sdk.android.common.ext.FormFillWatcher;
import com.belremex.sdk.android.common.ext.NotEmptyValidator;
import com.belremex.sdk.android.common.ext.NumCharValidator;
import com.belremex.sdk.android.common.fragment.ToggleButtonsFragment;
import com.belremex.sdk.android.common.helper.MessageHelper;
import com.belremex.sdk.android.domain.advancepackage.AppraiserTypeEnum;
import com.belremex.sdk.android.domain.advancepackage.MobileAppointment;
import com.belremex.sdk.android.domain.advancepackage.MobileResponse;
import com.belremex.sdk.android.domain.advancepackage.appraisersearch.Appraiser;
import com.belremex.sdk.android.dto.SelectedVehicleInfo;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.ui.appraisersearch_ap.util.AppointmentSlotConverter;

import java.util.Locale;

public class ScheduleAppointmentActivity extends LogSupportActivity {
    public static final String INTENT_SELECTED_APPRAISER = "INTENT_SELECTED_APPRAISER";
    public static final String INTENT_APPRAISER_TYPE = "INTENT_APPRAISER_TYPE";
    public static final String INTENT_PRESELECTED_APPT_WINDOW = "PRESELECTED_APPT_WINDOW";
    public static final String INTENT_PREVIOUSLY_SUBMITTED_MOBILE_APPOINTMENT = "PREVIOUSLY_SUBMITTED_MOBILE_APPOINTMENT";
    private static final String TAG = "ScheduleApptAct";
    /**
     * Serves as both the request code and the result code that onActivityResult expects back, so
     * the picker must answer with 1 for its choice to be read.
     */
    private static final int SELECT_APPOINTMENT_TIME = 1;

    private ProgressBar loadingSpinner;

    private EditText phoneNumberEditText;
    private EditText emailEditText;
    private EditText firstNameEditText;
    private EditText lastNameEditText;
    private EditText vehicleYearEditText;
    private EditText vehicleMakeEditText;
    private EditText vehicleModelEditText;
    private Button bookApptButton;
    private CheckBox contactConsentCheckbox;
    private ToggleButtonsFragment emailTextToggleFrag;
    private FormFillWatcher formFillWatcher;

    //Watcher object to remove selected time
    private Object dateSelectedWatcher = new Object();

    /**
     * The selected start and end stay null until the picker returns. They are sent only when no
     * window was preset.
     */
    private String selectedStartIso;
    private String selectendEndIso;
    /**
     * This is set only from the picker result, so when a window is preset it is still null when
     * the appointment is built.
     */
    private String appointmentType;

    private Appraiser preselectedAppraiser;
    private AppraiserTypeEnum passedAppraiserType;

    private String preselectedApptWindow;
    private MobileAppointment previouslySubmittedMobileAppointment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_appointment);

        // Set the status bar color.
        Utility.setStatusBarColor(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.schedule_appointment_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.schedule_appointment_toolbar_title);

        // pre-populate fields if they were previously submitted
        previouslySubmittedMobileAppointment = (MobileAppointment) getIntent().getSerializableExtra(INTENT_PREVIOUSLY_SUBMITTED_MOBILE_APPOINTMENT);

        emailTextToggleFrag = (ToggleButtonsFragment) getSupportFragmentManager().findFragmentById(R.id.emailTextToggleFrag);
        contactConsentCheckbox = (CheckBox) findViewById(R.id.contact_consent_checkBox);
        firstNameEditText = (EditText) findViewById(R.id.first_name_edit_text);
        lastNameEditText = (EditText) findViewById(R.id.last_name_edit_text);
        phoneNumberEditText = (EditText) findViewById(R.id.phone_edit_text);
        emailEditText = (EditText) findViewById(R.id.email_edit_text);
        vehicleYearEditText = (EditText) findViewById(R.id.vehicle_year_edit_text);
        vehicleMakeEditText = (EditText) findViewById(R.id.vehicle_make_edit_text);
        vehicleModelEditText = (EditText) findViewById(R.id.vehicle_model_edit_text);
        // Runs only after every field is looked up, because it writes into them. Vehicle info and
        // prePopulateDetail below can still overwrite what it sets.
        if (previouslySubmittedMobileAppointment != null) {
            prepopulatePreviouslySubmittedData();
        }
        // When a vehicle is configured, its year, make and model replace any earlier values, and
        // the fields are disabled. They are recoloured to body text so they don't look greyed out.
        SelectedVehicleInfo selectedVehicleInfo = SDKConfigurator.getSelectedVehicleInfo();
        if (selectedVehicleInfo != null) {
            vehicleYearEditText.setEnabled(false);
            vehicleMakeEditText.setEnabled(false);
            vehicleModelEditText.setEnabled(false);
            vehicleYearEditText.setTextColor(ContextCompat.getColor(this, R.color.body_text_color));
            vehicleMakeEditText.setTextColor(ContextCompat.getColor(this, R.color.body_text_color));
            vehicleModelEditText.setTextColor(ContextCompat.getColor(this, R.color.body_text_color));
            vehicleYearEditText.setText(selectedVehicleInfo.getYear());
            vehicleMakeEditText.setText(selectedVehicleInfo.getMakeDesc());
            vehicleModelEditText.setText(selectedVehicleInfo.getModel());
        }
        bookApptButton = (Button) findViewById(R.id.book_appt_button);
        bookApptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBookApptService();
            }
        });
        // The watcher is built around the book button, and the register and add calls below give
        // it the inputs it checks.
        formFillWatcher = new FormFillWatcher(bookApptButton);
        loadingSpinner = (ProgressBar) findViewById(R.id.action_progressBar);
        // The formatter constructor that takes a country code exists only from Lollipop on. Older
        // devices use the default constructor, which formats for the device locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            EditText phoneEditText = (EditText) findViewById(R.id.phone_edit_text);
            phoneEditText.addTextChangedListener(new CustomPhoneTextListener(Locale.US.getCountry()));
        } else {
            EditText phoneEditText = (EditText) findViewById(R.id.phone_edit_text);
            phoneEditText.addTextChangedListener(new CustomPhoneTextListener());
        }

        preselectedAppraiser = (Appraiser) getIntent().getSerializableExtra(INTENT_SELECTED_APPRAISER);
        passedAppraiserType = (AppraiserTypeEnum) getIntent().getSerializableExtra(INTENT_APPRAISER_TYPE);

        preselectedApptWindow = getIntent().getStringExtra(INTENT_PRESELECTED_APPT_WINDOW);

        // With a preset window the time row is greyed, disabled and has no chevron or click
        // listener. The placeholder watcher is never added, so a missing picker result cannot
        // block booking.
        if(preselectedApptWindow != null && !"".equals(preselectedApptWindow)) {
            findViewById(R.id.selected_appointment_time).setBackgroundColor(getResources().getColor(R.color.lightGrey));
            findViewById(R.id.selected_date_time_viewgroup).setBackgroundColor(getResources().getColor(R.color.lightGrey));
            findViewById(R.id.selected_date_time_chevron).setVisibility(View.INVISIBLE);
            findViewById(R.id.selected_appointment_time).setEnabled(false);
            TextView appointmentTimeTextView = (TextView) findViewById(R.id.selected_appointment_time);
            appointmentTimeTextView.setText(preselectedApptWindow);
        } else {
            findViewById(R.id.selected_date_time_viewgroup).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent schedulingIntent = new Intent(ScheduleAppointmentActivity.this, AppointmentTimeActivity.class);
                            // preselectedAppraiser is dereferenced when the row is tapped, so this
                            // path needs INTENT_SELECTED_APPRAISER to have been supplied.
                            schedulingIntent.putExtra("INTENT_APPR_CODE", preselectedAppraiser.getCode());
                            schedulingIntent.putExtra("INTENT_APPR_TYPE", passedAppraiserType);
                            schedulingIntent.putExtra("HAS_REPAIR_APPOINTMENT_SCHEDULING", preselectedAppraiser.getHasRepairAppointmentScheduling());
                            startActivityForResult(schedulingIntent, SELECT_APPOINTMENT_TIME);
                        }
                    }
            );

            //Add date watcher for validation
            formFillWatcher.add(dateSelectedWatcher);
            // Re-runs validation right after the placeholder is added, so it counts as unfilled
            // from the start. onActivityResult removes it once a time comes back.
            formFillWatcher.validate();
        }

        //Add watchers for rest of the form fields
        formFillWatcher.register(firstNameEditText, new NotEmptyValidator());
        formFillWatcher.register(lastNameEditText, new NotEmptyValidator());
        formFillWatcher.register(phoneNumberEditText, new NotEmptyValidator());
        // 14 characters is the formatted US length "(XXX) XXX-XXXX" that the phone formatter
        // writes, also for the number prePopulateDetail sets. It matches the cap in
        // CustomPhoneTextListener.
        formFillWatcher.register(phoneNumberEditText, new NumCharValidator(14));
        formFillWatcher.register(emailEditText, new EmailValidator());


        //Fill the watcher in object
        emailTextToggleFrag.setWatcher(formFillWatcher);
        // The consent checkbox is registered with no validator, unlike the text fields above.
        formFillWatcher.register(contactConsentCheckbox);

        // Runs last, so configured contact info overrides the name, phone and email copied from an
        // earlier submission whenever the matching contact value is non-null.
        prePopulateDetail();
    }

    /**
     * Reads the owner from the configured contact info and sets only the fields whose values are
     * non-null. It does nothing when no contact info is configured.
     */
    private void prePopulateDetail() {
        //set each information if there is a data to populate
        if (SDKConfigurator.getContactInfoResponse() != null) {

            ContactInfoResponse contactInfoResponse = SDKConfigurator.getContactInfoResponse();

            //set name
            if (contactInfoResponse.getOwner().getRecipientName() != null) {
                // First name stays empty unless the recipient name has a comma.
                String fName = "";
                String lName = contactInfoResponse.getOwner().getRecipientName();
                // Splits at the first comma only, as "Last, First". "Smith, Jane" gives last
                // "Smith" and first "Jane". "A, B, C" gives last "A" and first "B, C". A name with
                // no comma all goes into last name.
                if (lName.contains(",")) {
                    String[] names = lName.split(",", 2);
                    lName = names[0].trim();
                    fName = names[1].trim();
                }
                firstNameEditText.setText(fName);
                lastNameEditText.setText(lName);
            }

            //set phone number
            if (contactInfoResponse.getOwner().getRecipientPhone() != null) {
                // Non-digits are stripped, then the digits are reformatted. For example
                // "555.123.4567" becomes "5551234567", then "(555) 123-4567", as the phone formatter
                // writes a typed number. Any digits past the sixth all go after the dash. Fewer than
                // six digits are shown as they are.
                String phone = contactInfoResponse.getOwner().getRecipientPhone().replaceAll("[^0-9]", "");
                // Exactly six digits, such as "555123", give "(555) 123-" with nothing after the
                // dash.
                if (phone.length() >= 6) {
                    phone = String.format("(%s) %s-%s", phone.substring(0, 3), phone.substring(3,6), phone.substring(6));
                }
                phoneNumberEditText.setText(phone);
            }

            //set email
            if (contactInfoResponse.getOwner().getRecipientEmailAddress() != null) {
                emailEditText.setText(contactInfoResponse.getOwner().getRecipientEmailAddress());
            }
        }
    }

    /**
     * Copies the seven text fields of the earlier submission as stored. It does not reformat the
     * phone and does not lock any field. The field null checks allow it to run before the views
     * are looked up, though onCreate calls it after.
     */
    private void prepopulatePreviouslySubmittedData() {
        if (previouslySubmittedMobileAppointment != null) {
            if (firstNameEditText != null) {
                firstNameEditText.setText(previouslySubmittedMobileAppointment.getFirstName());
            }
            if (lastNameEditText != null) {
                lastNameEditText.setText(previouslySubmittedMobileAppointment.getLastName());
            }
            if (phoneNumberEditText != null) {
                phoneNumberEditText.setText(previouslySubmittedMobileAppointment.getPhoneNumber());
            }
            if (emailEditText != null) {
                emailEditText.setText(previouslySubmittedMobileAppointment.getEmail());
            }
            if (vehicleMakeEditText != null) {
                vehicleMakeEditText.setText(previouslySubmittedMobileAppointment.getVehicleMake());
            }
            if (vehicleModelEditText != null) {
                vehicleModelEditText.setText(previouslySubmittedMobileAppointment.getVehicleModel());
            }
            if (vehicleYearEditText != null) {
                vehicleYearEditText.setText(previouslySubmittedMobileAppointment.getVehicleYear());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        super.onActivityResult(requestCode, resultCode, returnIntent);
        // A cancelled or other result, or a missing Intent, leaves the stored times, type and
        // watcher state unchanged.
        if ((requestCode == SELECT_APPOINTMENT_TIME) && (resultCode == SELECT_APPOINTMENT_TIME) && (returnIntent != null)) {
            String selTimeStr = returnIntent.getStringExtra("SELECTED_TIME_EXTRA");
            // The shown time is replaced only by a non-empty string. The ISO start, end and type
            // below are overwritten from every accepted result, even when the extras are absent.
            if ( !((selTimeStr == null) || ("".equals(selTimeStr))) ) {
                ((TextView) findViewById(R.id.selected_appointment_time)).setText(selTimeStr);
            }
            selectedStartIso = returnIntent.getStringExtra("SELECTED_START_ISO_STR");
            selectendEndIso = returnIntent.getStringExtra("SELECTED_END_ISO_STR");
            appointmentType = returnIntent.getStringExtra("SELECTED_APPOINTMENT_TYPE");

            //to remove selected time error message
            formFillWatcher.remove(dateSelectedWatcher);
            // Validation runs again once the placeholder is gone, so the form can be complete
            // after a time is picked.
            formFillWatcher.validate();
        }
    }

    /**
     * The text uses the start's time, the end's time and the start's month and day, each formatted
     * by AppointmentSlotConverter. "Yes" books the prepared input, and "No" does nothing beyond
     * the dialog closing.
     */
    private void showConfirmAppointmentDialog(final MobileAppointment mobileAppointmentInput) {
        String dialogStr = "Are you sure you want to schedule an appointment from ";
        dialogStr += getTime(mobileAppointmentInput.getAppointmentStartTime());
        dialogStr += " - ";
        dialogStr += getTime(mobileAppointmentInput.getAppointmentEndTime());
        dialogStr += " on ";
        dialogStr += getMonth(mobileAppointmentInput.getAppointmentStartTime());
        // Only RF and DRVI appraiser types get the appraiser's name in the question.
        if (passedAppraiserType == AppraiserTypeEnum.RF || passedAppraiserType == AppraiserTypeEnum.DRVI) {
            dialogStr += " with " + preselectedAppraiser.getName() + "?";
        } else {
            dialogStr += "?";
        }
        AlertDialog alertDialog = new AlertDialog.Builder(this)
            .setTitle("Confirm Appointment")
            .setMessage(dialogStr)
            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callBookAppointment(mobileAppointmentInput);
                }
            })
            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).create();
        alertDialog.show();
    }

    /**
     * Delegates to the converter instance for this context. A preset window reaches it as the
     * appraiser's window start.
     */
    private String getMonth(String appointmentStartTime) {
        return AppointmentSlotConverter.getInstance(this).getMonthAndDayFromIso(appointmentStartTime);
    }

    private String getTime(String appointmentTime) {
        return AppointmentSlotConverter.getInstance(this).getTimeFromIso(appointmentTime);
    }

    /**
     * Copies the field text exactly as shown, so the phone is sent in its formatted form. Nothing
     * is sent until the user confirms in the dialog.
     */
    private void callBookApptService()
    {
        MobileAppointment mobileAppointmentInput = new MobileAppointment();
        mobileAppointmentInput.setAppraiserCode(preselectedAppraiser.getCode());
        mobileAppointmentInput.setFirstName(firstNameEditText.getText().toString());
        mobileAppointmentInput.setLastName(lastNameEditText.getText().toString());
        mobileAppointmentInput.setPhoneNumber(phoneNumberEditText.getText().toString());
        mobileAppointmentInput.setEmail(emailEditText.getText().toString());
        mobileAppointmentInput.setVehicleMake(vehicleMakeEditText.getText().toString());
        mobileAppointmentInput.setVehicleYear(vehicleYearEditText.getText().toString());
        mobileAppointmentInput.setVehicleModel(vehicleModelEditText.getText().toString());
        mobileAppointmentInput.setAppointmentType(appointmentType);
        mobileAppointmentInput.setAppraiserType(passedAppraiserType);
        // A preset window takes its ISO times from the appraiser's window. Otherwise the times
        // chosen in the picker are used.
        if(preselectedApptWindow != null && !"".equals(preselectedApptWindow)) {
            //We pass down the iso-formatted start and end dates for the appointment window
            mobileAppointmentInput.setAppointmentStartTime(preselectedAppraiser.getAppointmentWindowStartTime());
            mobileAppointmentInput.setAppointmentEndTime(preselectedAppraiser.getAppointmentWindowEndTime());
        } else {
            //We pass down the iso-formatted start and end dates
            mobileAppointmentInput.setAppointmentStartTime(selectedStartIso);
            mobileAppointmentInput.setAppointmentEndTime(selectendEndIso);
        }

        // The communication preference is set only when the email/text toggle has a selection.
        if (emailTextToggleFrag.getSelected() != null) {
            mobileAppointmentInput.setCommPreference(emailTextToggleFrag.getSelected().getValue());
        }

        showConfirmAppointmentDialog(mobileAppointmentInput);
    }

    /**
     * Every path shows the spinner first and hides it again: on success, on failure, and when
     * starting the call throws.
     */
    private void callBookAppointment(final MobileAppointment mobileAppointmentInput) {
        try {
            toggleLoading(true);

            // The callbacks may arrive off the UI thread. toggleLoading posts itself to the UI
            // thread, and the result, finish and error popup are posted through runOnUiThread.
            SDKConfigurator.getSmartAppraiserSearchHandler().bookAppointment(mobileAppointmentInput, new OnHandlerCompletion<MobileResponse, RESTErrorResponse>() {
                @Override
                public void onSuccess(MobileResponse mobileResponse) {
                    Log.i(TAG, "onSuccess: ");

                    toggleLoading(false);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("RESULT_BOOKED_APPRAISER", preselectedAppraiser);
                            resultIntent.putExtra("RESULT_APPT_INPUT", mobileAppointmentInput);
                            // The caller receives code 1001 along with the booked appraiser and
                            // the exact input that was sent.
                            setResult(1001, resultIntent);
                            finish();
                        }
                    });

                }

                @Override
                public void onFailure(RESTErrorResponse resterrorResponse) {
                    Log.e(TAG, "onFailure: ");
                    toggleLoading(false);
                    final String message;
                    // The popup shows the first error's detail when the response has one.
                    // Otherwise it shows the generic unable-to-complete message.
                    if ((resterrorResponse != null) && (resterrorResponse.firstErrorIsNotNull())) {
                        message = resterrorResponse.getFirstError().getDetail();
                    } else {
                        message = getString(R.string.unable_to_complete_request);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessageHelper.showPopupError(ScheduleAppointmentActivity.this, message);
                        }
                    });
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while starting the call are caught here. They are logged and
            // the spinner is hidden, with no message to the user.
            log.e(TAG, "callBookAppointment: ", e);
            toggleLoading(false);
        }
    }

        /**
         * The spinner and the book button swap visibility, so the button is gone and can't be
         * tapped again while a request is running.
         */
        private void toggleLoading(final boolean loadingVisible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (loadingVisible) {
                    loadingSpinner.setVisibility(View.VISIBLE);
                    bookApptButton.setVisibility(View.GONE);
                } else {
                    loadingSpinner.setVisibility(View.GONE);
                    bookApptButton.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    /**
     * Phone formatter that also caps input at 14 characters, the formatted US length.
     */
    private class CustomPhoneTextListener extends PhoneNumberFormattingTextWatcher {

        /**
         * Formats for the device's default country.
         */
        public CustomPhoneTextListener() {
        }

        /**
         * Formats for the given country code, which onCreate passes as the US code.
         */
        public CustomPhoneTextListener(String geoCode) {
            super(geoCode);
        }

        @Override
        public synchronized void afterTextChanged(Editable text) {
            // Drops the last character once the text exceeds 14 characters, before the base class
            // reformats it.
            if (text.length() > 14) {
                // Removes only the last character, whatever the cursor position, so a 15-character
                // text becomes 14 before the base formatter runs.
                text.replace(text.length() - 1, text.length(), "");
                Log.i(TAG, "afterTextChanged: break");
            }

            super.afterTextChanged(text);
        }
    }
}
