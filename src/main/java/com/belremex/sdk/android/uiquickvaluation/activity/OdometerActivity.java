/*
 * Lets the user enter an odometer reading, or mark it as not visible, beside the stored odometer
 * photo, and saves the result on leaving. onCreate picks the image collection key from the intent
 * or the user preferences and shows the odometer image from that collection. onResume restores the
 * number and the not-visible state from either SalvorDataUtil or the persistence service, then
 * attaches the checkbox listener. The save button and both back paths call saveOdometerAndPhoto,
 * which writes to the store for the current mode and sets RESULT_ODOMETER_SUBMITTED once the entry
 * is complete.
 */
package com.belremex.sdk.android.uiquickvaluation.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.belremex.sdk.android.common.Utility;
import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.common.util.AnalyticsUtility;
import com.belremex.sdk.android.domain.ImageData;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.enums.AnalyticsEventType;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.uiquickvaluation.R;
import com.belremex.sdk.android.uiquickvaluation.util.QuickValPhotoCaptureConfigurator;
import com.belremex.sdk.android.uiquickvaluation.util.QvUserHelpDialog;
import com.belremex.sdk.android.uiquickvaluation.util.QvUserPreferencesUtil;
import com.belremex.sdk.android.uiquickvaluation.util.SalvorDataUtil;

import java.util.List;

public class OdometerActivity extends LogSupportActivity
{
    private static final String TAG                      = "OdometerActivity";
    /**
     * Set once in onCreate, then read by onResume and the menu methods to choose the image, the
     * odometer source and the menu.
     */
    private String              IMAGE_COLLECTION_KEY     = null;
    /**
     * Set as the result only when saveOdometerAndPhoto finds the entry complete; otherwise the
     * activity keeps any earlier result, by default RESULT_CANCELED.
     */
    public static final int     RESULT_ODOMETER_SUBMITTED = 33;

