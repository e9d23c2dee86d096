/*
 * Hosts SurveyFragment in survey_fragment_container.
 */
package com.belremex.qebase.activity;

import android.os.Bundle;

import com.belremex.qebase.R;
import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.uisurvey.SurveyFragment;

/**
 * The customer satisfaction survey, offered from the claim summary.
 */
public class SurveyActivity extends LogSupportActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey);
        // On recreation the fragment manager restores the fragment, so it is added only on first
        // creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.survey_fragment_container, new SurveyFragment())
                    .commit();
        }
    }
}
