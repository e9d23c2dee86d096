/*
 * Shows the stored equipment options as one row per option group, each row listing the group's
 * selected options and an edit link, and returns a submit result when the user is done. On every
 * resume the options are read from the persistence service under the option key; if nothing is
 * stored there, they are fetched through the configured equipment options handler, marked as
 * server options, saved under that key and then shown. Rendering always runs on the UI thread and
 * rebuilds the whole container. It also records each row's edit link, so that all of them can be
 * disabled once SalvorDataUtil reports the options complete. The progress bar and the done button
 * are always switched together.
 */
package com.belremex.sdk.android.uiquickvaluation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.belremex.sdk.android.common.Utility;
import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.common.config.OnHandlerCompletion;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.common.helper.MessageAndTitle;
import com.belremex.sdk.android.common.helper.MessageHelper;
import com.belremex.sdk.android.common.qv.OptionsUtil;
import com.belremex.sdk.android.domain.quickvaluation.EquipmentOptions;
import com.belremex.sdk.android.domain.quickvaluation.OptionGroup;
import com.belremex.sdk.android.domain.quickvaluation.OptionGroupItem;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.uiquickvaluation.R;
import com.belremex.sdk.android.uiquickvaluation.util.QuickValPhotoCaptureConfigurator;
import com.belremex.sdk.android.uiquickvaluation.util.QvMessageHelper;
import com.belremex.sdk.android.uiquickvaluation.util.SalvorDataUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReviewFeaturesActivity extends LogSupportActivity {

    private Toolbar toolbar;
    protected static final String TAG = "ReviewFeaturesActivity";
    /**
     * Set by submitEditedEquipmentFeature so the caller can tell a submit apart from the toolbar
     * back button, which finishes without setting any result.
     */
    public static final int RESULT_OPTIONS_SUBMITTED = 33;
    private ProgressBar progressBar;
    protected Button doneButton;

    private DataService dataService;

    /**
     * Holds one edit link per option group, filled in by showEquipmentOptions. It is null until
     * the first render, which is why disableAllEditButtons checks for null.
     */
    private TextView[] editButtons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_features);
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.review_feature_title);
        toolbar = (Toolbar) findViewById(R.id.toolbar_with_back_ss);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        Utility.setStatusBarColor(this);

        ImageView xView = (ImageView) toolbar.findViewById(R.id.toolbar_back_button);
        xView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.review_equipment_progressbar);
        doneButton = (Button) findViewById(R.id.review_equipment_submit_button);

        // A failure here is only logged, and onCreate carries on.
        try {
            dataService = DataService.getInstance(this);
        } catch (Exception ex) {
            log.e(TAG, "onCreate: " + ex.getMessage(), ex);
        }

        // Starts with the progress bar hidden and done enabled; a service fetch turns both back
        // while it waits.
        setProgressBar(false);
    }

    @Override
    protected boolean enableAdjusterClaimMenu() {
        return getResources().getBoolean(R.bool.enable_adjuster_menu);
    }

    @Override
    protected Toolbar getToolbar()
    {
        return this.toolbar;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume rebuilds the list from the stored options each time the screen
        // returns to the foreground, for example after EditFeatureActivity closes.
        getOptions();
    }

    private void getOptions() {
        EquipmentOptions equipmentOptions = getOptionsFromDatabase();
        if (null != equipmentOptions) {
            displayOptionsOnUI(equipmentOptions);
        } else {
            getOptionsFromServiceAndDisplay();
        }

        // On the stored-options path the rows already exist here, because runOnUiThread runs
        // immediately when called on the UI thread. On the service path they do not exist yet, so
        // displayOptionsOnUI repeats this check.
        if (SalvorDataUtil.getOptionsComplete(this)) {
            disableAllEditButtons();
        }
    }

    /**
     * Returns null when nothing is stored under the option key; the key is computed twice, once
     * for the check and once for the lookup.
     */
    protected EquipmentOptions getOptionsFromDatabase() {
        EquipmentOptions equipmentOptions = null;
        if (dataService.getPersistenceService().exists(QuickValPhotoCaptureConfigurator.getOptionKey(this))) {
            equipmentOptions = dataService.getPersistenceService()
                    .find(QuickValPhotoCaptureConfigurator.getOptionKey(this), EquipmentOptions.class);
        }

        return equipmentOptions;
    }

    protected void getOptionsFromServiceAndDisplay() {
        try {
            setProgressBar(true);
            // Progress stays visible and done stays disabled until one of the callbacks runs.
            // onSuccess saves the result and then hands it to displayOptionsOnUI, which switches
            // to the UI thread; onFailure switches to the UI thread itself.
            SDKConfigurator.getEquipmentOptionsHandler().getOptions(new OnHandlerCompletion<EquipmentOptions, RESTErrorResponse>() {
                @Override
                public void onSuccess(final EquipmentOptions result) {
                    try {
                        OptionsUtil.markServerOptions(result);
                        DataService.getInstance(ReviewFeaturesActivity.this)
                                .getPersistenceService().save(QuickValPhotoCaptureConfigurator.getOptionKey(ReviewFeaturesActivity.this), result);
                    } catch (Exception ex) {
                        // A failed save is only logged; the fetched options are still displayed
                        // below.
                        log.e(TAG, "onSuccess: ", ex);
                    }
                    displayOptionsOnUI(result);
                }

                @Override
                public void onFailure(final RESTErrorResponse restErrorResponse) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setProgressBar(false);
                            // setProgressBar(false) has just enabled done, so it is disabled again
                            // because there are no options to submit.
                            doneButton.setEnabled(false);
                            MessageAndTitle messageAndTitle = QvMessageHelper.getMessageAndTitle(ReviewFeaturesActivity.this, restErrorResponse);
                            MessageHelper.showPopupError(ReviewFeaturesActivity.this, messageAndTitle);
                        }
                    });
                }
            });
        } catch (Exception ex) {
            // Covers a synchronous throw from the handler lookup or the call, in which case
            // neither callback runs.
            log.e(TAG, ex.getMessage());
            setProgressBar(false);
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    protected void displayOptionsOnUI(final EquipmentOptions equipmentOptions) {
        // runOnUiThread runs the block at once when called from onResume, and posts it when called
        // from the service callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setProgressBar(false);
                showEquipmentOptions(equipmentOptions);
                // Rows fetched from the service exist only now, after getOptions checked this.
                if (SalvorDataUtil.getOptionsComplete(ReviewFeaturesActivity.this)) {
                    disableAllEditButtons();
                }
            }
        });
    }

    /**
     * Removes all existing rows first, so repeated resumes never duplicate groups. Each row's
     * title is the group name, and its list holds the abbreviation descriptions of the selected
     * items only; a group with nothing selected shows an empty list.
     */
    private void showEquipmentOptions(final EquipmentOptions equipmentOptions) {
        final List<OptionGroup> optionGroups = equipmentOptions.getOptionGroups();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final LinearLayout mainLayout = (LinearLayout) findViewById(R.id.feature_list_container);
        mainLayout.removeAllViews();

        // Sized to the group count and filled in loop order, so every slot is set by the end of
        // the loop.
        editButtons = new TextView[optionGroups.size()];
        int index = 0;

        for (final OptionGroup optionGroup : optionGroups) {
            final LinearLayout featureItemLayout = (LinearLayout) inflater.inflate(R.layout.view_review_features_item, null);
            mainLayout.addView(featureItemLayout);

            TextView featureItemTitle = (TextView) featureItemLayout.findViewById(R.id.review_feature_item_title);
            featureItemTitle.setText(optionGroup.getOptionGroupName());

            // Collect the descriptions of the selected options
            List<OptionGroupItem> optionGroupItems = optionGroup.getOptions();
            List<String> optionGroupNameList = new ArrayList<>();
            for (OptionGroupItem optionGroupItem : optionGroupItems) {
                if (optionGroupItem.isSelected()) {
                    optionGroupNameList.add(optionGroupItem.getOption().getAbbreviationDescription());
                }
            }

            final Object[] objectList = optionGroupNameList.toArray();
            // Converts the Object[] from toArray into a String[] for the ArrayAdapter.
            final String[] optionListArray = Arrays.copyOf(objectList, objectList.length, String[].class);
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.view_features_list_item, optionListArray);

            // Initialize option list dynamically
            ListView listField = (ListView) featureItemLayout.findViewById(R.id.review_feature_item_list);
            listField.setAdapter(arrayAdapter);
            // Sizes the list so that all of its rows show at once inside the row layout.
            setListViewHeightBasedOnChildren(listField);

            TextView applyEdit = (TextView) featureItemLayout.findViewById(R.id.review_feature_edit);
            applyEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each listener captures its own final optionGroup, so every link opens the
                    // group of its own row.
                    goToReviewFeature(optionGroup);
                }
            });

            editButtons[index++] = applyEdit;
        }

        mainLayout.requestLayout();
    }

    protected void goToReviewFeature(OptionGroup optionGroup) {
        Intent intent = new Intent(this, EditFeatureActivity.class);
        Bundle extras = new Bundle();
        // The group travels as a Serializable under this key, and the editor has to read the same
        // key.
        extras.putSerializable("OPTION_GROUP_ITEM", optionGroup);
        intent.putExtras(extras);
        startActivity(intent);
    }

    /**
     * Keeps the done button enabled exactly when the progress bar is hidden.
     */
    protected  void setProgressBar(boolean status)
    {
        if (status) {
            progressBar.setVisibility(View.VISIBLE);
            doneButton.setEnabled(false);
        }
        else {
            progressBar.setVisibility(View.GONE);
            doneButton.setEnabled(true);
        }
    }

    /**
     * Reads the stored options and saves them back under the same key. Failures in either step are
     * only logged, and the submit result is set and the activity finished in every case.
     */
    public void submitEditedEquipmentFeature(View view) {
        EquipmentOptions equipmentOptions = null;
        try {
            equipmentOptions = getOptionsFromDatabase();
        } catch (Exception ex) {
            log.e(TAG, "submitEditedEquipmentFeature: ", ex);
        }
        try {

            dataService.getPersistenceService().save(QuickValPhotoCaptureConfigurator.getOptionKey(this), equipmentOptions);
        } catch (Exception ex) {
            Log.e(TAG, "submitEditedEquipmentFeature: " + ex.getMessage(), ex);
        }
        setResult(RESULT_OPTIONS_SUBMITTED);
        finish();
    }

    /**
     * Sets the list height to the sum of every item's measured height plus one divider between
     * each pair of items. For example, three rows of 40 px with a 2 px divider give 120 + 2 × 2 =
     * 124. An empty adapter gives 0, because Math.max keeps the divider count from going negative.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Passes the previous view back in as convertView, so the adapter may reuse one view
            // for measuring; layout params are set on the first view only.
            view = listAdapter.getView(i, view, listView);
            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    protected void disableAllEditButtons() {
        // Before the first render there are no links, so there is nothing to disable.
        if (editButtons == null) {
            return;
        }

        for (TextView button : editButtons) {
            button.setEnabled(false);
        }
    }
}
