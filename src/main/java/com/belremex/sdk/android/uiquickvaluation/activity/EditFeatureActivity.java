/*
 * Lets the user edit the selections within one OptionGroup received as the "OPTION_GROUP_ITEM"
 * extra. Options that share a mutually exclusive group with at least one other option are shown
 * together as a radio group. All other options, including those alone in their group, are shown as
 * checkboxes. Each toggle changes only the in-memory local group, through updateEquipmentOption.
 * Changes are saved only by doneClicked, which merges them into the EquipmentOptions loaded at
 * start-up and stores them under the key from QuickValPhotoCaptureConfigurator. Back and the left
 * toolbar button close the screen without saving.
 */
package com.belremex.sdk.android.uiquickvaluation.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.belremex.sdk.android.common.Utility;
import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.common.events.AnalyticsEvent;
import com.belremex.sdk.android.common.events.CommonEventBus;
import com.belremex.sdk.android.common.util.AnalyticsUtility;
import com.belremex.sdk.android.common.view.AlertDialogFontHelper;
import com.belremex.sdk.android.domain.quickvaluation.EquipmentOptions;
import com.belremex.sdk.android.domain.quickvaluation.OptionGroup;
import com.belremex.sdk.android.domain.quickvaluation.OptionGroupItem;
import com.belremex.sdk.android.domain.quickvaluation.OptionGroupItemContent;
import com.belremex.sdk.android.enums.AnalyticsEventType;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.uiquickvaluation.R;
import com.belremex.sdk.android.uiquickvaluation.util.QuickValPhotoCaptureConfigurator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditFeatureActivity extends LogSupportActivity
{
    private static final String TAG = "EditFeatureAct";

    private LayoutInflater inflater;
    /**
     * Maps a mutually exclusive group name to its options; after pruning in onCreate, every list
     * here holds at least two items.
     */
    private Map<String, List<OptionGroupItem>> radioMap;
    private List<OptionGroupItem> checkboxList;

    private LinearLayout singleContainer;
    private LinearLayout checkboxContainer;

    /**
     * Row height in pixels, because LayoutParams sizes are in pixels. Info rows and radio buttons
     * share this height so each info icon lines up beside its radio button.
     */
    private final int CHOICE_ITEM_HEIGHT = 150;

    /**
     * The group as passed in the intent. Toggles change this object, and doneClicked copies
     * selections from it.
     */
    protected OptionGroup localOptionGroup;
    /**
     * The full stored option set; null when loading failed, in which case doneClicked finds no
     * group to update.
     */
    protected EquipmentOptions localEquipmentOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_feature);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbarLeft = (TextView) toolbar.findViewById(R.id.toolbar_left);
        TextView toolbarRight = (TextView) toolbar.findViewById(R.id.toolbar_right);
        toolbarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        toolbarRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doneClicked();
            }
        });
        // The caller must supply this extra; the title code below dereferences it without a null
        // check.
        localOptionGroup = (OptionGroup) getIntent().getExtras().getSerializable("OPTION_GROUP_ITEM");

        try {
            localEquipmentOptions = getLocalEquipmentOptions();
        } catch (Exception e) {
            log.e(TAG, "onCreate: ", e);
        }

        radioMap = new HashMap<String, List<OptionGroupItem>>();
        checkboxList = new ArrayList<OptionGroupItem>();

        // set title according to optiongroup's name, name>12 appended with "..."
        String title = localOptionGroup.getOptionGroupName();
        // Names over 12 characters are cut to 12 plus "...", e.g. "Entertainment" (13) becomes
        // "Entertainmen...".
        if(title.length()>12) {
            title = title.substring(0, 12) + "...";
        }
        TextView toolbarTitle = (TextView)findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.toolbar_edit_text)+ " " + title);

        /* Traverse the options for mutually exclusive groups,
        * adding them to radioMap as HashMap<Mutually_exclusive group, List<option>>.
        * Adding all the other options into checkboxList.
        */

        for (OptionGroupItem item : localOptionGroup.getOptions()) {
            String mutuallyExclusive = item.getOption().getMutuallyExclusiveGroup();
            if (mutuallyExclusive != null) {
                // Example: A and B in group "X", C in "Y", D with no group; this loop gives
                // radioMap {X:[A,B], Y:[C]} and checkboxList [D].
                if (radioMap.containsKey(mutuallyExclusive)) {
                    radioMap.get(mutuallyExclusive).add(item);
                } else {
                    List<OptionGroupItem> options = new ArrayList<OptionGroupItem>();
                    options.add(item);
                    radioMap.put(mutuallyExclusive, options);
                }
            } else {
                checkboxList.add(item);
            }
        }

        // A group with a single member cannot act as a radio choice, so it is moved to checkboxes.
        // Keys are removed in a second loop because removing them while iterating keySet() would
        // throw ConcurrentModificationException. Continuing the example: C is appended, giving
        // checkboxList [D, C], and only X remains.
        List<String> keysToClean = new ArrayList<String>();

        for (String key : radioMap.keySet()) {
            if (radioMap.get(key).size() == 1) {
                checkboxList.add(radioMap.get(key).get(0));
                keysToClean.add(key);
            }
        }

        for (String key : keysToClean) {
            radioMap.remove(key);
        }

        singleContainer = (LinearLayout) findViewById(R.id.single_choice_list_container);
        inflater = LayoutInflater.from(this);
        // HashMap iteration order is unspecified, so radio groups may not appear in the order the
        // options came in.
        for (String key : radioMap.keySet()) {
            RelativeLayout manualLayout = (RelativeLayout) inflater.inflate(R.layout.view_radiogroup_and_info, null);
            RadioGroup selectRadioGroup = (RadioGroup) manualLayout.findViewById(R.id.radio_group);
            LinearLayout infoLinearLayout = (LinearLayout) manualLayout.findViewById(R.id.radio_info_section);
            
            for (final OptionGroupItem item : radioMap.get(key)) {
                RelativeLayout customLayout = (RelativeLayout) inflater.inflate(R.layout.view_custom_radio_info, null);
                // Each option gets an info row of the same fixed height in a column beside the
                // RadioGroup.
                customLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, CHOICE_ITEM_HEIGHT));
                infoLinearLayout.addView(customLayout);
                ImageView infoImageView = (ImageView) customLayout.findViewById(R.id.edit_item_radio_button_info);
                infoImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OptionGroupItemContent content = item.getOption();
                        showInfoDialog(content.getAbbreviationDescription(), content.getDescription());
                    }
                });

                RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.view_custom_radio_button, null);
                radioButton.setText(item.getOption().getAbbreviationDescription());
                selectRadioGroup.addView(radioButton, LinearLayout.LayoutParams.WRAP_CONTENT, CHOICE_ITEM_HEIGHT);
                // The initial check is set before a listener is attached, so restoring saved state
                // neither changes the local group nor posts analytics.
                if(item.isSelected()) {
                    radioButton.setChecked(true);
                }
                // Checking one button makes the RadioGroup uncheck the previous one, which fires
                // this with false; both local items are updated that way. Analytics are posted
                // only for the newly checked option.
                radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        updateEquipmentOption(item.getOptionCode(), isChecked);
                        if (isChecked) {
                            // Post analytics event
                            final AnalyticsEvent analyticsEvent = new AnalyticsEvent("INFO_" + item.getOption().getAbbreviationDescription(), AnalyticsEventType.NULL.getDesc());
                            CommonEventBus.analyticsEventBus.post(analyticsEvent);
                        }
                    }
                });
            }
            singleContainer.addView(manualLayout);
            RelativeLayout line = (RelativeLayout) inflater.inflate(R.layout.view_edit_feature_border_line, null);
            singleContainer.addView(line);
        }

        checkboxContainer = (LinearLayout) findViewById(R.id.checkbox_list_container);
        for(final OptionGroupItem item : checkboxList) {
            RelativeLayout customLayout = (RelativeLayout) inflater.inflate(R.layout.view_edit_feature_checkbox_item, null);
            TextView featureItem =  ((TextView)customLayout.findViewById(R.id.edit_feature_checkbox_item_text));
            featureItem.setText(item.getOption().getAbbreviationDescription());
            checkboxContainer.addView(customLayout, LinearLayout.LayoutParams.WRAP_CONTENT, CHOICE_ITEM_HEIGHT);

            ImageView infoImageView = (ImageView) customLayout.findViewById(R.id.edit_item_checkbox_info);
            infoImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OptionGroupItemContent content = item.getOption();
                    showInfoDialog(content.getAbbreviationDescription(), content.getDescription());
                }
            });

            CheckBox cb = (CheckBox) customLayout.findViewById(R.id.edit_feature_checkbox);
            // As with the radio buttons, the initial state is set before the listener so that it
            // does not count as a user change.
            if(item.isSelected()) {
                cb.setChecked(true);
            }
            // Unlike the radio buttons, the analytics event is posted on both check and uncheck.
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateEquipmentOption(item.getOptionCode(), isChecked);
                    // Post analytics event
                    final AnalyticsEvent analyticsEvent = new AnalyticsEvent("INFO_" + item.getOption().getAbbreviationDescription(), AnalyticsEventType.NULL.getDesc());
                    CommonEventBus.analyticsEventBus.post(analyticsEvent);
                }
            });
        }
    }

    /**
     * Shows the option's abbreviation as the title and its description as the message. It also
     * posts an analytics event whose name ends in the header with all whitespace removed and
     * Utility.removeExtraSymbol applied, e.g. "Power Seats" becomes "PowerSeats" before that call.
     */
    private void showInfoDialog(String header, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final AlertDialog dialog = builder.setView(AlertDialogFontHelper.createMessageView(message, this)).setCustomTitle(AlertDialogFontHelper.createTitleView(header, this)).create();
        dialog.show();
        // Post analytics event
        AnalyticsUtility.postEvent(AnalyticsEventType.INFO_ICON.getDesc() + "_" + Utility.removeExtraSymbol(header.replaceAll("\\s", "")), AnalyticsEventType.NULL.getDesc());
    }

    @Override
    public void onBackPressed() {
        // Closes without calling doneClicked, so toggles made on this screen are not saved.
        finish();
    }

    /**
     * Only the first option with a matching code is updated; an unknown code changes nothing.
     */
    private void updateEquipmentOption(String optionCode, boolean isSelected) {
        for(OptionGroupItem item : localOptionGroup.getOptions()) {
            if(item.getOptionCode().equals(optionCode)) {
                item.setSelected(isSelected);
                break;
            }
        }
    }
    /**
     * Copies each local selection onto the option with the same code, inside the stored group with
     * the same group code. Stored options with no local counterpart keep their selection. If no
     * group matches, or no options are stored, nothing changes but the save still runs.
     */
    protected void doneClicked() {
        // A null stored option set is treated as an empty list, so the loop is skipped and the
        // save still runs.
        for (OptionGroup group : localEquipmentOptions == null ? Collections.<OptionGroup>emptyList() : localEquipmentOptions.getOptionGroups()) {

            if(group.getOptionGroupCode().equals(localOptionGroup.getOptionGroupCode())){
                for (OptionGroupItem item : group.getOptions()) {
                    for (OptionGroupItem localItem : localOptionGroup.getOptions()) {
                        if (item.getOptionCode().equals(localItem.getOptionCode())) {
                            item.setSelected(localItem.isSelected());
                        }
                    }
                }
                // Only the first stored group with a matching code is updated.
                break;
            }
        }

        saveEquipmentOptions();
        finish();
    }




    /**
     * Loads from persistence under the configurator's option key. On any exception only the
     * message is logged and null is returned.
     */
    protected EquipmentOptions getLocalEquipmentOptions() {
        try {
            String libraryKey = QuickValPhotoCaptureConfigurator.getOptionKey(this);
            return DataService.getInstance(this).getPersistenceService().find(libraryKey, EquipmentOptions.class);
        } catch (Exception e) {
            log.e(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * Uses the same key as getLocalEquipmentOptions, so the next load of this screen sees the
     * merged selections.
     */
    protected void saveEquipmentOptions() {
        try {
            String libraryKey = QuickValPhotoCaptureConfigurator.getOptionKey(this);
            DataService.getInstance(this).getPersistenceService().save(libraryKey, localEquipmentOptions );
        } catch (Exception e) {
            log.e(TAG, e.getMessage());
        }

    }

}
