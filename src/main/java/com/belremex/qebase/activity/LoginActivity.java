/*
 * The login button runs logon, which checks both fields and the consent box and then calls
 * MCEPClientService.onLogon; its callbacks are brought back to the UI thread. On success
 * onLoggedOn sets up the claim's keys and AppState, records consent, and saves the claim to
 * preferences and the user history. For a claim with no stored photos it also marks the pending
 * steps. It then asks for the claim info and calls goOn whether or not that succeeds.
 */
package com.belremex.qebase.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.belremex.qebase.R;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.qebase.appconfig.ConfigLookup;
import com.belremex.qebase.consent.ConsentController;
import com.belremex.qebase.helper.KeyHelper;
import com.belremex.qebase.helper.Utility;
import com.belremex.qebase.userhistory.QeDataUtil;
import com.belremex.qebase.userhistory.UserInfoHistory;
import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.common.config.VideoChatConfigurator;
import com.belremex.sdk.android.domain.claiminfo.ClaimInfoResponse;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.callback.OnCCCAPIActionCallback;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.services.rest.context.ENVFactory;
import com.belremex.sdk.android.upload.MCEPClientService;
import com.fasterxml.jackson.core.type.TypeReference;

/**
 * Logs a claim on with its reference and the owner's last name, once the user accepted the terms
 * of use and privacy policy, and keeps the claim's owner and adjuster. Then the start screen takes
 * the claim to its next step, or the video chat opens when a video chat link started the app.
 */
public class LoginActivity extends LogSupportActivity {

    /**
     * Boolean extra: when true and a video chat handler is configured, the video chat opens after
     * login instead of the start screen.
     */
    public static final String EXTRA_VIDEO_CHAT = "VIDEO_CHAT";
    /**
     * Boolean extra: when true the error line shows the updated-terms message as soon as the
     * screen opens.
     */
    public static final String EXTRA_UPDATED_EULA = "sp_go_to_login_for_updated_eula";

    private EditText claimInput;
    private EditText lastNameInput;
    private CheckBox consentCheckBox;
    private TextView errorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        claimInput = findViewById(R.id.claim_ref_input);
        lastNameInput = findViewById(R.id.last_name_input);
        consentCheckBox = findViewById(R.id.consent_checkbox);
        errorText = findViewById(R.id.login_error);

