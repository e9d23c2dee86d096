/*
 * Follows the call state once monitorCall registers it with the telephony service. It waits for
 * the phone to go off-hook, then on the next idle state unregisters itself and starts the
 * activity's own class with reorder-to-front, which brings the running instance forward instead of
 * stacking a new one.
 */
package com.belremex.sdk.android.common.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Watches a call placed from an activity and brings that activity back to the front when the
 * call ends.
 */
public class PhoneCallListener extends PhoneStateListener {

    private final Activity activity;
    private boolean callStarted = false;

    public PhoneCallListener(Activity activity) {
        this.activity = activity;
    }

    public void monitorCall() {
        TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        manager.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
            callStarted = true;
        } else if (state == TelephonyManager.CALL_STATE_IDLE && callStarted) {
            callStarted = false;
            TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            manager.listen(this, PhoneStateListener.LISTEN_NONE);
            Intent back = new Intent(activity, activity.getClass());
            back.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(back);
        }
    }
}
