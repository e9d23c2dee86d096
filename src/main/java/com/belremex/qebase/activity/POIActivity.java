package com.belremex.qebase.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.belremex.qebase.R;
import com.belremex.qebase.helper.Utility;
import com.belremex.qebase.userhistory.QeDataUtil;
import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.services.data.DataService;

/**
 * The claim's point-of-impact step: the owner picks where the vehicle was hit (1 to 12, clockwise
 * from the front). The choice is kept for the claim and the start screen takes it to its next step.
 */
public class POIActivity extends LogSupportActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poi);
        GridView grid = findViewById(R.id.poi_grid);
        grid.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.poi_names)));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    QeDataUtil.savePoi(DataService.getInstance(POIActivity.this), position + 1);
                } catch (Exception e) {
                    throw new IllegalStateException("Unable to initialize dataservice", e);
                }
                Utility.getPreferences(POIActivity.this).edit()
                        .remove(getString(R.string.shared_pref_key_for_poi_screen)).apply();
                startActivity(new Intent(POIActivity.this, SplashActivity.class));
                finish();
            }
        });
    }
}