    private Toolbar toolbar;
    private CheckBox notVisibleCheckbox;
    private EditText enterOdometer;
    private Button saveButton;
    private DataService dataService;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_odometer);

        // An explicit TAKE_PHOTO_KEY extra takes priority; otherwise the initial collection key
        // from user preferences is used.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("TAKE_PHOTO_KEY")) {
            IMAGE_COLLECTION_KEY = (String) getIntent().getExtras().get("TAKE_PHOTO_KEY");
        } else {
            //noinspection ConstantConditions
            IMAGE_COLLECTION_KEY = QvUserPreferencesUtil.getInitialCollectionKey(this);
        }

        //Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar_with_back_ss);
        setSupportActionBar(toolbar);
        // Valid only after setSupportActionBar above; the visible title comes from the custom
        // toolbar_title view instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        title.setText(R.string.odometer);
        Utility.setStatusBarColor(this);

        ImageView backBtn = (ImageView) toolbar.findViewById(R.id.toolbar_back_button);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves like the system back.
                onBackPressed();
            }
        });

        enterOdometer = findViewById(R.id.odometer_number);

        // Only afterTextChanged acts, so every edit re-evaluates the save button, including
        // setText calls from onResume and the checkbox.
        enterOdometer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSaveButton();
            }
        });

        notVisibleCheckbox = findViewById(R.id.odometer_not_visible);
        saveButton = (Button) findViewById(R.id.odometer_save_button);
        // Starts disabled; the updateSaveButton call at the end of onResume sets the real state
        // after stored values are restored.
        saveButton.setEnabled(false);

        // Must run before the lookup below, which calls dataService directly.
        getDataService();
        // An image is looked up only for a non-empty key whose collection exists; otherwise no
        // image is shown.
        if(IMAGE_COLLECTION_KEY!= null && !"".equals(IMAGE_COLLECTION_KEY) &&
                dataService.imageCollectionExists(IMAGE_COLLECTION_KEY)) {
            // For the dedicated odometer collection the first image is shown; any other collection
            // is searched for an image described as Odometer.
            if(IMAGE_COLLECTION_KEY.equals(SalvorDataUtil.getOdometerPhotoCollectionKey(this))) {
                ImageMetadata imageMetadata = dataService.getImageCollection(IMAGE_COLLECTION_KEY).getImages().get(0);
                try {
                    ImageData imageData = dataService.getImageData(imageMetadata.getId());
                    if (imageData != null) {
                        Bitmap imageBitmap = BitmapFactory.decodeByteArray(imageData.getFullImage(), 0, imageData.getFullImage().length);
                        ImageView imageView = (ImageView) findViewById(R.id.odometer_image);
                        imageView.setImageBitmap(imageBitmap);
                    }
                } catch (Exception ex) {
                    log.d("Odometer screen ", ex.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(OdometerActivity.this, "Odometer is not available.", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } else {
                List<ImageMetadata> imgmetadatas = dataService.getImageCollection(IMAGE_COLLECTION_KEY).getImages();
                if(imgmetadatas != null) {
                    ImageMetadata odometerImgMetadata = null;
                    // Takes the first image whose description is exactly Odometer; with no match,
                    // no image is shown.
                    for(ImageMetadata img: imgmetadatas) {
                        if(img.getDescription().equals("Odometer")) {
                            odometerImgMetadata = img;
                            break;
                        }
                    }
                    if(odometerImgMetadata != null) {
                        try {
                            ImageData imageData = dataService.getImageData(odometerImgMetadata.getId());
                            if (imageData != null) {
                                Bitmap imageBitmap = BitmapFactory.decodeByteArray(imageData.getFullImage(), 0, imageData.getFullImage().length);
                                ImageView imageView = (ImageView) findViewById(R.id.odometer_image);
                                imageView.setImageBitmap(imageBitmap);
                            }
                        } catch (Exception ex) {
                            log.d("Odometer screen ", ex.toString());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(OdometerActivity.this, "Odometer is not available.", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Source order: the stored value, with 0 treated as absent. In the salvage yard's mode, for
        // the dedicated odometer collection it is re-read with 0 kept. Otherwise the
        // persistence-service string, if saved, overrides. Example: stored 0 in the dedicated
        // collection shows "0". In another collection with nothing persisted, the field stays blank.
        String odometerNumber = "";

        try {
            // If anything in this block throws, the exception is logged and odometerNumber keeps
            // the value it had reached, usually leaving the field unfilled.
            Integer odometerNumberInt = SalvorDataUtil.retrieveOdometer(OdometerActivity.this);
            if(odometerNumberInt != null && odometerNumberInt != 0){
                odometerNumber = odometerNumberInt.toString();
            }else {
                odometerNumber = "";
            }
            if(SalvorDataUtil.salvorPcModeEnabled(this) && IMAGE_COLLECTION_KEY != null && IMAGE_COLLECTION_KEY.equals(SalvorDataUtil.getOdometerPhotoCollectionKey(this))) {
                odometerNumberInt = SalvorDataUtil.retrieveOdometer(OdometerActivity.this);
                if(odometerNumberInt == null) {
                    odometerNumber = null;
                } else {
                    odometerNumber = Integer.toString(odometerNumberInt);
                }
            } else if (DataService.getInstance(this).getPersistenceService().exists(QuickValPhotoCaptureConfigurator.getOdometerKey(this))) {
                odometerNumber = DataService.getInstance(this).getPersistenceService().find(QuickValPhotoCaptureConfigurator.getOdometerKey(this), String.class);
            }
        } catch (Exception ex) {
            log.e(TAG, "onResume: ", ex);
        }

        // Only a non-empty value is written, so text already in the field stays when nothing is
        // stored; setText also fires the watcher.
        if (odometerNumber != null && !odometerNumber.equals("")) {//Checks the odometer value is neither null nor empty
            enterOdometer.setText(odometerNumber);
        }

        //check if it is PC mode or manual mode, to get Not Visible field
        if (SalvorDataUtil.salvorPcModeEnabled(this)) {
            // The not-visible flag comes from SalvorDataUtil in PC mode and from the configurator
            // otherwise; saveOdometerAndPhoto writes it to both.
            notVisibleCheckbox.setChecked(SalvorDataUtil.getOdometerNotVisible(this));
        } else {
            notVisibleCheckbox.setChecked(QuickValPhotoCaptureConfigurator.isOdometerNotVisible());
        }

        // A checked box disables and empties the field, overriding any number restored above.
        if (notVisibleCheckbox.isChecked()) {
            enterOdometer.setEnabled(false);
            enterOdometer.setText("");
        } else {
            enterOdometer.setEnabled(true);
            enterOdometer.setHint(getString(R.string.odometer_enter_text_hint));
        }

        // Attached after the initial setChecked, so on the first resume restoring the state posts
        // no analytics event; each later toggle posts one and re-checks the save button.
        notVisibleCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    enterOdometer.setEnabled(false);
                    enterOdometer.setText("");
                    AnalyticsUtility.postEvent(AnalyticsEventType.NOTVISIBLE_CLICKED_SELECT.getDesc(), AnalyticsEventType.NULL.getDesc());
                } else {
                    enterOdometer.setEnabled(true);
                    enterOdometer.setHint(getString(R.string.odometer_enter_text_hint));
                    AnalyticsUtility.postEvent(AnalyticsEventType.NOTVISIBLE_CLICKED_NOTSELECT.getDesc(), AnalyticsEventType.NULL.getDesc());
                }
                updateSaveButton();
            }
        });

        updateSaveButton();
    }
    //used to get data services instance

    public void getDataService(){
        // If getInstance throws, the failure is only logged and dataService keeps its previous
        // value.
        try {
            dataService = DataService.getInstance(getApplicationContext());
        } catch (Exception ex) {
            log.e(TAG, "getDataService: ", ex);
        }
    }

    @Override
    protected boolean enableAdjusterClaimMenu() {
        return getResources().getBoolean(R.bool.enable_adjuster_menu);
    }

    @Override
    protected Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Saves, then finishes directly, without the base back handling that onBackPressed passes
     * through.
     */
    public void saveButton(View view) {
        saveOdometerAndPhoto();
        finish();
    }

    @Override
    public void onBackPressed() {
        // Saving first puts setResult in place before super finishes the activity, so the result
        // reaches the caller.
        saveOdometerAndPhoto();
        super.onBackPressed();
    }

    private void saveOdometerAndPhoto() {
        Log.d(TAG, "saveOdometerAndPhoto() called");

        // The not-visible flag is stored in both the configurator and SalvorDataUtil in every
        // mode, before the number is handled.
        boolean notVisible = notVisibleCheckbox.isChecked();

        // save not visible in configurator
        QuickValPhotoCaptureConfigurator.setOdometerNotVisible(notVisible);

        //save not visible in SalvorDataUtil
        SalvorDataUtil.saveOdometerNotVisible(this, notVisible);

        String odometerIntString = enterOdometer.getText().toString();
        // In PC mode the text is parsed to int. Non-numeric or out-of-range text throws, is
        // logged, and nothing is stored nor marked complete. Otherwise the raw string is stored.
        if (!notVisible) {//if not visible is not checked then odometer should not be null

            // With not-visible unchecked, an empty field stores nothing and is not complete, so no
            // result is set.
            if (!odometerIntString.equals("")) {

                try {

                    //save value to SalvorDataUtil
                    if(SalvorDataUtil.salvorPcModeEnabled(this)){
                        // Example: text 12345 in PC mode is stored as the integer 12345; outside
                        // PC mode the string 12345 is saved unparsed under the odometer key.
                        SalvorDataUtil.saveOdometer(this, Integer.parseInt(odometerIntString));
                    } else {
                        // save value to the persistence service
                        DataService.getInstance(this).getPersistenceService().save(QuickValPhotoCaptureConfigurator.getOdometerKey(this), odometerIntString);
                    }
                } catch (Exception ex) {
                    log.e(TAG, "saveOdometerAndPhoto: ", ex);
                    return;
                }

            }
        } else {//otherwise odometer value should be 0 if the not visible is checked
            // Only PC mode records 0 for a not-visible odometer; outside PC mode no number is
            // written.
            if(SalvorDataUtil.salvorPcModeEnabled(this))
                SalvorDataUtil.saveOdometer(this, 0);
        }

        // Completion is checked on the live view state, so a not-visible entry counts as complete
        // even though the field is empty.
        if(odometerEntryComplete()) {
            Log.i(TAG, "saveOdometerAndPhoto: saving entry complete ");
            SalvorDataUtil.saveOdometerComplete(this);
            setResult(RESULT_ODOMETER_SUBMITTED);
        }

    }

    /**
     * True when not-visible is checked or the field holds any text at all, numeric or not.
     */
    private boolean odometerEntryComplete(){

        return notVisibleCheckbox.isChecked() ||
                (!"".equals(enterOdometer.getText().toString()) && enterOdometer.getText() != null);
    }

    /**
     * Uses the same rule as odometerEntryComplete, so the button is enabled only for entries that
     * saving would treat as complete.
     */
    private void updateSaveButton() {
        if (!notVisibleCheckbox.isChecked() && enterOdometer.getText().toString().equals("")) {
            saveButton.setEnabled(false);
        } else {
            saveButton.setEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The hamburger-only menu appears only when the screen is showing the dedicated odometer
        // collection; other collections get the base menu.
        if(SalvorDataUtil.getOdometerPhotoCollectionKey(this).equals(IMAGE_COLLECTION_KEY)) {
            getMenuInflater().inflate(R.menu.quick_valuation_menu_actions_hamburger_only, menu);
            return true;
        } else {
            return super.onCreateOptionsMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // In the dedicated collection every item is reported as handled, and only action_show_menu
        // opens the menu dialog.
        if(SalvorDataUtil.getOdometerPhotoCollectionKey(this).equals(IMAGE_COLLECTION_KEY)) {
            int id = item.getItemId();
            if (id == R.id.action_show_menu) {
                QvUserHelpDialog.showMenuDialog(this, toolbar);
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