        // Fields are prefilled from the deep-link preference keys, falling back to the claim and
        // last name already held in AppState.
        String claimId = Utility.getPreferences(this).getString(Utility.DEEP_LINK_CLAIM_ID, AppState.CLAIM_REF_ID);
        String lastName = Utility.getPreferences(this).getString(Utility.DEEP_LINK_LAST_NAME, AppState.LAST_NAME);
        claimInput.setText(claimId);
        lastNameInput.setText(lastName);
        if (getIntent().getBooleanExtra(EXTRA_UPDATED_EULA, false)) {
            errorText.setText(R.string.login_updated_terms);
        }
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logon();
            }
        });
    }

    private void logon() {
        // Input is trimmed, so a field of only spaces counts as empty.
        final String claimId = claimInput.getText().toString().trim();
        final String lastName = lastNameInput.getText().toString().trim();
        if (claimId.isEmpty() || lastName.isEmpty()) {
            errorText.setText(R.string.login_missing_fields);
            return;
        }
        // Consent is checked after the fields, so when both are missing only the missing-fields
        // message shows.
        if (!consentCheckBox.isChecked()) {
            errorText.setText(R.string.login_terms_required);
            return;
        }
        // Clears any earlier message before the request goes out.
        errorText.setText(null);
        // This same service instance is handed to onLoggedOn, so getClaimInfo runs on the service
        // that made the logon.
        final MCEPClientService service = new MCEPClientService(ENVFactory.getInstance(this).getSHARED_ENV());
        service.onLogon(claimId, lastName,
                new OnCCCAPIActionCallback() {
                    @Override
                    public void onSuccess() {
                        // The callbacks may arrive off the UI thread; views are touched and
                        // screens started only inside runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onLoggedOn(claimId, lastName, service);
                            }
                        });
                    }

                    @Override
                    public void onFailure(RESTErrorResponse error, int statusCode, Throwable t) {
                        // Uses the server's first error detail when there is one, otherwise the
                        // generic connection message; the line reads as the failure title, a
                        // colon, then that text.
                        final String message = error != null && error.firstErrorIsNotNull()
                                ? error.getFirstError().getDetail()
                                : getString(R.string.internet_connection_unavailable_default);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                errorText.setText(getString(R.string.login_failure_title) + ": " + message);
                            }
                        });
                    }
                });
    }

    private void onLoggedOn(String claimId, String lastName, MCEPClientService service) {
        // One timestamp serves both the last-login preference and the history entry, so the two
        // match.
        long now = System.currentTimeMillis();
        KeyHelper.setupKeys(claimId, this);
        AppState.CLAIM_REF_ID = claimId;
        AppState.LAST_NAME = lastName;
        // The video collection key is the configured prefix with the claim id appended, one key
        // per claim.
        AppState.VIDEO_COLLECTION_KEY = getString(R.string.video_collection_key) + claimId;
        new ConsentController(this).recordConsent(claimId);

        android.content.SharedPreferences.Editor editor = Utility.getPreferences(this).edit()
                .putString(getString(R.string.shared_pref_claim_ref_key), claimId)
                .putString(getString(R.string.shared_pref_last_name_key), lastName)
                .putLong(getString(R.string.shared_pref_last_login_time), now);
        // hasPhotos also returns false when the data store cannot be opened, so such a claim gets
        // every step marker.
        if (!hasPhotos()) {
            // A new claim goes through its steps: VIN, then the point of impact and the video
            // where the app asks for them; each step ends its marker.
            editor.putString(getString(R.string.shared_pref_key_for_vin_screen), getString(R.string.shared_pref_key_for_vin_screen));
            editor.putString(getString(R.string.shared_pref_key_for_poi_screen), getString(R.string.shared_pref_key_for_poi_screen));
            if (ConfigLookup.videoMandatory(this)) {
                editor.putString(getString(R.string.shared_pref_key_for_video_screen), getString(R.string.shared_pref_key_for_video_screen));
            }
        }
        // apply writes to disk in the background; the new values can be read from the preferences
        // at once.
        editor.apply();
        Utility.addUserInfoHistory(this, new UserInfoHistory(claimId, now));

        // The claim's owner and adjuster are kept for the screens' contact menus; the next screen
        // opens whether or not they came.
        service.getClaimInfo(new BaseCCCAPIRequestCallback<ClaimInfoResponse>() {
            @Override
            public TypeReference<ClaimInfoResponse> getSuccessTypeReference() {
                return new TypeReference<ClaimInfoResponse>() {
                };
            }

            @Override
            public void onSuccess(ClaimInfoResponse claimInfo) {
                try {
                    // A failure while saving the claim info is only logged; the login still goes
                    // on.
                    QeDataUtil.saveClaimInfo(DataService.getInstance(LoginActivity.this), claimInfo);
                } catch (Exception e) {
                    log.e("LoginActivity", "claim info not kept", e);
                }
                goOn();
            }

            @Override
            public void onFailure(RESTErrorResponse error, int statusCode, Throwable t) {
                goOn();
            }
        });
    }

    private void goOn() {
        // When the extra is set but no handler is configured, the start screen opens instead.
        if (getIntent().getBooleanExtra(EXTRA_VIDEO_CHAT, false) && VideoChatConfigurator.getVideoChatHandler() != null) {
            startActivity(new Intent(this, VideoChatConfigurator.getVideoChatHandler().getVideoChatActivity().getClass()));
        } else {
            startActivity(new Intent(this, SplashActivity.class));
        }
        // Finishing keeps Back from returning to the login form.
        finish();
    }

    /**
     * True only when the collection named by IMAGE_COLLECTION_POINTER exists in the store; any
     * exception gives false.
     */
    private boolean hasPhotos() {
        try {
            DataService dataService = DataService.getInstance(this);
            return dataService.imageCollectionExists(
                    dataService.getForType(CustomerPhotoCaptureActivity.IMAGE_COLLECTION_POINTER, String.class));
        } catch (Exception e) {
            return false;
        }
    }
}
