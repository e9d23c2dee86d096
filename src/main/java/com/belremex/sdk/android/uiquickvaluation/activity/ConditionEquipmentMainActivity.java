/*
 * Runs the quick valuation hub screen, from which the user opens the condition photo, equipment
 * option and odometer screens and then submits everything. Each section screen is started for a
 * result, and a RESULT_ALL_QV_CRITERIA_SUBMITTED reply sets a persisted completion flag. The
 * submit button turns on once all three flags are set, and sections disabled by configuration
 * count as complete from the start. Submitting resets the per-collection flags and starts uploads
 * of five photo collections behind a progress dialog. When every collection has reported complete
 * and successful, the odometer reading is sent, then the option selections, and the activity
 * finishes with RESULT_ALL_QV_CRITERIA_SUBMITTED. The global image collection key is switched for
 * each upload, and the caller's key is restored in onDestroy.
 */
package com.belremex.sdk.android.uiquickvaluation.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.belremex.sdk.android.common.Utility;
import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.common.callback.OnComplete;
import com.belremex.sdk.android.common.callback.OnSuccess;
import com.belremex.sdk.android.common.config.OnHandlerCompletion;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.common.helper.MessageHelper;
import com.belremex.sdk.android.common.legacy.CapturedPhotoInfo;
import com.belremex.sdk.android.common.provider.RunTimeVariableProvider;
import com.belremex.sdk.android.common.qv.OptionsUtil;
import com.belremex.sdk.android.domain.quickvaluation.EquipmentOptions;
import com.belremex.sdk.android.domain.quickvaluation.OptionSubmitItem;
import com.belremex.sdk.android.domain.quickvaluation.OptionSubmitList;
import com.belremex.sdk.android.photocapturelocalstorage.QELocalStorageCapturedPhotoService;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.services.legacy.CapturedPhotoService;
import com.belremex.sdk.android.uiquickvaluation.R;
import com.belremex.sdk.android.uiquickvaluation.util.QuickValPhotoCaptureConfigurator;
import com.belremex.sdk.android.uiquickvaluation.util.QvConsumerConfigLookup;
import com.belremex.sdk.android.uiquickvaluation.util.QvDataUtil;
import com.belremex.sdk.android.uiquickvaluation.util.QvMessageHelper;
import com.belremex.sdk.android.uiquickvaluation.util.QvUserPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Main activity of quick val. this is where you can access condition, feature,
 * and odometer.
 */
public class ConditionEquipmentMainActivity extends LogSupportActivity {
    private static final String TAG = "MainActivity";
    /**
     * Request codes that the three goTo methods pass to startActivityForResult and that
     * onActivityResult matches to pick which section's flag and icon to update.
     */
    public static final int REQUEST_CONDITION_PHOTOS = 1;
    public static final int REQUEST_OPTIONS = 2;
    public static final int REQUEST_ODOMETER = 3;
    /**
     * A section screen returns this code to be counted complete, and this activity sets the same
     * code when the whole submission has gone through.
     */
    public static final int RESULT_ALL_QV_CRITERIA_SUBMITTED = 33;
    /**
     * Result set when DataService.getInstance throws in onCreate.
     */
    public static final int RESULT_UNABLE_TO_INIT_DB = 99;
    /**
     * Intent extra holding the vehicle body type; onCreate only compares it against "UTV" and
     * "VAN".
     */
    public static final String INTENT_BODY_TYPE = "INTENT_BODY_TYPE";

    /**
     * Same object as this, assigned in onCreate so that anonymous callbacks and the configurator
     * lookups can use it.
     */
    private Context context;
    /**
     * Created lazily on the first submit and reused by later ones; toggleProgressUi(false)
     * dismisses it.
     */
    private Dialog progressDialog;
    private Toolbar toolbar;
    private ProgressBar progressBar;
    LinearLayout vehicleEquipementSection;

    /**
     * Both progress views are looked up from the dialog in createProgressDialog, so they stay null
     * until the first submit shows it.
     */
    private TextView uploadProgressText;
    private ProgressBar uploadProgressBar;
    private DataService dataService;
    private Button submitButton;

    //Constitute this elusive "progress" that our calculator uses
    private int numSuccesses = 0;
    /**
     * Sum of the five collection sizes, recomputed by setupTotalImageCount on each submit and used
     * to derive the progress bar maximum.
     */
    private int totalImages = 0;

    // uploads requiring completion before option submission. Becomes true
    // initially because of the check of the upload queue size
    private boolean exteriorUploadsComplete;
    private boolean interiorUploadsComplete;
    private boolean driverSideUploadsComplete;
    private boolean passSideUploadsComplete;
    private boolean additionalUploadsComplete;

