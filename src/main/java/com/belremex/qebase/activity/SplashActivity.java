/*
 * Acts as the launch screen that decides where the app opens, and the path through it is
 * asynchronous and strictly ordered. onCreate reads any dynamic link first, then checks
 * terms-of-use and privacy consent for the claim. Next it logs on again with the saved claim and
 * last name. After that it either handles a push notification, enters the video chat flow, or
 * routes by saved preference keys to login, summary, review, VIN scan, POI, video or photo
 * capture. Claim state passes between steps through the activity's fields, the static AppState and
 * the app's SharedPreferences, and every branch ends by starting another screen and finishing this
 * one.
 */
package com.belremex.qebase.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.belremex.qebase.R;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.qebase.appconfig.ConfigLookup;
import com.belremex.qebase.consent.ConsentController;
import com.belremex.qebase.helper.KeyHelper;
import com.belremex.qebase.helper.MenuHelper;
import com.belremex.qebase.helper.Utility;
import com.belremex.qebase.userhistory.LogoutTask;
import com.belremex.qebase.userhistory.QeDataUtil;
import com.belremex.qebase.userhistory.UserInfoHistory;
import com.belremex.qebase.userhistory.UserInfoHistoryList;
import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.common.adjuster.ContactInfoResponse;
import com.belremex.sdk.android.common.callback.OnComplete;
import com.belremex.sdk.android.common.callback.OnSuccess;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.common.config.VideoChatConfigurator;
import com.belremex.sdk.android.common.handler.AnalyticsHandler;
import com.belremex.sdk.android.common.helper.MessageHelper;
import com.belremex.sdk.android.common.helper.NetworkStatus;
import com.belremex.sdk.android.common.logging.SDKLoggerFactory;
import com.belremex.sdk.android.common.provider.RunTimeVariableProvider;
import com.belremex.sdk.android.domain.claiminfo.ClaimInfoResponse;
import com.belremex.sdk.android.domain.legacy.TcorResponse;
import com.belremex.sdk.android.domain.retake.RequestVideo;
import com.belremex.sdk.android.domain.retake.RetakeImage;
import com.belremex.sdk.android.domain.status.StatusResponse;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.callback.OnCCCAPIActionCallback;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.services.ext.AsyncHttpClientLogAdaptor;
import com.belremex.sdk.android.services.rest.context.ENVFactory;
import com.belremex.sdk.android.upload.MCEPClientService;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SplashActivity extends LogSupportActivity {

    /**
     * Request code for a video chat prompt; the code below does not use it to start or match any
     * activity.
     */
    public static final int 	REQUEST_VIDEO_CHAT_PROMPT = 123;
    private static final String TAG 					  = "SplashActivity";
    /**
     * Request code that goToTakePhotos passes to startActivityForResult; onActivityResult matches
     * it to route after photo capture.
     */
    public static final int     PHOTO_CAPTURE_RESULT      = 1;
    /**
     * Delay in milliseconds before the login screen opens when no saved claim state is found.
     */
    private final int 		 	SPLASH_DISPLAY_LENGTH 	  = 3000;
    /**
     * Delay in milliseconds before resuming into the summary or review screen from saved state.
     */
    private final int		 	SPLASH_DISPLAY_SHORT_LENGTH = 500;

    private SharedPreferences 	sharedPref;
    private DataService        	dataService;
    private MCEPClientService  	service;
    private ConsentController  consentController;

    /**
     * Video call address built from the deep link; it stays null unless both session and pin
     * arrive, and null means the normal flow rather than video chat.
     */
    private String 			   	sightCallURL;
    /**
     * Video chat session and pin from the deep link; when both are set, the login screen is opened
     * with the VIDEO_CHAT extra.
     */
    private String 			   	session = null;
    private String			   	pin = null;
    /**
     * Claim ID and last name taken from the deep link; they are preferred over AppState when
     * looking up consent and before a video chat logon.
     */
    private String			   	claimId;
    private String			   	lastName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Starts the analytics service only when config enables it and the SDK supplies a handler;
        // otherwise nothing is started.
        if(ConfigLookup.analyticsEnabled(this)) {
            log.v(TAG, "Analytics enabled.");
            AnalyticsHandler callback =	SDKConfigurator.getAnalyticsHandler();
            if (callback != null) {
                startService(new Intent(this, callback.getService()));
            }
        }

        // Data service setup failure is rethrown as RuntimeException, so the activity cannot start
        // without local storage.
        try {
            dataService = DataService.getInstance(this);
        } catch (Exception e) {
            log.e(TAG, "onCreate: ", e);
            throw new RuntimeException("Unable to initialize dataservice");
        }

        service = new MCEPClientService(ENVFactory.getInstance(this).getSHARED_ENV());

        consentController = new ConsentController(this);

        // sharedPref must be assigned before restoreStaticClaimLname, which reads the saved claim
        // and last name from it.
        sharedPref = getApplicationContext().getSharedPreferences(
                getString(R.string.shared_pref_key), Context.MODE_PRIVATE);

        restoreStaticClaimLname();

        // Last step of the chain: without a video link it routes normally; with one it makes sure
        // the user is logged on before the video chat prompt.
        OnComplete vidChatOrNormalOnComplete = new OnComplete() {
            @Override
            public void complete() {
                log.d(TAG, "vidChatOrNormalOnComplete complete() called");

                if (sightCallURL == null) {
                    log.v(TAG, "vidChatOrNormalOnComplete complete: Not video chat flow.");
                    proceedToNextScreen();
                } else {
                    log.v(TAG, "vidChatOrNormalOnComplete complete: video chat flow");

                    OnSuccess callback = new OnSuccess() {
                        @Override
                        public void success(boolean success) {
                            if (success) {
                                goToVideoChatPrompt();
                            } else {
                                log.i(TAG, "Exiting - Video Chat initialization failed!");
                            }
                        }
                    };

                    // A stored, unexpired login or an authenticated service is enough; otherwise
                    // the deep link claim and last name replace AppState so the logon uses the
                    // link's claim.
                    if (isAlreadyLoggedIn() || (service != null && service.isAuthenticated())) {
                        callback.success(true);
                    } else {
                        AppState.CLAIM_REF_ID = claimId;
                        AppState.LAST_NAME = lastName;
                        reauthenticateFromSavedClaim(callback);
                    }
                }
            }
        };

        // Runs after consent is confirmed; it switches to the UI thread because the consent
        // callback may arrive off it, then logs on again before any routing.
        OnComplete postConsentValidationComplete = new OnComplete() {
            @Override
            public void complete() {
                log.d(TAG, "postConsentValidationComplete complete() called");

                SplashActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        log.d(TAG, "postConsentValidationComplete run() called");

                        // The push or normal route runs whether the logon result is true or false;
                        // on false a failure dialog may already be showing. If no claim is saved,
                        // this callback is never reached because the login screen opens instead.
                        reauthenticateFromSavedClaim(new OnSuccess() {
                            @Override
                            public void success(boolean success) {
                                log.d(TAG, "reauthenticateFromSavedClaim success() called with: success = [" + success + "]");

                                if (pushNotificationExists()) {
                                    log.v(TAG, "push notification exists");
                                    handlePushNotifications();
                                } else {
                                    log.v(TAG, "no push notification");
                                    vidChatOrNormalOnComplete.complete();
                                }
                            }
                        });
                    }
                });
            }
        };

        // First link in the chain; parseDynamicLinkVariables calls it once the deep link is read,
        // whether that read succeeded or failed.
        OnComplete tourPpValidationComplete = new OnComplete() {
            @Override
            public void complete() {
                log.d(TAG, "validateConsentThenProceed complete() called");
                validateUserTouPpConsent(postConsentValidationComplete);
            }
        };

        // Starts the whole chain: deep link, then consent, then logon, then routing.
        parseDynamicLinkVariables(tourPpValidationComplete);
    }

    /**
     * Picks the consent language from the device locale and passes a callback that either
     * continues the chain, sends the user to login, or closes the screen.
     */
    private void validateUserTouPpConsent(OnComplete postConsentValidationComplete) {
        log.d(TAG, "validateUserTouPpConsent() called with: postConsentValidationComplete = [" + postConsentValidationComplete + "]");

        ConsentController.ConsentValidationCallback consentValidationCallback = new ConsentController.ConsentValidationCallback() {

            @Override
            public void onConsented() {
                log.d(TAG, "onConsented() called");
                postConsentValidationComplete.complete();
            }

            @Override
            public void onNeedsConsent() {
                log.d(TAG, "onNeedsConsent() called");
                Intent intent = new Intent(SplashActivity.this, QeActivityProvider.getLoginActivity());
                if(session != null && pin != null) {
                    intent.putExtra("VIDEO_CHAT", true);
                }

                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(Throwable t, String message) {
                log.d(TAG, "onFailure() called with: t = [" + t + "], message = [" + message + "]");

                // Do not log in if we catch an error trying to check/validate stored consent
                finish();
            }
        };

        // The deep link claim wins over the restored AppState claim, so a link for another claim
        // is checked against that claim's consent.
        String lookupKey = claimId != null ? claimId : AppState.CLAIM_REF_ID;

        // Only the language part of the default locale counts, so both es-ES and es-MX take the
        // Spanish path and every other language takes English.
        if ("es".equalsIgnoreCase(Locale.getDefault().getLanguage())) { // ISO 639-1 language codes
            log.v(TAG, "validating spanish consent");
            consentController.validateEspConsentForClaim(lookupKey, consentValidationCallback);
        } else {
            log.v(TAG, "validating english consent");
            consentController.validateEngConsentForClaim(lookupKey, consentValidationCallback);
        }
    }

    /**
     * Reports a push only when the launch intent's extras carry a non-null eventType string; the
     * other keys are just logged.
     */
    private boolean pushNotificationExists() {
        log.d(TAG, "pushNotificationExists() called");
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            log.d(TAG, "onCreate: bundle " + bundle.toString());
            for (String key : bundle.keySet()) {
                log.d(TAG, key + " is a key in the bundle ***");
                log.d(TAG, key + " value is " + bundle.get(key));
            }

            String eventStatus = bundle.getString("eventType");
            log.d(TAG, "eventType: " + eventStatus);
            return eventStatus != null;
        } else {
            return false;
        }
    }

    /**
     * Routes by the push event type: retake requests, estimate availability (when sharing is
     * configured) and quick validation all open the summary, and any other event falls back to the
     * normal next screen.
     */
    private void handlePushNotifications() {
        log.d(TAG, "handlePushNotifications() called");
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            log.d(TAG, "handlePushNotifications: bundle " + bundle.toString());
            for (String key : bundle.keySet()) {
                log.d(TAG, key + " is a key in the bundle ***");
                log.d(TAG, key + " value is " + bundle.get(key));
            }

            String eventStatus = bundle.getString("eventType");
            if (eventStatus != null) {
                //RETAKE REQUEST
                if (eventStatus.equals(StatusResponse.QESTATUS_CODE.QE_RETAKE_REQ.toString())) {
                    log.v(TAG, "Retake push");
                    String jsonData = bundle.getString("retake");

                    if (jsonData != null && !jsonData.isEmpty()) {
                        Gson gson = new Gson();
                        log.d(TAG, "onCreate: push bundle " + gson);
                        RetakeImage[] retakeImages = gson.fromJson(jsonData, RetakeImage[].class);
                        // Cleared before filling so that groups from an earlier push do not mix
                        // with this one.
                        AppState.issuePhotoList.clear();

                        for (RetakeImage item : retakeImages) {
                            // Appends to the existing list for this reason, or creates a new
                            // single-item list the first time the reason appears.
                            if (AppState.issuePhotoList.containsKey(item.getRetakeReason())) {
                                List<RetakeImage> issuePhotoList = AppState.issuePhotoList.get(item.getRetakeReason());
                                issuePhotoList.add(item);
                                AppState.issuePhotoList.put(item.getRetakeReason(), issuePhotoList);
                            } else {
                                List<RetakeImage> issuePhotoList = new ArrayList<>();
                                issuePhotoList.add(item);
                                AppState.issuePhotoList.put(item.getRetakeReason(), issuePhotoList);
                            } ;
                        }
                    }

                    /**
                     * Retrieve requested video (part of retake push)
                     */
                    jsonData = bundle.getString("requestVideo");
                    // The requested video is parsed and stored even when the retake array was
                    // missing or empty, so the summary sees whatever the push carried.
                    Gson gson = new Gson();
                    AppState.requestedVideo = gson.fromJson(jsonData, RequestVideo.class);
                    goToSummary();
                    return;
                }

                // The estimate event is handled only when sharing is enabled in config; otherwise
                // it falls through to the later checks.
                if (ConfigLookup.shareEstimate(this)) {
                    if (eventStatus.equals("ESTIMATE_AVAILABLE")) {
                        log.v(TAG, "share estimate + estimate available");
                        goToSummary();
                        return;
                    }
                }

                if (eventStatus.equals(StatusResponse.QESTATUS_CODE.QV_WAIT_IMG.toString())) {
                    log.v(TAG, "quick val push");
                    goToSummary();
                    return;
                }

                log.v(TAG, "no condition satisfied from push, proceed to next screen");
                proceedToNextScreen();
            }
        } else {
            log.v(TAG, "invalid push, proceed to next screen");
            proceedToNextScreen();
        }
    }

    /**
     * Reads a pending dynamic link from the launch intent; both the success and failure listeners
     * call onComplete, so the chain goes on without a link.
     */
    private void parseDynamicLinkVariables(final OnComplete onComplete) {
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        if (pendingDynamicLinkData != null && pendingDynamicLinkData.getLink() != null) {
                            Uri deepLink = pendingDynamicLinkData.getLink();

                            session = Uri.decode(deepLink.getQueryParameter("session"));
                            pin = Uri.decode(deepLink.getQueryParameter("pin"));

                            String agentFirstName    = Uri.decode(deepLink.getQueryParameter("agent"));
                            String agentLastName     = Uri.decode(deepLink.getQueryParameter("company"));

                            // The claim ID and last name are tried under camelCase names first,
                            // then all-lowercase, so either spelling in the link works.
                            claimId = Uri.decode(deepLink.getQueryParameter("claimId"));

                            if (claimId == null) {
                                claimId = Uri.decode(deepLink.getQueryParameter("claimid"));
                            }

                            lastName = deepLink.getQueryParameter("lastName");
                            if (lastName == null) {
                                lastName = deepLink.getQueryParameter("lastname");
                            }

                            // The last name is decoded only after a value has been found under one
                            // of the two spellings.
                            if (lastName != null) {
                                lastName = Uri.decode(lastName);
                            }

                            // A video call URL is built only when both session and pin are
                            // present; otherwise sightCallURL stays null and the normal flow is
                            // used.
                            if (session != null && pin != null) {
                                sightCallURL = "https://guest.sightcall.com/call/" + session + "?pin=" + pin;
                            }

                            // utility method to save the variables below for usage in other activities.
                            Utility.saveDeepLinkValues(SplashActivity.this, claimId, lastName, agentFirstName, agentLastName, sightCallURL);
                        } else {
                            // clear deep link items from shared preference
                            Utility.clearDeepLinkValues(SplashActivity.this);
                        }

                        onComplete.complete();
                    }
                }).addOnFailureListener(this, new OnFailureListener() {
                      @Override public void onFailure(Exception e) {
                          log.w("LoginActivity", "getDynamicLink:onFailure", e);
                          onComplete.complete();
                            }
                        });
    }

    /**
     * Re-reads preferences and returns true only when a last-login time is stored and the session
     * check reports it has not expired.
     */
    private boolean isAlreadyLoggedIn() {
        sharedPref = getApplicationContext().getSharedPreferences(
                getString(R.string.shared_pref_key), Context.MODE_PRIVATE);

        if (sharedPref.contains(getString(R.string.shared_pref_last_login_time))) {
            long loginTime = sharedPref.getLong(getString(R.string.shared_pref_last_login_time), -1L);
            return !(Utility.isLoginSessionExpired(this, loginTime));
        }
        return false;
    }

    /**
     * Posted to the UI thread because it is called from logon callbacks; the target class comes
     * from the activity instance the video chat handler supplies.
     */
    private void goToVideoChatPrompt() {
        SplashActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, VideoChatConfigurator.getVideoChatHandler().getVideoChatActivity().getClass());
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Posts to the main looper and then runs on the UI thread; CLEAR_TOP is set so an existing
     * summary instance higher in the task is reused rather than duplicated.
     */
    private void goToSummary() {
        log.d(TAG, "goToSummary() called");
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(SplashActivity.this, SummaryActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        SplashActivity.this.finish();
                    }
                });
            }
        });
    }

    /**
     * Deletes the saved estimate PDF if present; with files dir F the path is
     * F/EstimateDoc/EstimateDoc/<estimate_pdf_name>, because getDirectory adds its own EstimateDoc
     * prefix.
     */
    private void clearEstimatePdfFile() {
        log.d(TAG, "clearEstimatePdfFile() called");
        File file = new File(getDirectory(this, "EstimateDoc").getPath() + File.separator + getString(R.string.estimate_pdf_name));
        if (file.exists()) {
            if (file.delete()) {
                log.i(TAG, "clearEstimatePdfFile: pdf deleted");
            } else {
                log.i(TAG, "clearEstimatePdfFile: pdf NOT deleted");
            }
        }
    }

    /**
     * Get the directory for internal app data.
     * @return the directory for internal app data.
     */
    public static File getDirectory(Context context, String subFolder) {
        // Always nested under an EstimateDoc folder inside the app's internal files dir; for
        // example, subFolder "X" gives files/EstimateDoc/X.
        final File directory = new File(getFilesDirectory(context), "EstimateDoc/" + subFolder);

        // Try to create the directory if it doesn't already exist.
        if (!directory.exists()){
            // Creates the whole chain of missing parent folders, so the first call on a fresh
            // install still returns a usable path.
            directory.mkdirs();
        }

        return directory;
    }

    private static File getFilesDirectory(Context mContext){
        return mContext.getFilesDir();
    }

    /**
     * Removes the estimate PDF before the logout task runs, so the next user does not see the
     * previous claim's estimate.
     */
    private void forceLogout() {
        log.d(TAG, "forceLogout() called");
        clearEstimatePdfFile();

        new LogoutTask(this, false, false).execute();
    }

    /**
     * Main router once logon and push handling are done; it first clears expired claims and checks
     * the session, then resumes the user at the right step based on which preference keys are
     * stored.
     */
    private void proceedToNextScreen() {
        // A data expiry duration of zero or less disables the cleanup of old claims.
        if (getApplicationContext().getResources().getInteger(R.integer.data_expiry_duration) > 0) {
            // delete expired data if the feature is enabled.
            clearExpiredData();
        }
        UserInfoHistoryList listUserInfo = Utility.getLoggedUserInfoHistory(getApplicationContext());
        if(listUserInfo!=null){
            List<UserInfoHistory> list = listUserInfo.getUserInfoHistoryList();
            if(list!=null && list.size()>0){
                for(UserInfoHistory userInfoHistory: list){
                 log.i(TAG, "History list: " + userInfoHistory.getClaimID());
                }
            }
        }

        sharedPref = getApplicationContext().getSharedPreferences(
                getString(R.string.shared_pref_key), Context.MODE_PRIVATE);

        // A stored but expired login sends the user to login and clears local session data; the
        // routing below is skipped.
        if (sharedPref.contains(getString(R.string.shared_pref_last_login_time))) {
            long loginTime = sharedPref.getLong(getString(R.string.shared_pref_last_login_time), -1L);
            if (Utility.isLoginSessionExpired(this, loginTime)) {
                startActivityFor(QeActivityProvider.getLoginActivity());
                /// Force Logout if Login Session is Expired
                forceLogout();
                finish();
                return;
            }
        }
        // Reloads claim and contact info from local storage into SDKConfigurator so later screens
        // can read them without a network call.
        restoreClaimInfoFromDb();

        // Replaces the logger's default app name with this app's name only while it still holds
        // the SDK default.
        if ("ccc-sdk".equals(SDKLoggerFactory.getDefaultAppName())) {
            SDKLoggerFactory.setDefaultAppName(getString(R.string.app_name));
        }

        // Enable the AsyncHttpClient logging for troubleshooting purpose.
        if(!(AsyncHttpClient.log instanceof AsyncHttpClientLogAdaptor)){
            AsyncHttpClient.log = new AsyncHttpClientLogAdaptor(SDKLoggerFactory.getLogger());
        }

        Handler handler = new Handler(Looper.getMainLooper());
        // Keys are checked in priority order: this key, then review screen, then claim ref; the
        // first one present decides the route, and no key at all means login after the longer
        // delay.
        if (sharedPref.contains(getString(R.string.shared_pref_key))) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    // Fetches and caches the estimate before the summary opens; a false result
                    // means checkForEstimate has already opened the summary.
                    checkForEstimate(new OnSuccess() {
                        @Override
                        public void success(boolean success) {
                            // On QE-120 (false) checkForEstimate opens the summary itself.
                            if (!success) {
                                return;
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AppState.FLAG_HOP_FROM_SPLASH_SCREEN = true;
                                    startActivityFor(SummaryActivity.class);
                                }
                            });
                        }
                    });
                }
            }, SPLASH_DISPLAY_SHORT_LENGTH);
        } else if (sharedPref.contains(getString(R.string.shared_pref_key_for_review_screen))) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    AppState.FLAG_HOP_FROM_SPLASH_SCREEN = true;
                    startActivityFor(ReviewPhotosActivity.class);
                }
            }, SPLASH_DISPLAY_SHORT_LENGTH);
        } else if (sharedPref.contains(getString(R.string.shared_pref_claim_ref_key))) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // Chooses the capture step: VIN scan or POI when no images are saved, video
                    // when images exist, video is mandatory and the video screen key is set, and
                    // photo capture otherwise. For example, saved images with video not mandatory
                    // lead to photo capture.
                    String imageCollectionKey = RunTimeVariableProvider.getImageCollectionKey();

                    if (!dataService.imageCollectionExists(imageCollectionKey)
                            && sharedPref.contains(getString(R.string.shared_pref_key_for_vin_screen))) {
                        goToScanVIN();
                    } else if(!dataService.imageCollectionExists(imageCollectionKey)
                            && getString(R.string.vehicle_age_and_poi_screen).equalsIgnoreCase("yes")
                            && sharedPref.contains(getString(R.string.shared_pref_key_for_poi_screen))){
                        goToPOI();
                    } else if (dataService.imageCollectionExists(imageCollectionKey) &&
                               ConfigLookup.videoMandatory(SplashActivity.this) &&
                               sharedPref.contains(getString(R.string.shared_pref_key_for_video_screen))) {
                        goToVideo();
                    } else {
                        goToTakePhotos();
                    }
                }
            });
        } else {
            handler.postDelayed(new Runnable() {
                public void run() {
                    startActivityFor(QeActivityProvider.getLoginActivity());
                }
            }, SPLASH_DISPLAY_LENGTH);
        }
    }

    /**
     * Starts capture for a result and does not finish, so onActivityResult here can choose the
     * next step when capture returns.
     */
    public void goToTakePhotos() {
        log.d(TAG, "goToTakePhotos() called");
        Intent intent = new Intent(this, CustomerPhotoCaptureActivity.class);
        intent.putExtra("put_extra_body_type",
                Utility.getBodyType(SplashActivity.this));
        startActivityForResult(intent, PHOTO_CAPTURE_RESULT);
    }

    /**
     * VIN scan and POI screens replace the splash screen; finish removes it from the back stack.
     */
    public void goToScanVIN() {
        log.d(TAG, "goToScanVIN() called");
        Intent intent = new Intent(this, ScanVINActivity.class);
        startActivity(intent);
        finish();
    }

    public void goToPOI() {
        log.d(TAG, "goToPOI() called");
        Intent intent = new Intent(this, POIActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Any storage or parsing error is only logged, so the SDK keeps whatever claim info it had
     * before.
     */
    private void restoreClaimInfoFromDb() {
        log.d(TAG, "restoreClaimInfoFromDb() called");
        try {
            ClaimInfoResponse cir = QeDataUtil.retrieveSavedClaimInfo(DataService.getInstance(this));
            SDKConfigurator.setClaimInfoResponse(cir);
            SDKConfigurator.setContactInfoResponse(ContactInfoResponse.getContactInfoResponse(cir));
        } catch (Exception e) {
            log.e(TAG, e.getMessage());
        }
    }

    /**
     * The extras tell the video screen that it was entered from photo capture and should open the
     * review when done.
     */
    public void goToVideo() {
        log.d(TAG, "goToVideo() called");
        Intent videoCapture = new Intent(getApplicationContext(), VideoCaptureActivity.class);
        videoCapture.putExtra("from_photocapture_to_video", true);
        videoCapture.putExtra(VideoCaptureActivity.START_REVIEW_ACTIVITY, true);
        startActivity(videoCapture);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        log.d(TAG, "onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
        // Check which request we're responding to
        super.onActivityResult(requestCode, resultCode, data);
        // Splash finishes on any photo-capture result; on RESULT_OK a mandatory video comes next,
        // else the review.
        if (requestCode == PHOTO_CAPTURE_RESULT) {
            // The video step also needs the video screen preference key; without it a successful
            // capture goes to the review.
            if (resultCode == RESULT_OK && ConfigLookup.videoMandatory(this)
                    && sharedPref.contains(getString(R.string.shared_pref_key_for_video_screen))) {
                goToVideo();
            } else if (resultCode == RESULT_OK) {
                startActivity(new Intent(this, ReviewPhotosActivity.class));
            }
            SplashActivity.this.finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        log.d(TAG, "onRequestPermissionsResult() called with: requestCode = [" + requestCode + "], permissions = [" + permissions + "], grantResults = [" + grantResults + "]");
        // Only request code 1 is handled; a permission absent from the result arrays keeps its
        // flag true.
        switch (requestCode) {
            case 1: {
                boolean isCallGranted = true;
                boolean isWriteExternalStorageGranted = true;
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // A grant result other than 0 (PackageManager.PERMISSION_GRANTED) counts
                        // as denied.
                        if (grantResults[i] != 0) {
                            isWriteExternalStorageGranted = false;
                        }
                    } else if (permissions[i].equals(Manifest.permission.CALL_PHONE)) {
                        if (grantResults[i] != 0) {
                            isCallGranted = false;
                        }
                    }
                }
                // If call or storage access is denied, the app settings open with a toast and
                // routing stops; the user must relaunch after granting.
                if (!(isCallGranted && isWriteExternalStorageGranted)) {
                    Utility.launchSettingsScreen(SplashActivity.this);
                    Toast.makeText(SplashActivity.this, getString(R.string.device_permission_toast_text_call_storage), Toast.LENGTH_LONG).show();
                } else {
                    proceedToNextScreen();
                    log.i(TAG, "Proceed3 fired");
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return MenuHelper.initMenu(this, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return MenuHelper.onOptionsItemSelected(this, item);
    }

    /**
     * Fills AppState's claim and last name from preferences only when the in-memory claim is null,
     * so values set earlier in this process are not overwritten.
     */
    private void restoreStaticClaimLname() {
        log.d(TAG, "restoreStaticClaimLname() called");
        if (AppState.CLAIM_REF_ID == null) {
            AppState.CLAIM_REF_ID = sharedPref.getString(getString(R.string.shared_pref_claim_ref_key), null);
            AppState.LAST_NAME = sharedPref.getString(getString(R.string.shared_pref_last_name_key), null);

            /**
             * Load claim & user-specific keys
             */
            KeyHelper.setupKeys(AppState.CLAIM_REF_ID, this);

            log.d(TAG, "restoreStaticClaimLname: claim: " + AppState.CLAIM_REF_ID + " lastname: " + AppState.LAST_NAME);
        }
    }

    /**
     * Logs on with AppState's claim and last name; if either is null the login screen opens and
     * onSuccess is never called.
     */
    private void reauthenticateFromSavedClaim(final OnSuccess onSuccess) {
        log.d(TAG, "reauthenticateFromSavedClaim() called with: onSuccess = [" + onSuccess + "]");
        if ((AppState.CLAIM_REF_ID != null) && (AppState.LAST_NAME != null)) {
            service.onLogon(AppState.CLAIM_REF_ID, AppState.LAST_NAME, new OnCCCAPIActionCallback() {
                @Override
                public void onSuccess() {
                    log.d(TAG, "onLogon onSuccess() called");
                    KeyHelper.setupKeys(AppState.CLAIM_REF_ID, SplashActivity.this);
                    // The video key is a resource prefix joined to the claim ID; with prefix
                    // "video-" and claim "C1" it becomes "video-C1".
                    AppState.VIDEO_COLLECTION_KEY = getString(R.string.video_collection_key) + AppState.CLAIM_REF_ID;
                    onSuccess.success(true);
                }

                @Override
                public void onFailure(RESTErrorResponse messages, final int statusCode, final Throwable throwable) {
                    // A failure shows the dialog on the UI thread and still reports false, so the
                    // caller's routing runs at once alongside the dialog.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            displayLoginFailureDialog(throwable);
                        }
                    });
                    onSuccess.success(false);
                }
            });
        } else {
            startActivityFor(QeActivityProvider.getLoginActivity());
        }
    }

    /**
     * Calls onSuccess(true) straight away when an estimate is already cached; otherwise it fetches
     * one and caches it if the result is not null.
     */
    private void checkForEstimate(final OnSuccess onSuccess) {
        log.d(TAG, "checkForEstimate() called with: onSuccess = [" + onSuccess + "]");
        try {
            if (!dataService.getPersistenceService().exists(AppState.ESTIMATE_KEY)) {
                service.getTcor(new BaseCCCAPIRequestCallback<TcorResponse>() {

                    @Override
                    public TypeReference<TcorResponse> getSuccessTypeReference() {
                        return new TypeReference<TcorResponse>() {};
                    }

                    @Override
                    public void onSuccess(TcorResponse result) {
                        log.d(TAG, "getTcor onSuccess() called with: result = [" + result + "]");
                        if (result != null) {
                            dataService.getPersistenceService().save(AppState.ESTIMATE_KEY, result);
                        }
                        onSuccess.success(true);
                    }

                    @Override
                    public void onFailure(RESTErrorResponse result, int statusCode, Throwable t) {
                        log.d(TAG, "getTcor onFailure() called with: result = [" + result + "], statusCode = ["
                                + statusCode + "], t = [" + t + "]");

                        if (result != null && result.firstErrorIsNotNull()) {
                            // Error code QE-120 (the estimate is not ready yet): the callback
                            // reports false and then the summary screen opens directly. Any other
                            // failure reports true, so the caller opens the summary without the
                            // estimate rather than leaving the splash screen up.
                            if (result.getFirstError().getCode().equalsIgnoreCase("QE-120")) {
                                onSuccess.success(false);
                                SplashActivity.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        AppState.FLAG_HOP_FROM_SPLASH_SCREEN = true;
                                        startActivityFor(SummaryActivity.class);
                                    }
                                });
                            } else {
                                onSuccess.success(true);
                            }
                        } else {
                            onSuccess.success(true);
                        }

                    }
                });
            } else {
                onSuccess.success(true);
            }
        } catch (final Exception e) {
            log.e(TAG, "complete: ", e);
            SplashActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    MessageHelper.showPopupError(getApplicationContext(),
                                                e);
                }
            });
        }
    }

    /**
     * Starts the given activity and finishes this one, so Back does not return to the splash
     * screen.
     */
    private <T> void startActivityFor(Class<T> activity) {
        startActivity(new Intent(this, activity));
        finish();
    }

    /**
     * Bad-request failures and a null throwable send the user to the login screen; any other
     * failure shows a dialog whose OK button closes the app's whole task.
     */
    public void displayLoginFailureDialog(Throwable t) {
        log.d(TAG, "displayLoginFailureDialog() called with: t = [" + t + "]");
        // Concatenating with "" turns a null message into the text null, so the lowercase search
        // cannot throw.
        if (t != null && ("" + t.getMessage()).toLowerCase().indexOf("bad request") == -1) {
            String errorMessageFromT = ("" + t.getMessage()).toLowerCase();
            AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User clicked OK button
                    finishAffinity(); // back to the android home screen!
                }
            });
            String errorMessageToDisplay = null;
            // The friendly offline text is used only for an unknown-host error while the device is
            // really offline; otherwise the text is the exception's simple class name and message,
            // for example "UnknownHostException: ..." when online.
            if (errorMessageFromT.indexOf("unknownhost") != -1) {
                if (!new NetworkStatus(
                        getApplicationContext()).isOnline()) {
                    errorMessageToDisplay = getString(R.string.internet_connection_unavailable_default);
                }
            }
            // Set other dialog properties
            builder.setMessage((errorMessageToDisplay != null) ? errorMessageToDisplay : t.getClass().getSimpleName() + ": " + t.getMessage())
                    .setTitle(R.string.login_failure_title);
            AlertDialog mAlertDialog = builder.create();
            // show() can throw if the activity's window is already gone, so a failure here is only
            // logged.
            try {
                mAlertDialog.show();
            } catch (Exception e) {
                log.e("Splash", e.getClass().getSimpleName() + ": " + e.getMessage());
            }
        } else {
            startActivityFor(QeActivityProvider.getLoginActivity());
        }
    }

    /**
     * For each claim in the login history whose last login time the expiry check marks as expired,
     * its image collection is deleted from persistence and the claim is removed from the history.
     */
    private void clearExpiredData() {
        log.d(TAG, "clearExpiredData() called");
        // get the user's info history
        UserInfoHistoryList listUserInfo = Utility.getLoggedUserInfoHistory(getApplicationContext());
        if (listUserInfo != null) {
            List<UserInfoHistory> list = listUserInfo.getUserInfoHistoryList();
            // check if the list is empty or not.
            if (list != null && list.size() > 0) {
                boolean isDataExpired;
                long lastLoggedInTime;
                for (int i = 0; i < list.size(); i++) {
                    lastLoggedInTime = list.get(i).getLastLoggedInTime();
                    isDataExpired = Utility.isDataExpired(getApplicationContext(), lastLoggedInTime);
                    // if data expired then clear the claim data and delete the user info history.
                    if (isDataExpired) {
                        log.i(TAG, "Found " + list.get(i).getClaimID() + " expire.");
                        // A failed delete is only logged; the history entry is removed anyway, so
                        // this claim is not tried again on later launches.
                        try {
                            dataService.getPersistenceService()
                                    .delete(createImageCollectionKey(getApplicationContext(),
                                            list.get(i).getClaimID()));
                            log.i(TAG, "Deleted expired data for " + list.get(i).getClaimID() + ".");
                        } catch (Exception e) {
                            log.e(TAG, "clearExpiredData: ", e);
                            log.i(TAG, "Deletion failed for expired data of " + list.get(i).getClaimID() + ".");
                        }
                        // remove the claim from user info history
                        Utility.deleteUserInfoHistory(getApplicationContext(), list.get(i));
                        log.i(TAG, "The user " + list.get(i).getClaimID() + " is deleted from history list.");
                    }
                }
            }
        }
    }

    /**
     * Builds the image collection key of a claim, used to access its data in the persistence service.
     *
     * @param mContext  - Context of the activity / application
     * @param claimId   - Claim ID
     *
     * @return  - the image collection key for the claim.
     */
    private static String createImageCollectionKey(Context mContext, String claimId) {
        // Key is the image collection resource, a dash, then the lowercased claim ID; for example,
        // claim "AB12" gives "<image_collection_key>-ab12".
        return mContext.getString(R.string.image_collection_key) + "-" + getHash(claimId);
    }

    private static String getHash(String string) {
        // Only lowercases the input, so claim IDs that differ only in case map to the same key; a
        // null claim ID throws NullPointerException.
        return string.toLowerCase();
    }
}
