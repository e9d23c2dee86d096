/*
 * Requests CALL_PHONE and WRITE_EXTERNAL_STORAGE through the SDK's PermissionsHelper. It then
 * starts the splash screen and finishes, whether the permissions were granted or not. The system's
 * answer must be forwarded to the helper, which then calls the OnSuccess.
 */
package com.belremex.qebase.permissions;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;

import com.belremex.qebase.activity.SplashActivity;
import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.common.callback.OnSuccess;
import com.belremex.sdk.android.common.permission.PermissionsHelper;

/**
 * Asks for the phone and storage permissions the app needs, then starts it again.
 */
public class DevicePermissionsActivity extends LogSupportActivity {

    private PermissionsHelper permissionsHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionsHelper = new PermissionsHelper(this);
        // The granted flag is not read, so the splash screen starts in every case.
        permissionsHelper.On(new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new OnSuccess() {
                    @Override
                    public void success(boolean granted) {
                        startActivity(new Intent(DevicePermissionsActivity.this, SplashActivity.class));
                        finish();
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper gets the system's answer only through this forwarding.
        permissionsHelper.handlePermissionResults(requestCode, permissions, grantResults);
    }
}