    /**
     * A Successful flag means every photo of its collection is uploaded. The Complete flags above
     * also turn true after a failure, so all five Complete with one Successful still false leads
     * to the upload error toast.
     */
    private boolean exteriorUploadsSuccessful;
    private boolean interiorUploadsSuccessful;
    private boolean driverSideUploadsSuccessful;
    private boolean passSideUploadsSuccessful;
    private boolean additionalUploadsSuccessful;

    //Code to be run when the uploads are all successfully submitted
    private OnSuccess uploadComplete = new OnSuccess() {
        // flagCollectionUploadComplete calls this after each collection finishes, passing true
        // only once all five Complete flags are set; submit also calls it directly when nothing is
        // left to upload. Calls with false do nothing.
        @Override
        public void success(boolean isSuccessful) {
            if (isSuccessful) {
                // at this point everything has been submitted (errors through
                // the submission process will stop the progress bar)
                if (allUploadsWereSuccessful()) {
                  submitOdometerThenOptions(dataService);
                } else {
                  // Reached when every collection has finished but at least one has no Successful
                  // flag, for example after an upload onFailure or a photo service that could not
                  // be created.
                  stopProgressAndDisplayServiceFailureToastMessage("Error while uploading images, please try again");
                }
            }
        }
    };

    //Code to be run when the option submission completes its bar animation
    private OnComplete setResultSuccessAndFinishOnComplete = new OnComplete() {
        // Passed to setProgressToComplete, so it runs about a second after the bar is filled and
        // just after the dialog is dismissed.
        @Override
        public void complete() {
            setResult(RESULT_ALL_QV_CRITERIA_SUBMITTED);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_condition_equipment);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        Utility.setStatusBarColor(this);

        TextView toolbarTitle = toolbar.findViewById( R.id.toolbar_title );
        toolbarTitle.setText( getString(R.string.menu_screen_title));

        vehicleEquipementSection = findViewById(R.id.vehicle_equipment_section);
        progressBar = findViewById(R.id.review_equipment_progressbar);

        toolbar.findViewById(R.id.toolbar_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes without setting a result, so the caller receives the platform default
                // of RESULT_CANCELED.
                ConditionEquipmentMainActivity.this.finish();
            }
        });

        submitButton = findViewById(R.id.condition_equipment_submit_button);
        // Starts disabled; only enableSubmitIfComplete turns it on.
        submitButton.setEnabled(false);

        Intent intent = getIntent();

        // Icons are restored from flags saved on earlier visits before the configuration checks
        // below set more flags; enableSubmitIfComplete runs last so it sees all of them.
        initializeSavedCompleteIcons();

        // figure out the caller's collection key because we will be temporarily changing it
        saveCallersCollectionKey();

        // If the store cannot be opened, the caller receives RESULT_UNABLE_TO_INIT_DB. finish()
        // only takes effect after onCreate returns, so the steps below still run with dataService
        // null.
        try {
            this.dataService = DataService.getInstance(this);
        } catch (Exception e) {
            log.e(TAG, "Unable to initialize DataService: " + e.getMessage());
            setResult(RESULT_UNABLE_TO_INIT_DB);
            finish();
        }

        // This is null when the extra is absent. equalsIgnoreCase(null) returns false, so a
        // missing body type still sets the third-row prompt flag; only "UTV" or "VAN", in any
        // letter case, skip it.
        final String bodyType = intent.getStringExtra(INTENT_BODY_TYPE);

        // vans and utv's don't have a third row, so only prompt if not one of these body types
        if (!"UTV".equalsIgnoreCase(bodyType) && !"VAN".equalsIgnoreCase(bodyType)) {
            // The flag is only ever set to true here; nothing in this activity clears it.
            QvUserPreferencesUtil.saveThirdRowPromptFlag(context, true);
        }

        // A section turned off by consumer configuration is hidden and its flag saved as complete,
        // so it never blocks the submit button.
        if(!QvConsumerConfigLookup.conditionPhotosEnabled(this)) {
            findViewById(R.id.vehicle_condition_section).setVisibility(View.GONE);
            QvUserPreferencesUtil.saveVehicleConditionCompleteFlag(this, true);
        }

        if (!QvConsumerConfigLookup.vehicleFeaturesEnabled(this)) {
            findViewById(R.id.vehicle_equipment_section).setVisibility(View.GONE);
            QvUserPreferencesUtil.saveVehicleEquipmentCompleteFlag(context, true);
        } else {
            // Fetches the options asynchronously; the equipment section is made visible only when
            // that call succeeds.
            getOptions();
        }

        if(!QvConsumerConfigLookup.odometerEnabled(this)) {
            findViewById(R.id.odometer_section).setVisibility(View.GONE);
            QvUserPreferencesUtil.saveOdometerCompleteFlag(this, true);
        }

        // Covers the case where every section is disabled or was completed on an earlier visit.
        enableSubmitIfComplete();

    }

    @Override
    protected boolean enableAdjusterClaimMenu() {
        // The adjuster menu switch comes from a boolean resource rather than from code.
        return getResources().getBoolean(R.bool.enable_adjuster_menu);
    }

    @Override
    protected Toolbar getToolbar() {
        return this.toolbar;
    }

    /**
     * Toggles visibility of the vehicle equipment section (includes the title) when
     * an option service call is successful or not. Using a parameter saves some lines of code.
     */
    void showEquipmentSection(int visibility) {
        vehicleEquipementSection.setVisibility(visibility);
    }

    /**
     * The handler reports back through callbacks that may not run on the UI thread, so every view
     * change is posted with runOnUiThread. The spinner shows until either callback ends.
     */
    private void getOptions() {
        try{
            progressBar.setVisibility(View.VISIBLE);
            SDKConfigurator.getEquipmentOptionsHandler().getOptions(new OnHandlerCompletion<EquipmentOptions,RESTErrorResponse>(){
                @Override
                public void onSuccess(EquipmentOptions equipmentOptions) {
                    try {
                        // Options are marked and then saved under the option key, which
                        // submitOptions reads back later to build the selected list.
                        OptionsUtil.markServerOptions(equipmentOptions);

                        DataService.getInstance(ConditionEquipmentMainActivity.this).getPersistenceService().save(QuickValPhotoCaptureConfigurator.getOptionKey(ConditionEquipmentMainActivity.this), equipmentOptions);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                showEquipmentSection(View.VISIBLE);

                            }
                        });
                    } catch (Exception e) {
                        log.e(TAG, e.getMessage());
                        MessageHelper.showPopupErrorAndThrow(ConditionEquipmentMainActivity.this, e);
                    }
                }

                @Override
                public void onFailure(RESTErrorResponse restErrorResponse) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only the first error's code is examined. Code 5004 hides the section
                            // and counts equipment as complete, which may enable submit; any other
                            // code shows an alert that closes the activity.
                            if(restErrorResponse.getFirstError().getCode().equalsIgnoreCase("5004")) {
                                showEquipmentSection(View.GONE);
                                QvUserPreferencesUtil.saveVehicleEquipmentCompleteFlag(context, true);
                                enableSubmitIfComplete();
                            } else {
                                showServiceErrorAlert(getString(R.string.unable_to_complete_request_message), getString(R.string.unable_to_complete_request_title));
                            }
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while starting the request get the same closing alert as a service
            // error reported through onFailure.
            log.e(TAG, e.getMessage());
            showServiceErrorAlert(getString(R.string.unable_to_complete_request_message), getString(R.string.unable_to_complete_request_title));
        }
    }

    private void showServiceErrorAlert(String message, String title) {
        // Any way of leaving the dialog, whether OK or a dismissal, finishes this activity, so a
        // service error ends the whole flow.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setTitle(title)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ConditionEquipmentMainActivity.this.finish();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ConditionEquipmentMainActivity.this.finish();
                    }
                })
                .create()
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data ) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_ALL_QV_CRITERIA_SUBMITTED marks a section. Any other result, such as the
        // user backing out, leaves that section's flag and icon as they were.
        switch(requestCode) {
            case REQUEST_CONDITION_PHOTOS:
                if (resultCode == RESULT_ALL_QV_CRITERIA_SUBMITTED) {
                    markIconComplete(R.id.chevron_vehicle_condition);
                    QvUserPreferencesUtil.saveVehicleConditionCompleteFlag(this, true);
                }
                break;
            case REQUEST_OPTIONS:
                if (resultCode == RESULT_ALL_QV_CRITERIA_SUBMITTED) {
                    markIconComplete(R.id.chevron_vehicle_equipment);
                    QvUserPreferencesUtil.saveVehicleEquipmentCompleteFlag(this, true);
                }
                break;
            case REQUEST_ODOMETER:
                if (resultCode == RESULT_ALL_QV_CRITERIA_SUBMITTED) {
                    markIconComplete(R.id.chevron_odometer);
                    QvUserPreferencesUtil.saveOdometerCompleteFlag(this, true);
                }
                break;
            default:
                break;

        }

        // Rechecked after every return, so submit turns on as soon as the last section is done.
        enableSubmitIfComplete();
    }

    private void enableSubmitIfComplete() {
        // All three persisted flags must be true. Nothing after onCreate disables the button, so
        // once on it stays on for the life of the activity.
        if(QvUserPreferencesUtil.getOdometerCompleteFlag(this)
                && QvUserPreferencesUtil.getVehicleConditionCompleteFlag(this)
                && QvUserPreferencesUtil.getVehicleEquipmentCompleteFlag(this)) {
            submitButton.setEnabled(true);
        }
    }

    private void markIconComplete(int completedIconId) {
        // The id must refer to an ImageView in the layout, as the cast requires; its chevron image
        // is replaced with a check icon.
        ImageView icon = (ImageView) findViewById(completedIconId);
        icon.setImageResource(R.drawable.ic_check_circle_50dp);
    }

    /**
     * Shows check icons for sections whose flags were saved before this screen was created, since
     * the flags are read from user preferences.
     */
    private void initializeSavedCompleteIcons() {
        if(QvUserPreferencesUtil.getOdometerCompleteFlag(this)) {
            markIconComplete(R.id.chevron_odometer);
        }
        if(QvUserPreferencesUtil.getVehicleConditionCompleteFlag(this)) {
            markIconComplete(R.id.chevron_vehicle_condition);
        }
        if(QvUserPreferencesUtil.getVehicleEquipmentCompleteFlag(this)) {
            markIconComplete(R.id.chevron_vehicle_equipment);
        }
    }

    /**
     * Taking the user to the Vehicle Condition screen
     */
    public void goToConditionFlow(View view) {
        Intent intent = new Intent(this, AllConditionsSummaryActivity.class);
        // The section's outcome returns through onActivityResult under REQUEST_CONDITION_PHOTOS.
        startActivityForResult(intent, REQUEST_CONDITION_PHOTOS);
    }

    /**
     * Taking the user to the Options screen
     */
    public void goToReviewFeature(View view) {
        Intent intent = new Intent(this, ReviewFeaturesActivity.class);
        startActivityForResult(intent, REQUEST_OPTIONS);
    }

    /**
     * Taking the user to the Odometer screen
     */
    public void goToOdometer(View view) {
        Intent intent = new Intent(this, OdometerActivity.class);
        startActivityForResult(intent, REQUEST_ODOMETER);
    }

    /**
     * Example: with 4 exterior photos, 3 interior photos and none in the other collections,
     * totalImages ends as 7.
     */
    private void setupTotalImageCount() {
        //Reset the total images as an accumulator
        totalImages = 0;
        totalImages += QvDataUtil.getCollectionSize(dataService, QuickValPhotoCaptureConfigurator.getCondExtKey(context));
        totalImages += QvDataUtil.getCollectionSize(dataService, QuickValPhotoCaptureConfigurator.getCondIntKey(context));
        totalImages += QvDataUtil.getCollectionSize(dataService, QuickValPhotoCaptureConfigurator.getCondDrSideKey(context));
        totalImages += QvDataUtil.getCollectionSize(dataService, QuickValPhotoCaptureConfigurator.getCondPassSideKey(context));
        totalImages += QvDataUtil.getCollectionSize(dataService, QuickValPhotoCaptureConfigurator.getAdditionalKey(context));

        log.i(TAG, "initializing totalimges to " + totalImages);
    }

    // Check the number of uploads that were already successfully uploaded
    private void countAlreadyUploaded() {
        //Reset the number of successes as an accumulator
        numSuccesses = 0;
        // Flags from an earlier submit are cleared, so photos taken since then are uploaded.
        exteriorUploadsSuccessful = exteriorUploadsComplete = false;
        driverSideUploadsSuccessful = driverSideUploadsComplete = false;
        passSideUploadsSuccessful = passSideUploadsComplete = false;
        interiorUploadsSuccessful = interiorUploadsComplete = false;
        additionalUploadsSuccessful = additionalUploadsComplete = false;

        // Each collection adds its already uploaded count to numSuccesses. It is marked Successful
        // and Complete only when that count equals the collection's size.
        int numExteriorUploaded = QvDataUtil.getNumSuccessUploadsForCollection(dataService, QuickValPhotoCaptureConfigurator.getCondExtKey(context));
        numSuccesses += numExteriorUploaded;

        // Example: 5 photos with 3 uploaded adds 3 and leaves both flags false, so submit uploads
        // this collection. A collection of size 0 gives 0 == 0 and is treated as done.
        if (numExteriorUploaded == QvDataUtil.getCollectionSize(dataService, QuickValPhotoCaptureConfigurator.getCondExtKey(context))) {
            exteriorUploadsSuccessful = true;
            exteriorUploadsComplete = true;
        }

        int numDrvSideUploaded = QvDataUtil.getNumSuccessUploadsForCollection(dataService, QuickValPhotoCaptureConfigurator.getCondDrSideKey(context));
        numSuccesses += numDrvSideUploaded;

        if (numDrvSideUploaded == QvDataUtil.getCollectionSize(dataService, QuickValPhotoCaptureConfigurator.getCondDrSideKey(context))) {
            driverSideUploadsSuccessful = true;
            driverSideUploadsComplete = true;
        }

        int numPassSideUploaded = QvDataUtil.getNumSuccessUploadsForCollection(dataService, QuickValPhotoCaptureConfigurator.getCondPassSideKey(context));
        numSuccesses += numPassSideUploaded;

        if (numPassSideUploaded == QvDataUtil.getCollectionSize(dataService, QuickValPhotoCaptureConfigurator.getCondPassSideKey(context))) {
            passSideUploadsSuccessful = true;
            passSideUploadsComplete = true;
        }

        int numInteriorUploaded = QvDataUtil.getNumSuccessUploadsForCollection(dataService, QuickValPhotoCaptureConfigurator.getCondIntKey(context));
        numSuccesses += numInteriorUploaded;

        if (numInteriorUploaded == QvDataUtil.getCollectionSize(dataService, QuickValPhotoCaptureConfigurator.getCondIntKey(context))) {
            interiorUploadsSuccessful = true;
            interiorUploadsComplete = true;
        }

        int numAdditionalUploaded = QvDataUtil.getNumSuccessUploadsForCollection(dataService, QuickValPhotoCaptureConfigurator.getAdditionalKey(context));
        numSuccesses += numAdditionalUploaded;

        if (numAdditionalUploaded == QvDataUtil.getCollectionSize(dataService, QuickValPhotoCaptureConfigurator.getAdditionalKey(context))) {
            additionalUploadsSuccessful = true;
            additionalUploadsComplete = true;
        }

        log.i(TAG, "There are " + numSuccesses + " images already uploaded on creation of the qv main activity.");

    }

    /**
     * Submitting the images, all at once. Should be used only after all condition
     * photos are taken and sections reviewed as complete.
     */
    public void submit(View view) {
        //these need to be reset every time due the user potentially navigating back to this activity and taking new pictures...
        setupTotalImageCount();

        // Must run after setupTotalImageCount and before startProgress, since the dialog's max and
        // first progress value are read from totalImages and numSuccesses.
        countAlreadyUploaded();


        // show the dialog progress (if even for a split second)
        startProgress();

        // When countAlreadyUploaded found every collection fully uploaded, no upload runs and
        // submission goes straight to the odometer and the options.
        if (allUploadsWereSuccessful()) {
            //Reset the number of successes to the total images
            numSuccesses = totalImages;
            uploadComplete.success(true);
        } else {
        /* This generically kicks off the image upload */
            setCollectionAndBeginUpload(QuickValPhotoCaptureConfigurator.getCondIntKey(context));
            // A call returns at once for a collection already marked successful; such a collection
            // already has its Complete flag from countAlreadyUploaded, so it never holds back the
            // all-complete check. The other uploads report back asynchronously, and whichever
            // collection finishes last triggers uploadComplete.
            setCollectionAndBeginUpload(QuickValPhotoCaptureConfigurator.getCondExtKey(context));
            setCollectionAndBeginUpload(QuickValPhotoCaptureConfigurator.getCondDrSideKey(context));
            setCollectionAndBeginUpload(QuickValPhotoCaptureConfigurator.getCondPassSideKey(context));
            setCollectionAndBeginUpload(QuickValPhotoCaptureConfigurator.getAdditionalKey(context));

        }

    }

    //wrapper
    protected void startProgress() {
        // submit runs on the UI thread, so runOnUiThread executes this block at once, and the
        // dialog views exist before any upload callback updates them.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "run: total images is " + totalImages);
                Log.i(TAG, "run: progress max value set to " + getProgressMaxValue());
                toggleProgressUi(true);
                updateProgressImageUpload();
            }
        });
    }

    //Allows for Fuzzy logic when displaying progress as our progress is determined by the number of uploaded images.
    //Allow for us to create a progress max value of 111% actual upload size
    protected int getProgressMaxValue() {
        // Divides totalImages by 0.9 and truncates. For 20 images the max is 22, so all 20
        // uploaded read as 90%. For 0 images the max is 0, which getPercentageDisplayValue guards
        // against.
        return (int) ( totalImages / .9);
    }

    //wrapper
    protected void toggleProgressUi(final boolean startProgress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (startProgress) {
                    createProgressDialog();
                    // createProgressDialog sets the progress before this max is applied.
                    // startProgress calls updateProgressImageUpload right afterwards, which sets
                    // the progress again against the final max.
                    uploadProgressBar.setMax(getProgressMaxValue());
                } else {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Inflates the progress bar.
     */
    protected void createProgressDialog() {
        // The dialog object is kept across submits. setContentView inflates the layout again, so
        // the progress views are looked up anew each time.
        if (progressDialog == null) {
            progressDialog = new Dialog(this);
        }
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setContentView(R.layout.dialog_upload_progress);
        progressDialog.setCancelable(false);

        uploadProgressText = (TextView) progressDialog.findViewById(R.id.progress_value);
        uploadProgressBar = (ProgressBar) progressDialog.findViewById(R.id.horizontal_progress);

        //Take our 'Progress' (number of uploads that are done at this point) and set it to the progress bar.
        log.i(TAG, "setting progress in createProgressDialog() to: " + numSuccesses);
        uploadProgressBar.setProgress(numSuccesses);

        try {
            // A failure to show the dialog is logged and ignored, and the uploads still proceed.
            progressDialog.show();
        } catch( Exception ex ) {
            log.e(TAG, "createProgressDialog: ", ex);
        }
    }

    /**
     * Sets the progress bar to the current value. Meant to be called every time
     * one image finishes uploading.
     */
    protected void updateProgressImageUpload() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log.i(TAG, "Setting progress in updateProgressImageUpload() to " + numSuccesses);
                // Called from each upload onSuccess, possibly off the UI thread, so both views are
                // updated inside runOnUiThread; the value read is whatever numSuccesses holds when
                // the block runs.
                uploadProgressBar.setProgress(numSuccesses);
                uploadProgressText.setText(getPercentageDisplayValue() + "%");
            }
        });
    }

    //wrapper
    protected void setProgressToComplete(final OnComplete onComplete) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // everything submitted or failed; stop showing progress
                // and call callback if sent
                uploadProgressBar.setProgress(uploadProgressBar.getMax());
                // The bar is forced to its max, closing the gap that getProgressMaxValue leaves,
                // and 100% is shown whatever numSuccesses is.
                uploadProgressText.setText("100%");

                // After a 1000 ms pause on the main looper the dialog is dismissed and only then
                // does onComplete run, so the full bar is visible before the activity closes.
                new Handler(getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toggleProgressUi(false);

                        onComplete.complete();
                    }
                }, 1000);
            }
        });
    }

    // Progress as a percentage of the max value
    private int getPercentageDisplayValue() {
        if (getProgressMaxValue() == 0) { return 0; }

        // Example: 3 successes with a max of 10 give 0.3, shown as 30. Results are truncated, not
        // rounded.
        return (int) (convertToDecimal(numSuccesses, getProgressMaxValue()) * 100);
    }

    private double convertToDecimal(int num, int other) {
        // The cast forces floating-point division; the int expression 3 / 10 would give 0.
        return num / (double) other;
    }


    /**
     * Starts the upload of one collection. A collection already marked successful, by
     * countAlreadyUploaded or an earlier upload, is skipped. countAlreadyUploaded sets the flags
     * anew on each submit, so a collection with photos not yet uploaded is uploaded again.
     */
    protected void setCollectionAndBeginUpload(final String imageCollectionKey) {
        // if the upload has already been submitted for this collection, don't do it a second time.
        if (collectionAlreadyUploaded(imageCollectionKey)) {
            return;
        }

        // The global collection key is switched to this collection before the photo service is
        // obtained. onDestroy restores the caller's key saved in onCreate.
        RunTimeVariableProvider.setImageCollectionKey(imageCollectionKey);
        //Upload our images to given collection
        final QELocalStorageCapturedPhotoService photoService;
        try {
            photoService = QELocalStorageCapturedPhotoService.getInstance(this,
                    null, imageCollectionKey);
        } catch (Exception e) {
            log.e(TAG, "Error getting upload service: " + e.getMessage());
            // Complete but not successful, so the upload error shows once every collection is done.
            flagCollectionUploadComplete(imageCollectionKey, uploadComplete);
            return;
        }

        // If Record doesn't exist for this image collection, (no condition
        // photos have been started for this collection) just consider it
        // uploaded!
        if ( (dataService == null) || !dataService.imageCollectionExists(imageCollectionKey)) {
            flagCollectionUploadComplete(imageCollectionKey, uploadComplete);
            flagCollectionUploadSuccess(imageCollectionKey);
            return;
        }

        // pending is what the callbacks compare against 0 to detect the last photo. The collection
        // is flagged only at that point or on a failure.
        photoService.upload("QKVAL", null, new CapturedPhotoService.OnUploadCallback() {
            @Override
            public void onSuccess(CapturedPhotoInfo info, int pending) {
                Log.i(TAG, "onSuccess: info " + info + "Collection: " + imageCollectionKey + " pending: " +pending);
                // Several collections upload at the same time and their callbacks can overlap, so
                // the shared counter is incremented under the activity lock, the same lock the
                // synchronized flag methods hold.
                synchronized (ConditionEquipmentMainActivity.this) {
                    numSuccesses++;
                }

                updateProgressImageUpload();
                if (pending == 0) { //last one;
                    // Success is flagged before Complete so that, when this is the last
                    // collection, uploadComplete already sees it as successful.
                    flagCollectionUploadSuccess(imageCollectionKey);
                    flagCollectionUploadComplete(imageCollectionKey, uploadComplete);
                }
            }
            @Override
            public void onFailure(CapturedPhotoInfo info, String message, int pending) {
                // A failure only marks the collection Complete. Unless a later callback reports
                // pending 0 through onSuccess, its Successful flag stays false, and the flow ends
                // in the upload error toast.
                flagCollectionUploadComplete(imageCollectionKey, uploadComplete);
                Log.i(TAG, "onFailure: " + message);
            }

            // Nothing happens when the upload ends; completion is tracked only through the
            // per-photo callbacks.
            @Override
            public void onFinish(boolean cancelled) {
            }
        });

    }

    //Process a failure associated with service retrieval
    protected void stopProgressAndDisplayServiceFailureToastMessage(final String errorMessage) {
        // Dismisses the progress dialog and shows the message. The work is posted to the UI thread
        // because this method is reached from upload and service callbacks.
        runOnUiThread( new Runnable() {
            @Override
            public void run() {
                toggleProgressUi(false);
                Toast.makeText(ConditionEquipmentMainActivity.this, errorMessage, Toast.LENGTH_LONG).show();
            }
        });
    }

    //Process a failure associated with service retrieval
    protected void stopProgressAndAlertServiceError(final RESTErrorResponse restErrorResponse) {
        // The title and message come from QvMessageHelper based on the REST error. The activity
        // stays open with submit still enabled, so the user can submit again.
        runOnUiThread( new Runnable() {
            @Override
            public void run() {
                toggleProgressUi(false);
                MessageHelper.showPopupError(ConditionEquipmentMainActivity.this,
                        QvMessageHelper.getMessageAndTitle(ConditionEquipmentMainActivity.this,
                                restErrorResponse));
            }
        });
    }

    //Submit odometer first, then the options
    private void submitOdometerThenOptions(final DataService dataService) {
        //check and/or consume odometer reading
        String initialOdometer = QvDataUtil.getOdometerReading(this, dataService);

        // The odometer step is skipped when the odometer is not visible or no reading is stored.
        // Otherwise the options are sent only after the odometer upload succeeds.
        if (QuickValPhotoCaptureConfigurator.isOdometerNotVisible() || initialOdometer.equals("")) {
            submitOptions();
        } else {
            try {
                // parseInt throws NumberFormatException on a non-numeric reading. The catch below
                // turns that, like any exception while starting the call, into a toast.
                SDKConfigurator.getClaimContactHandler().uploadOdometer(Integer.parseInt(initialOdometer), new OnHandlerCompletion<Void, RESTErrorResponse>() {
                    @Override
                    public void onSuccess(Void result) {
                        submitOptions();
                    }

                    @Override
                    public void onFailure(RESTErrorResponse error) {
                        stopProgressAndAlertServiceError(error);
                    }
                });
            } catch (Exception ex) {
                log.d("QV Odometer screen", "odometer submission exception " + ex.toString());
                stopProgressAndDisplayServiceFailureToastMessage(getString(R.string.unable_to_complete_request_title));
            }
        }

    }

    //Give the positive and negative options to the cloud
    private void submitOptions() {

        final OptionSubmitList submitList = new OptionSubmitList();
        final List<OptionSubmitItem> passList = new ArrayList<OptionSubmitItem>();
        submitList.setSelectedOptions(passList);

        EquipmentOptions serverOptions = null;
        // Reads back the options that getOptions marked and saved.
        if(dataService != null && dataService.getPersistenceService().exists(QuickValPhotoCaptureConfigurator.getOptionKey(this))) {
            serverOptions = (EquipmentOptions)dataService.getPersistenceService().find(QuickValPhotoCaptureConfigurator.getOptionKey(this), EquipmentOptions.class);
        }

        // When nothing was saved under the option key, passList stays empty.
        if (serverOptions != null) {
            OptionsUtil.populatePassedListWithOptionSelection(serverOptions, passList);
        }

        try {
            SDKConfigurator.getSubmitEquipmentOptionHandler().submitOptions(submitList, new OnHandlerCompletion<Void, RESTErrorResponse>() {
                @Override
                public void onSuccess(Void result) {
                    // Only a successful option submission fills the bar and finishes the activity
                    // with RESULT_ALL_QV_CRITERIA_SUBMITTED.
                    setProgressToComplete(setResultSuccessAndFinishOnComplete);
                }

                @Override
                public void onFailure(RESTErrorResponse error) {
                    stopProgressAndAlertServiceError(error);
                }
            });
        } catch(Exception ex) {
            log.d("Submit Option Service", ex.toString());
            stopProgressAndDisplayServiceFailureToastMessage(getString(R.string.unable_to_complete_request_title));
        }
    }

    //The ant farm conditional which sorts through our collections
    private boolean allUploadsWereSuccessful() {
        // True only when all five Successful flags are set; the Complete flags play no part here.
        boolean allWasGood = exteriorUploadsSuccessful &&
                interiorUploadsSuccessful &&
                driverSideUploadsSuccessful &&
                passSideUploadsSuccessful &&
                additionalUploadsSuccessful;
        return allWasGood;
    }

    //Go into the collection specified and set that "upload" has been completed.
    private synchronized void flagCollectionUploadComplete(String imageCollectionKey, OnSuccess onSuccess){
        // A key that matches none of the five collections sets no flag but still leads to the
        // callback check below.
        if (QuickValPhotoCaptureConfigurator.getCondExtKey(context).equals(imageCollectionKey)) {
            exteriorUploadsComplete = true;
        } else if (QuickValPhotoCaptureConfigurator.getCondIntKey(context).equals(imageCollectionKey)) {
            interiorUploadsComplete = true;
        } else if (QuickValPhotoCaptureConfigurator.getCondDrSideKey(context).equals(imageCollectionKey)) {
            driverSideUploadsComplete = true;
        } else if (QuickValPhotoCaptureConfigurator.getCondPassSideKey(context).equals(imageCollectionKey)) {
            passSideUploadsComplete = true;
        } else if (QuickValPhotoCaptureConfigurator.getAdditionalKey(context).equals(imageCollectionKey)) {
            additionalUploadsComplete = true;
        }

        // The callback receives false until the fifth collection completes. uploadComplete ignores
        // false, so only calls made once all five are complete move the flow on.
        if (onSuccess != null) {
            // are all uploads complete?
            if (exteriorUploadsComplete && interiorUploadsComplete &&
                    driverSideUploadsComplete && passSideUploadsComplete &&
                    additionalUploadsComplete) {
                onSuccess.success(true);
            } else {
                onSuccess.success(false);
            }
        }

    }

    /**
     * Synchronized like flagCollectionUploadComplete, since both run from upload callbacks and
     * share the activity lock. Unknown keys are ignored.
     */
    private synchronized void flagCollectionUploadSuccess(String imageCollectionKey) {
        if (QuickValPhotoCaptureConfigurator.getCondExtKey(context).equals(imageCollectionKey)) {
            exteriorUploadsSuccessful = true;
        } else if (QuickValPhotoCaptureConfigurator.getCondIntKey(context).equals(imageCollectionKey)) {
            interiorUploadsSuccessful = true;
        } else if (QuickValPhotoCaptureConfigurator.getCondDrSideKey(context).equals(imageCollectionKey)) {
            driverSideUploadsSuccessful = true;
        } else if (QuickValPhotoCaptureConfigurator.getCondPassSideKey(context).equals(imageCollectionKey)) {
            passSideUploadsSuccessful = true;
        } else if (QuickValPhotoCaptureConfigurator.getAdditionalKey(context).equals(imageCollectionKey)) {
            additionalUploadsSuccessful = true;
        }

    }

    /**
     * Reads the Successful flag rather than the Complete flag, so a collection that only failed is
     * uploaded again. An unknown key returns false, so its upload is always attempted.
     */
    private boolean collectionAlreadyUploaded(String imageCollectionKey) {
        if (QuickValPhotoCaptureConfigurator.getCondExtKey(context).equals(imageCollectionKey)) {
            return exteriorUploadsSuccessful;
        } else if (QuickValPhotoCaptureConfigurator.getCondIntKey(context).equals(imageCollectionKey)) {
            return interiorUploadsSuccessful;
        } else if (QuickValPhotoCaptureConfigurator.getCondDrSideKey(context).equals(imageCollectionKey)) {
            return driverSideUploadsSuccessful;
        } else if (QuickValPhotoCaptureConfigurator.getCondPassSideKey(context).equals(imageCollectionKey)) {
            return passSideUploadsSuccessful;
        } else if (QuickValPhotoCaptureConfigurator.getAdditionalKey(context).equals(imageCollectionKey)) {
            return additionalUploadsSuccessful;
        }
        return false;
    }


    /**
     * Stores the current global key only when none is saved yet. A saved key is therefore not
     * overwritten by a key this activity set during uploads.
     */
    private void saveCallersCollectionKey() {
        // Save callers collection key for later so when this activity is destroyed, it can set
        // it back.
        String collectionKey = QvUserPreferencesUtil.getInitialCollectionKey(this);
        if (collectionKey == null) {
            QvUserPreferencesUtil.saveInitialCollectionKey(this, RunTimeVariableProvider.getImageCollectionKey());
        }
    }

    /**
     * If the caller set the collection key, looks to restore it when this activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Restores the key recorded by saveCallersCollectionKey, undoing the switches made for
        // each upload, and saves it. The stored key is not cleared here, so later launches reuse
        // it.
        String collectionKey = QvUserPreferencesUtil.getInitialCollectionKey(this);
        if (collectionKey != null) {
            // set image collection key to the same as it was when this activity was created.
            RunTimeVariableProvider.setImageCollectionKey(collectionKey);
            RunTimeVariableProvider.saveImageCollectionKey(this);
        }
    }

}
