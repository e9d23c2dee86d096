/*
 * Reuses the toolbar capture screen to check a lot number instead of a VIN. Its footer holds an
 * EnterLotNumberFragment. Manual entry comes back through the ManualVinSubmit callback
 * onVinSubmit. There the text is parsed as a long and compared with the lot number of the
 * inspection held by ScanLotActivity. On a match the inspection is returned to the caller with
 * result code 6; otherwise a mismatch dialog offers a retry or the list of all inspections.
 */
package com.belremex.sdk.android.uiquickvaluation.activity;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.belremex.sdk.android.uiquickvaluation.R;
import com.belremex.sdk.android.uiquickvaluation.fragment.EnterLotNumberFragment;
import com.belremex.sdk.android.vindecoding.ex.ToolbarCaptureActivity;
import com.belremex.sdk.android.vindecoding.fragment.EnterVINManuallyFragment;

public class EnterLotNumberActivity extends ToolbarCaptureActivity implements EnterVINManuallyFragment.ManualVinSubmit
{
    private static final String TAG = "EnterLotNumberActivity";

    protected EnterLotNumberFragment enterLotNumberFragment;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        toolbar = (Toolbar)findViewById(com.belremex.sdk.android.vindecoding.R.id.toolbar_vindecode);
        TextView toolbarTitle = (TextView) toolbar.findViewById(com.belremex.sdk.android.vindecoding.R.id.toolbar_logo);
        toolbarTitle.setText(getString(R.string.scan_lot_number));
        toggleQRCodeUI(false);
    }

    /**
     * Creates the fragment that manualLot, onVinSubmit and onBackPressed use. commit() is
     * asynchronous, so the fragment is attached a little after this returns.
     */
    @Override
    protected void addFooterElements(int footerId) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction footerFragmentTransaction = fragmentManager.beginTransaction();
        enterLotNumberFragment= new EnterLotNumberFragment();
        footerFragmentTransaction.add(footerId, enterLotNumberFragment);
        footerFragmentTransaction.commit();
        View footer = findViewById(footerId);
        footer.setVisibility(View.VISIBLE);
    }

    /**
     * Delegates to the footer fragment, so it requires addFooterElements to have run first.
     */
    public void manualLot(View v) {
        enterLotNumberFragment.manualLot(v);
    }

    @Override
    public void launchHelpOverlay() {
        // Overridden to do nothing, so no help overlay is shown on this screen.
        return;
    }

    @Override
    public void onVinSubmit(String lotNum) {
        log.i(TAG, "scanned lot string is " + lotNum);
        enterLotNumberFragment.dismissManualLot();
        // lot stays null when the text does not parse, e.g. "12A", which leads to the error
        // dialog. "00123" parses to 123.
        Long lot = null;
        try {
            lot = Long.parseLong(lotNum);
        } catch (NumberFormatException e) {
            log.e(TAG, "onVinSubmit: ", e);
        }
        // Long.equals is true only for another Long of equal value, so the stored lot number must
        // be a Long for a match to succeed.
        if (lot != null && lot.equals(ScanLotActivity.getInspectionView().getSlvgVndrLotNum())) {
            Intent intent = new Intent(this, InspectionDetailActivity.class);
            intent.putExtra("INTENT_INSPECTION_DETAILS", ScanLotActivity.getInspectionView());
            // The intent only carries the inspection back as result data under code 6;
            // InspectionDetailActivity is not started from here.
            setResult(6, intent);
            finish();
        } else {
            showErrorDialog();
        }
    }

    /**
     * Accepts any string.
     */
    public boolean validateLot(String lotNum) {
        return true;
    }

    @Override
    public void onBackPressed()
    {
        // Back first closes the lot keyboard if it is open, and leaves the screen only on a later
        // press.
        if(enterLotNumberFragment != null && enterLotNumberFragment.lotKeyboardIsOpen()) {
            enterLotNumberFragment.dismissManualLot();
        } else {
            super.onBackPressed();
        }
    }
    /**
     * OK opens AllInspectionsActivity without finishing this screen; Retry only dismisses the
     * dialog so the user can enter the lot again.
     */
    private void showErrorDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(com.belremex.sdk.android.common.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(EnterLotNumberActivity.this, AllInspectionsActivity.class);
                startActivity(intent);
            }
        });

        builder.setNegativeButton(com.belremex.sdk.android.common.R.string.retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setMessage(R.string.mismatch_dialog_message)
                .setTitle(R.string.mismatch_dialog_title);

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
