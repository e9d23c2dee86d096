/*
 * Starts a VIN scan through the inherited initiateScan as soon as the screen is created, passing
 * VinEnterSalvorActivity as the class argument. A valid VIN goes to the configured
 * VinDecodeHandler. When matches come back, the VIN of the first match is saved through
 * SalvorDataUtil and forwarded, together with the matches and the image path, to
 * ConfirmVehicleSalvorActivity, and this screen then closes. An invalid VIN or an empty decode
 * shows an alert instead, and cancelling the scan just finishes the activity. Results for request
 * codes 11 and 442 are handed straight back to the caller.
 */
package com.belremex.sdk.android.uiquickvaluation.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.common.config.VinDecodeHandler;
import com.belremex.sdk.android.common.helper.MessageAndTitle;
import com.belremex.sdk.android.dto.PotentialVehicleMatches;
import com.belremex.sdk.android.dto.SelectedVehicleInfo;
import com.belremex.sdk.android.uiquickvaluation.R;
import com.belremex.sdk.android.uiquickvaluation.util.SalvorDataUtil;
import com.belremex.sdk.android.vindecoding.VinDecodingActivity;

public class ScanVinSalvorActivity extends VinDecodingActivity {
    private static final String TAG = "ScanVinSalvorActivity";

    ProgressDialog progressDialog;
    private String mVIN;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getIntent();

        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // setStatusBarColor exists only from API 21, so older devices keep the default bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(ScanVinSalvorActivity.this,R.color.header_background));
        }

        initiateScan(VinEnterSalvorActivity.class);
    }

    /**
     * Handles settings item selection.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks the settings item as handled without doing anything, so the
        // superclass never sees it.
        if (item.getItemId() == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCancelled() {
        goBack();
    }

    @Override
    protected void onValidVin(String vin, String imagePath) {
        goToCCCVINDecodeService(vin,imagePath);
    }

    @Override
    protected void onInvalidVin(String vin, String imagePath) {
        showErrorDialog();
    }

    public void goToCCCVINDecodeService(final String vin, final String imagePath) {

        try {
            // All UI work inside the callback is wrapped in runOnUiThread, and the progress dialog
            // is hidden whatever the outcome.
            SDKConfigurator.getVinDecodeHandler().decode(vin,false, new VinDecodeHandler.OnVinDecode() {
                @Override
                public void onDecode(PotentialVehicleMatches potentialVehicleMatches, final MessageAndTitle messageAndTitle) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                        }
                    });

                    if (potentialVehicleMatches != null) {
                        // The first potential match is taken as the decoded vehicle and cast to
                        // SelectedVehicleInfo, and its VIN is saved before navigating.
                        mVIN = ((SelectedVehicleInfo) potentialVehicleMatches.getInfos().get(0)).getVin();
                        SalvorDataUtil.saveVin(ScanVinSalvorActivity.this, mVIN);
                        goToConfirmVehicle(potentialVehicleMatches,imagePath);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showErrorMessage(messageAndTitle.getTitle(), messageAndTitle.getMessage());
                            }
                        });
                    }
                    // This runs after goToConfirmVehicle has already read mVIN, so the extras
                    // carry the decoded VIN while the field ends up holding the scanned one.
                    if (vin != null && !vin.equals("")) {
                        mVIN = vin;
                    }
                }
            }, false);

        } catch (Exception e) {
            log.e(TAG, "goToCCCVINDecodeService: ", e);
        }

    }

    public void goToConfirmVehicle(PotentialVehicleMatches potentialVehicleMatches, String imagePath) {
        Intent goToConfirmVehicle = new Intent(ScanVinSalvorActivity.this, ConfirmVehicleSalvorActivity.class);
        goToConfirmVehicle.putExtra("potential_matches", potentialVehicleMatches);
        goToConfirmVehicle.putExtra("put_extra_vin", mVIN);
        goToConfirmVehicle.putExtra("intent_from_activity", "intent_from_scan_vin");
        goToConfirmVehicle.putExtra("put_extra_image_path",imagePath);
        // Because this activity finishes right away, the forward-result flag sends
        // ConfirmVehicleSalvorActivity's result to whoever started this screen.
        goToConfirmVehicle.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(goToConfirmVehicle);
        finish();
    }

    private void goBack() {
        finish();
    }

    private void showErrorDialog() {
        showErrorMessage(getString(R.string.invalid_vin_title), getString(R.string.invalid_vin_message));
    }

    /**
     * Creates a dialog only when none is held. hideProgress clears the field, so the next call
     * builds a fresh dialog.
     */
    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(ScanVinSalvorActivity.this); //creating new progress dialog
            progressDialog.setMessage(getString(R.string.progress_loading_text));
            progressDialog.show();
        }
    }

    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.hide();
            progressDialog = null;
        }
    }

    private void showErrorMessage(final String title, final String message)
    {
        // The alert is built on the UI thread, so this method can be called from the decode
        // callback as well as from the scan callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(ScanVinSalvorActivity.this);
                builder.setTitle(title)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For either request code with non-null data, the result code and data are passed through
        // unchanged and the screen closes; any other code, or null data, leaves the activity open.
        if (requestCode == 11 && data != null) {
            setResult(resultCode, data);
            finish();
        }

        if (requestCode == 442 && data != null) {
            setResult(resultCode, data);
            finish();
        }
    }


}
