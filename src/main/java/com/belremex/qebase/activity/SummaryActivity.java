/*
 * Drives the claim summary screen: it builds cards for submitted photos, the estimate, heat maps,
 * video chat history, problem indicator and contact from locally persisted data, then keeps them
 * current by asking the server for claim status, the estimate report and retake requests. onCreate
 * assembles the first set of cards, most of them in one fragment transaction, while onPostResume,
 * pull-to-refresh and push notification dialogs all funnel into refreshForNotifications, whose
 * status callback decides which extra card to add. Network callbacks post their UI changes through
 * runOnUiThread, and most requests switch the swipe spinner on before they start and off again in
 * their success and failure paths. Shared state lives in AppState statics (claim id, estimate key,
 * retake photo map) and in the DataService store, which later calls read back for the estimate
 * PDF, heat maps, appointment and selected shop.
 */
package com.belremex.qebase.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belremex.qebase.PostEstimateActionListener;
import com.belremex.qebase.QuickEstimateApplication;
import com.belremex.qebase.R;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.qebase.appconfig.ConfigLookup;
import com.belremex.qebase.ext.BaseRestHandlerCompletion;
import com.belremex.qebase.fragment.ApptConfirmationCardFragment;
import com.belremex.qebase.fragment.HeatmapPhotosCardFragment;
import com.belremex.qebase.fragment.OnFragmentLoadingListener;
import com.belremex.qebase.fragment.PoiCardFragment;
import com.belremex.qebase.fragment.QuickValuationFragment;
import com.belremex.qebase.fragment.RequestMediaCardFragment;
import com.belremex.qebase.fragment.ShopSelectedInfoFragment;
import com.belremex.qebase.fragment.SummaryContactFragment;
import com.belremex.qebase.fragment.SummaryEstimate;
import com.belremex.qebase.fragment.SummaryPhotosFragment;
import com.belremex.qebase.fragment.VideoChatCardFragment;
import com.belremex.qebase.helper.KeyHelper;
import com.belremex.qebase.helper.RestErrorUtils;
import com.belremex.qebase.permissions.DevicePermissionsActivity;
import com.belremex.qebase.postestimate.PostEstimateActionsController;
import com.belremex.qebase.postestimate.PostEstimateOperations;
import com.belremex.qebase.qv.QvController;
import com.belremex.qebase.userhistory.LogoutTask;
import com.belremex.qebase.userhistory.QeDataUtil;
import com.belremex.sdk.android.common.Utility;
import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.common.callback.OnComplete;
import com.belremex.sdk.android.common.callback.OnLogout;
import com.belremex.sdk.android.common.callback.OnSuccess;
import com.belremex.sdk.android.common.events.AsyncEvent;
import com.belremex.sdk.android.common.events.CommonEventBus;
import com.belremex.sdk.android.common.events.PushNotificationEvent;
import com.belremex.sdk.android.common.helper.MessageHelper;
import com.belremex.sdk.android.common.helper.PhoneCallListener;
import com.belremex.sdk.android.common.util.AnalyticsUtility;
import com.belremex.sdk.android.common.view.CccAlertView;
import com.belremex.sdk.android.domain.ImageCollection;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.domain.VideoItem;
import com.belremex.sdk.android.domain.advancepackage.MobileAppointment;
import com.belremex.sdk.android.domain.advancepackage.appraisersearch.Appraiser;
import com.belremex.sdk.android.domain.appconfig.ConfigValue;
import com.belremex.sdk.android.domain.legacy.EstimatePDF;
import com.belremex.sdk.android.domain.legacy.TcorResponse;
import com.belremex.sdk.android.domain.retake.RequestVideo;
import com.belremex.sdk.android.domain.retake.RetakeImage;
import com.belremex.sdk.android.domain.retake.RetakeImageList;
import com.belremex.sdk.android.domain.status.StatusResponse;
import com.belremex.sdk.android.domain.videochat.VideoCallHistory;
import com.belremex.sdk.android.enums.AnalyticsEventType;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.callback.OnCCCAPIActionCallback;
import com.belremex.sdk.android.services.callback.ServiceRequestCallback;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.services.rest.context.ENVFactory;
import com.belremex.sdk.android.services.rest.request.AppConfigRequest;
import com.belremex.sdk.android.services.rest.response.AppConfigResponse;
import com.belremex.sdk.android.services.rest.response.HeatMapResponseQE;
import com.belremex.sdk.android.services.rest.response.HeatmapImageQE;
import com.belremex.sdk.android.servicesappconfig.AppConfigClientService;
import com.belremex.sdk.android.servicesheatmapqe.HeatMapClientQEService;
import com.belremex.sdk.android.ui.appraisersearch_ap.intent.SmartSearchIntentCreator;
import com.belremex.sdk.android.uiquickvaluation.activity.ConditionEquipmentMainActivity;
import com.belremex.sdk.android.uiquickvaluation.util.QuickValPhotoCaptureConfigurator;
import com.belremex.sdk.android.uiquickvaluation.util.QvDataUtil;
import com.belremex.sdk.android.upload.MCEPClientService;
import com.belremex.sdk.android.upload.RetakeImagesService;
import com.belremex.sdk.android.upload.StatusClientService;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class SummaryActivity extends LogSupportActivity implements OnLogout, PostEstimateActionListener,
        OnFragmentLoadingListener {
    /**
     * Intent extra key; when the caller sets it to true, onCreate treats the visit as coming
     * straight from a photo submission, which is one of the three conditions for prompting the
     * survey.
     */
    public final static String INTENT_FROM_PHOTO_SUBMIT = "INTENT_FROM_PHOTO_SUBMIT";
    private static final String LOG_TAG = "SummaryActivity";
    /**
     * Created in onCreate only when smart search is enabled and left null otherwise; the status,
     * activity-result and post-estimate handlers that call it are reached through smart-search
     * flows.
     */
    private PostEstimateOperations postEstimateOperationsController;
    /**
     * Request code for the repair facility search started in onFindRepairFacility;
     * onActivityResult reads a booked appraiser (result 1001) or a selected shop (result 1002)
     * from its result data.
     */
    public static final int REQUEST_APPRAISER_SEARCH = 22;

    /**
     * Tags for the shop-selected and appointment-booked cards; both cards go into the same
     * container with replace, and the tags let later handlers find and remove the one that is
     * showing.
     */
    private final String shopSelectedFragTag = "ssif";
    private final String apptBookedFragTag = "infoCardFrag";
    private DataService dataService;

    private ScrollView scrollView;
    private MCEPClientService mcepClientService;
    private StatusClientService statusClientService;
    private RetakeImagesService retakeImagesService;
    private SwipeRefreshLayout swipeLayout;
    private CccAlertView cccAlertView;
    /**
     * Estimate card, created on every onCreate that gets past the environment and service checks;
     * it starts hidden unless sharing is on and an estimate is stored, and showEstimateCard shows
     * it later.
     */
    private SummaryEstimate estimateFragment;
    /**
     * First submitted-photos card created, which is the newest submission because the timestamps
     * are iterated in descending order; its review-photos button is hidden once an estimate or
     * retake card appears.
     */
    private SummaryPhotosFragment firstSummaryPhotosFragment;
    /**
     * True when a persisted estimate exists under AppState.ESTIMATE_KEY, and set true again when
     * the report fetch succeeds; it gates both heat map retrieval and showing the estimate card.
     */
    private boolean estimateAvaiable;
    /**
     * Set by writeEstimatePDFToFile when the PDF file is already on disk, letting showPDFEstimate
     * open it without the two-second wait.
     */
    private boolean pdfFileExists;
    /**
     * Share-estimate configuration value, read once in onCreate and consulted by the estimate,
     * report, sharing and push notification paths.
     */
    private boolean showEstimateEnabled;

    private PhoneCallListener phoneListener;
    private RequestMediaCardFragment requestMediaCardFragment;
    /**
     * Set from the app-rating configuration on each resume and cleared on pause, so the delayed
     * rating prompt fires only if the screen is still in the foreground when its delay runs out.
     */
    private boolean okToPromptForRating;
    private QvController qvController;
    /**
     * Request code for the quick valuation capture screen; onActivityResult treats result code 33
     * as a completed valuation.
     */
    private static final int REQUEST_QV = 5;
    /**
     * Last submitted-photos card created in onCreate's loops, which is the oldest submission; the
     * problem indicator card takes its timestamp.
     */
    private SummaryPhotosFragment summaryPhotosFragment;
    /**
     * Read from the launching intent before the survey check, which needs it.
     */
    private boolean fromReviewPhotoSubmit;
    /**
     * Heat map images either restored from the store or fetched from the service, handed to the
     * heat map card when it is first created.
     */
    private ArrayList<HeatmapImageQE> heatmapData;
    private boolean heatmapsEnabled;
    /**
     * Dial URI built by prefixing the configured contact number with tel:, used by call.
     */
    private Uri contactPhoneNumber;

    private String TAG = "SummaryActivity";

    /**
     * Builds the screen in a fixed order: configuration flags, toolbar and refresh views, an
     * environment check that redirects to the splash screen, service clients, then cards. Later
     * steps read fields set by earlier ones, so the order matters when adding cards.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Posts the screen-view analytics event, named by joining the summary and screen
        // descriptors with an underscore.
        AnalyticsUtility.postEvent(AnalyticsEventType.SUMMARY.getDesc()+"_"+AnalyticsEventType.SCREEN.getDesc(), AnalyticsEventType.NULL.getDesc());
        // Both configuration flags are read before any card work because the estimate and heat map
        // decisions further down depend on them.
        heatmapsEnabled = ConfigLookup.heatmapsEnabled(this);

        showEstimateEnabled = ConfigLookup.shareEstimate(this);
        setContentView(R.layout.activity_summary);
        Utility.setStatusBarColor(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView title = (TextView) toolbar.findViewById(R.id.txtHeader);
        title.setText(getResources().getString(R.string.summary));
        // Adds the adjuster menu to the toolbar view that was just set as the action bar.
        com.belremex.qebase.helper.Utility.addAdjusterMenu(getApplicationContext(), SummaryActivity.this, getViewToolbar(), true);
        cccAlertView = (CccAlertView) findViewById(R.id.summary_alert_view);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.summary_swipe_container);
        scrollView = (ScrollView) findViewById(R.id.summary_scrollview_container);
        phoneListener = new PhoneCallListener(this);
        contactPhoneNumber = Uri.parse("tel:"+getString(R.string.contact_number));
        // Spinner colours for the pull-to-refresh indicator, cycled in the order given.
        swipeLayout.setColorSchemeColors(Color.parseColor("#d97a23"), Color.parseColor("#d97a23"),
                Color.parseColor("#ffffff"), Color.parseColor("#51af50"));
        // On pull, the spinner is kept on and the refresh is posted to the swipe layout, so it
        // runs on the main thread after the current touch handling finishes.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                setRefreshingOnUiThread(true);
                swipeLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshForNotifications(swipeLayout);
                    }
                });
            }
        });

        // Pull-to-refresh is enabled only while the scroll view sits at the very top; anywhere
        // else a downward drag scrolls the content instead of starting a refresh.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if(scrollView.getScrollY() == 0) {
                    swipeLayout.setEnabled(true);
                } else
                    swipeLayout.setEnabled(false);
            }
        });

        //kick user out with blank claimRefId and send them to login screen to re-authenticate/select a new claim
        if (ENVFactory.getInstance(this).getSHARED_ENV() == null || TextUtils.isEmpty(AppState.CLAIM_REF_ID)) {
            // Returning right after finish stops the rest of onCreate from building service
            // clients that need the shared environment and a claim id.
            startActivity(new Intent(this, SplashActivity.class));
            finish();
            return;
        }

        // All three clients are built from the same shared environment; if any constructor throws,
        // an error popup is shown and onCreate stops, so no cards are built and the event bus is
        // not registered.
        try {
            mcepClientService = new MCEPClientService(ENVFactory.getInstance(SummaryActivity.this).getSHARED_ENV());
            statusClientService = new StatusClientService(ENVFactory.getInstance(SummaryActivity.this).getSHARED_ENV());
            retakeImagesService = new RetakeImagesService(ENVFactory.getInstance(SummaryActivity.this).getSHARED_ENV());
            dataService = DataService.getInstance(getApplicationContext());

        } catch (Exception e) {
            MessageHelper.showPopupErrorAndThrow(SummaryActivity.this, e);
            return;
        }

        // The video chat history card is added in its own transaction before the photo cards are
        // worked out.
        addVideoChatHistoryFragToLayout();

        /**--------- Render submitted photos -----------**/
        List<Long> timestamps = null;
        // Collects one timestamp per distinct submission: every upload time of every image in the
        // main collection plus the last upload time of each uploaded video. For example images
        // uploaded at 100 and 300 and a video at 200 give the sorted set {100, 200, 300} and,
        // after the reverse, the list [300, 200, 100].
        if (dataService.getForType("quick.estimate.image.collection", String.class) != null
                && dataService.imageCollectionExists(dataService.getForType("quick.estimate.image.collection", String.class))){
            Set<Long> uniqueTimestamps = new TreeSet<>();
            ImageCollection imageCollection = null;
                // If the collection cannot be read the error is only logged; timestamps then stays
                // null and no submitted-photos cards are added.
                try {
                    imageCollection = dataService.getImageCollection(dataService.getForType("quick.estimate.image.collection", String.class));
                } catch (Exception e) {
                    log.e(TAG, "onCreate: ", e);
                }
            if (imageCollection != null) {
                for (ImageMetadata img : imageCollection.getImages()) {
                    if (img.getUploadTimeStamps() != null) {
                        uniqueTimestamps.addAll(img.getUploadTimeStamps());
                    }
                }
                List<VideoItem> videoList = com.belremex.qebase.helper.Utility.getVideoUploadedList(dataService);
                if(videoList != null && videoList.size() > 0) {
                    for (int i = 0; i < videoList.size(); i++) {
                        uniqueTimestamps.add(videoList.get(i).getLastUploaded());
                    }
                }
                timestamps = new ArrayList<>(uniqueTimestamps);//sort order to ascending
                Collections.reverse(timestamps);//make descending timestamp order

                for (Long timestamp : timestamps) {
                    log.d(TAG, "onCreate: unique timestamp: "+timestamp);
                }
            }
        }
        // Starts from configuration and is forced to true when an estimate is showing or after the
        // first photo card, so at most the newest card can show the review-photos button.
        boolean retakeButtonDisabled = ConfigLookup.retakeButtonDisabled(this);

        // One transaction gathers the estimate card and all photo cards so they appear together on
        // the single commit further down.
        FragmentTransaction fullFrag = getSupportFragmentManager().beginTransaction();
        estimateFragment = new SummaryEstimate();
        // The fragment tag is a JSON string holding the card's title, subtitle flag, icon name and
        // type; the other photo cards use the same shape with different values.
        fullFrag.add(R.id.estimate_available_card_container, estimateFragment,
                "{\"title\": \""+getString(R.string.estimate_available_card_title)+"\", \"subtitle\": false, \"icon\": \"icon_estimate\", \"type\": null}");

        // If the estimate key is not empty, then the estimate exists
        if (AppState.ESTIMATE_KEY == null || "".equals(AppState.ESTIMATE_KEY) ||
                !dataService.getPersistenceService().exists(AppState.ESTIMATE_KEY)) {
            // The estimate counts as available only when the key is non-empty and the store holds
            // a value under it.
            estimateAvaiable = false;
        } else {
            estimateAvaiable = true;
        }

        // Three outcomes: sharing off hides the card; sharing on with a stored estimate keeps it
        // visible and disables the review-photos button; sharing on with no estimate hides it
        // until a refresh finds one.
        if (!showEstimateEnabled) {
            fullFrag.hide(estimateFragment);
        } else if ( estimateAvaiable) {
            retakeButtonDisabled = true;
        } else {
            fullFrag.hide(estimateFragment);
        }

        // Must stay after estimateAvaiable is worked out, since the heat map lookup only runs when
        // an estimate exists and heat maps are enabled.
        retrieveHeatmapsAndAddFragToLayout();
        /**--------- Render condition photos -----------**/
        if (dataService.getForType("quick.estimate.image.collection", String.class) != null
                && !"".equals(dataService.getForType("quick.estimate.image.collection", String.class))
                && dataService.imageCollectionExists(dataService.getForType("quick.estimate.image.collection", String.class))){

            // Taken after a retake has been submitted and the exterior condition collection holds
            // images: every submission card gets its review button hidden and goes into the
            // submitted container, and one extra resubmitted card shows the newest upload across
            // the main collection, the condition collections and videos.
            if (AppState.submitRetakeSuccess && qvImageExist()) {
                if (timestamps != null) {
                    for (Long ts : timestamps) {
                        summaryPhotosFragment = new SummaryPhotosFragment();
                        summaryPhotosFragment.setHideReviewPhotosButton(true);

                        summaryPhotosFragment.setSubmissionTimestamp(ts);
                        // A single submission gets the card with the subtitle and photos icon;
                        // with several submissions each card uses the estimate icon and no
                        // subtitle.
                        if (timestamps.size() == 1) {//NO DATE IN LABEL
                            fullFrag.add(R.id.summary_submitted_photos_container, summaryPhotosFragment,
                                    "{\"title\": \""+getString(R.string.photos_sbumitted_card_title)+"\", \"subtitle\": true, \"icon\": \"icon_photos\", \"type\": null}");
                        } else {
                            fullFrag.add(R.id.summary_submitted_photos_container, summaryPhotosFragment,
                                    "{\"title\": \""+getString(R.string.photos_sbumitted_card_title)+"\", \"subtitle\": false, \"icon\": \"icon_estimate\", \"type\": null}");
                        }
                        // cache the 1st condition photo fragment
                        if (firstSummaryPhotosFragment == null) {
                            firstSummaryPhotosFragment = summaryPhotosFragment;
                        }
                    }

                    // Configuration is read again here; when sharing is off the estimate card is
                    // hidden even if an earlier step left it visible.
                    if (!ConfigLookup.shareEstimate(SummaryActivity.this)) {
                        fullFrag.hide(estimateFragment);
                    }

                    // The main collection is always included; each condition or additional
                    // collection is added only when it exists in the store.
                    List<ImageCollection> collectionList = new ArrayList<>();
                    collectionList.add(dataService.getImageCollection(dataService.getForType("quick.estimate.image.collection", String.class)));
                    if (dataService.imageCollectionExists(QuickValPhotoCaptureConfigurator.getCondExtKey(SummaryActivity.this))) {
                        collectionList.add(dataService.getImageCollection(QuickValPhotoCaptureConfigurator.getCondExtKey(SummaryActivity.this)));
                    }
                    if (dataService.imageCollectionExists(QuickValPhotoCaptureConfigurator.getCondIntKey(SummaryActivity.this))) {
                        collectionList.add(dataService.getImageCollection(QuickValPhotoCaptureConfigurator.getCondIntKey(SummaryActivity.this)));
                    }
                    if (dataService.imageCollectionExists(QuickValPhotoCaptureConfigurator.getCondDrSideKey(SummaryActivity.this))) {
                        collectionList.add(dataService.getImageCollection(QuickValPhotoCaptureConfigurator.getCondDrSideKey(SummaryActivity.this)));
                    }
                    if (dataService.imageCollectionExists(QuickValPhotoCaptureConfigurator.getCondPassSideKey(SummaryActivity.this))) {
                        collectionList.add(dataService.getImageCollection(QuickValPhotoCaptureConfigurator.getCondPassSideKey(SummaryActivity.this)));
                    }
                    if (dataService.imageCollectionExists(QuickValPhotoCaptureConfigurator.getAdditionalKey(SummaryActivity.this))) {
                        collectionList.add(dataService.getImageCollection(QuickValPhotoCaptureConfigurator.getAdditionalKey(SummaryActivity.this)));
                    }

                    // The TreeSet drops duplicate times and keeps them ascending; after the
                    // reverse, index 0 is the newest. For example {100, 250} becomes [250, 100]
                    // and the resubmitted card is stamped 250.
                    Set<Long> uniqueTimestampsRetaken = new TreeSet<>();
                    for (ImageCollection imageCollectionRetaken : collectionList) {
                        for (ImageMetadata img : imageCollectionRetaken.getImages()) {
                            if (img.getUploadTimeStamps() != null) {
                                uniqueTimestampsRetaken.addAll(img.getUploadTimeStamps());
                            }
                        }
                    }

                    List<VideoItem> videoList = com.belremex.qebase.helper.Utility.getVideoUploadedList(dataService);
                    if(videoList != null && videoList.size() > 0) {
                        for (int i = 0; i < videoList.size(); i++) {
                            uniqueTimestampsRetaken.add(videoList.get(i).getLastUploaded());
                        }
                    }

                    List<Long> timestampsRetaken = new ArrayList<>();
                    for (Long ts : uniqueTimestampsRetaken) {
                        timestampsRetaken.add(ts);
                    }
                    Collections.reverse(timestampsRetaken);//make descending timestamp order
                    Long timestampRetaken = timestampsRetaken.get(0);//Newest

                    SummaryPhotosFragment resubmittedPhotosFragment = new SummaryPhotosFragment();
                    resubmittedPhotosFragment.setHideReviewPhotosButton(true);
                    resubmittedPhotosFragment.setSubmissionTimestamp(timestampRetaken);
                    fullFrag.add(R.id.summary_resubmitted_photos_container, resubmittedPhotosFragment,
                            "{\"title\": \""+getString(R.string.photos_resbumitted_card_title)+"\", \"subtitle\": false, \"icon\": \"icon_estimate\", \"type\": null}");
                }
            } else if (timestamps != null) {
                // Without a submitted retake, one timestamp gives a single submitted card with the
                // subtitle. With several, the last (oldest) one goes to the submitted container as
                // the first submission and all newer ones to the resubmitted container; [300, 200,
                // 100] puts 300 and 200 under resubmitted and 100 under submitted.
                int index = 0;
                boolean firstPhotoRendered = true;
                for (Long ts : timestamps) {
                    summaryPhotosFragment = new SummaryPhotosFragment();
                    summaryPhotosFragment.setHideReviewPhotosButton(retakeButtonDisabled);

                    summaryPhotosFragment.setSubmissionTimestamp(ts);
                    if (timestamps.size() == 1) {//NO DATE IN LABEL
                        fullFrag.add(R.id.summary_submitted_photos_container, summaryPhotosFragment,
                                "{\"title\": \""+getString(R.string.photos_sbumitted_card_title)+"\", \"subtitle\": true, \"icon\": \"icon_photos\", \"type\": null}");
                    } else if ((index > 0) && (index == timestamps.size()-1)) {
                        fullFrag.add(R.id.summary_submitted_photos_container, summaryPhotosFragment,
                                "{\"title\": \""+getString(R.string.photos_sbumitted_card_title)+"\", \"subtitle\": false, \"icon\": \"icon_estimate\", \"type\": null}");
                    } else {
                        fullFrag.add(R.id.summary_resubmitted_photos_container, summaryPhotosFragment,
                                "{\"title\": \""+getString(R.string.photos_resbumitted_card_title)+"\", \"subtitle\": false, \"icon\": \"icon_estimate\", \"type\": null}");
                    }

                    // cache the 1st condition photo fragment
                    if (firstSummaryPhotosFragment == null) {
                        firstSummaryPhotosFragment = summaryPhotosFragment;
                    }

                    // Only the first iteration passes the original retakeButtonDisabled value on;
                    // from the second card on it is true, so only the newest card can show the
                    // review-photos button.
                    if (firstPhotoRendered) {
                        if (!retakeButtonDisabled) {
                            retakeButtonDisabled = true;
                        }
                        firstPhotoRendered = false;
                    }

                    index++;
                }

                if (!ConfigLookup.shareEstimate(SummaryActivity.this)) {
                    fullFrag.hide(estimateFragment);
                }
            }
        }

        // Commits the estimate and photo cards together; the POI and contact cards below use their
        // own transactions.
        fullFrag.commit();

        // Rating Prompt
        if (!previouslyPromptedForRating()) {
            // The prompt runs after two seconds and only shows if okToPromptForRating is still
            // true then, which onPostResume sets and onPause clears.
            showRatingPromptAfterDuration(2000);
        }

        // Problems or Issues Functionality (POI)
        if (ConfigLookup.poiEnabled(SummaryActivity.this)) {
            // Must run after the photo loops because the indicator card reads the timestamp of
            // summaryPhotosFragment.
            addPoiToLayout();
        }

        // Contact Adjuster Functionality
        if (ConfigLookup.contactCardEnabled(SummaryActivity.this)) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            SummaryContactFragment summaryContactFragment = new SummaryContactFragment();
            // The contact card is committed on its own, under the tag contactFrag.
            fragmentManager.beginTransaction()
                    .add(R.id.contact_card_container, summaryContactFragment, "contactFrag")
                    .commit();
        }

        /* instantiate operations controller */
        if ( ConfigLookup.smartSearchEnabled(this)) {
            // Only here is the post-estimate controller created, so status and result handlers
            // that use it first check that smart search is enabled.
            postEstimateOperationsController = new PostEstimateActionsController(this);
        }

        fromReviewPhotoSubmit = getIntent().getBooleanExtra(INTENT_FROM_PHOTO_SUBMIT, false);
        // Reads fromReviewPhotoSubmit, which is assigned on the line before.
        if (shouldShowSurvey()) {
            showSurvey();
        }
        // Used by goToQVMain to fetch quick valuation configuration when none is cached.
        qvController = new QvController(this);

        // Subscribes this activity to push notification events, delivered to onEventAsync;
        // onDestroy unsubscribes.
        CommonEventBus.pushNotificationEventBus.register(this);
    }

    /**
     * Adds the problem-or-issue card only when a saved code exists and is neither null nor 0. It
     * is attached to the submitted-photos container with the timestamp of the last photo card
     * created, and is skipped when no photo card was created.
     */
    private void addPoiToLayout() {
        if (dataService == null) {
            try {
                dataService = DataService.getInstance(getApplicationContext());
            } catch (Exception e) {
                log.e(TAG, "addPoiToLayout: ", e);
            }
        }
        if (QeDataUtil.savedPoiExists(dataService)) {
            Integer poiUserCode = QeDataUtil.getSavedPoi(dataService);
            if (poiUserCode == null || poiUserCode == 0) {
                log.d(TAG, "POI was not set -- poi indicator not added to summary layout.");
                return;
            }
            FragmentManager fm = getSupportFragmentManager();
            if (summaryPhotosFragment != null) {
                PoiCardFragment poiFragment = PoiCardFragment.newInstance(poiUserCode, summaryPhotosFragment.getSubmissionTimestamp());
                fm.beginTransaction().add(R.id.summary_submitted_photos_container, poiFragment, "poiFrag")
                        .commit();
            }
        }
    }

    @Override
    public Toolbar getToolbar() {
        return (Toolbar) findViewById(R.id.toolbar);
    }

    public View getViewToolbar() {
        return findViewById(R.id.toolbar);
    }

    /**
     * The flag key appends RATINGS_PROMPT_SP_KEY to the claim id, so each claim is prompted
     * separately; existence of the key alone means the prompt was shown before.
     */
    protected boolean previouslyPromptedForRating() {
        DataService dataService = null;

        try {
            dataService = DataService.getInstance(this.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataService.getPersistenceService().exists(
                AppState.CLAIM_REF_ID + "RATINGS_PROMPT_SP_KEY");
    }

    /**
     * Schedules the rating prompt after xMillis on a Handler for the calling thread's looper, then
     * hops to the UI thread; okToPromptForRating is read when the delay ends, not when it is
     * scheduled.
     */
    protected void showRatingPromptAfterDuration(int xMillis) {
        DataService dataService = null;

        try {
            dataService = DataService.getInstance(this.getApplicationContext());
        } catch (Exception e) {
            log.e(TAG, "showRatingPromptAfterDuration: ", e);
        }
        final DataService finalDataService = dataService;
        new Handler().postDelayed(new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (okToPromptForRating) {
                            com.belremex.qebase.helper.Utility.promptForRating(SummaryActivity.this,
                                    AppState.CLAIM_REF_ID, finalDataService);
                        }
                    }
                });
            }
        }, xMillis);
    }

    /**
     * Heat maps are stored per claim under hmkey followed by the claim id.
     */
    public static String getHeatmapPersistenceKey() { return "hmkey" + AppState.CLAIM_REF_ID; }

    /**
     * Runs only when an estimate exists and heat maps are enabled. A stored list is restored and
     * shown straight away; otherwise the service is called, the spinner is switched on, and a
     * non-empty result is copied, stored under the per-claim key and shown on the UI thread.
     */
    protected void retrieveHeatmapsAndAddFragToLayout() {
        if (estimateAvaiable && heatmapsEnabled) {

            if (dataService != null && dataService.getPersistenceService() != null && dataService.getPersistenceService().exists(getHeatmapPersistenceKey())) {
                log.i(TAG, "retrieveHeatmapsAndAddFragToLayout: heatmaps existed in db. restoring from db.");
                heatmapData = dataService.getPersistenceService().find(getHeatmapPersistenceKey(), ArrayList.class);
                addHeatmapFragToLayout();
            } else {//not in db
                log.i(TAG, "retrieveHeatmapsAndAddFragToLayout: calling heatmap service.");
                HeatMapClientQEService clientService = new HeatMapClientQEService(ENVFactory.getInstance(this).getSHARED_ENV());
                try {
                    setRefreshingOnUiThread(true);
                    clientService.getHeatmapsQE(new ServiceRequestCallback<HeatMapResponseQE, RESTErrorResponse>() {
                        @Override
                        public TypeReference<HeatMapResponseQE> getSuccessTypeReference() {
                            return new TypeReference<HeatMapResponseQE>() {
                            };
                        }

                        @Override
                        public TypeReference<RESTErrorResponse> getFailureTypeReference() {
                            return new TypeReference<RESTErrorResponse>() {
                            };
                        }

                        @Override
                        public void onSuccess(HeatMapResponseQE heatMapResponseQE) {
                            log.i(TAG, "onSuccess: ");
                            // An empty or null response leaves heatmapData unchanged and adds no
                            // card.
                            if (heatMapResponseQE == null || heatMapResponseQE.getHeatMaps().size() < 1) {
                                log.i(TAG, "onSuccess: no heatmaps returned.");
                                return;
                            }
                            heatmapData = new ArrayList<>();
                            for (int i = 0; i < heatMapResponseQE.getHeatMaps().size(); i++) {
                                heatmapData.add(heatMapResponseQE.getHeatMaps().get(i));
                            }

                            // Stored before the card is added, so the next call, for example from
                            // showEstimateCard after a refresh, takes the stored path instead of
                            // calling the service again.
                            dataService.getPersistenceService().save(getHeatmapPersistenceKey(),  heatmapData);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    addHeatmapFragToLayout();
                                    setRefreshingOnUiThread(false);
                                }
                            });
                        }

                        @Override
                        public void onFailure(final RESTErrorResponse e, int responseCode, Throwable exception) {
                            log.e(TAG, "onFailure: error retrieving heatmaps", exception);
                            final String message;
                            // Uses the server's first error detail when present, otherwise the
                            // generic unable-to-complete message.
                            if (e != null && e.firstErrorIsNotNull()) {
                                message = e.getFirstError().getDetail();
                            } else {
                                message = getString(R.string.unable_to_complete_request);
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MessageHelper.showPopupError(SummaryActivity.this, message);
                                }
                            });
                        }

                        @Override
                        public void onStart() {

                        }
                    });
                } catch (Exception e) {
                    log.e(TAG, "onCreateView: ", e);
                }
            }
        }
    }

    /**
     * Adds the video chat card only when stored history has at least one call; if a card with the
     * tag already exists it is made visible instead of being added again. Any exception is logged
     * and the screen goes on without the card.
     */
    private void addVideoChatHistoryFragToLayout() {
        try {
            if (dataService.videoCallHistoryExists(QeDataUtil.getVideoChatHistoryKey())) {
                VideoCallHistory videoCallHistory = dataService.getVideoCallHistory(QeDataUtil.getVideoChatHistoryKey());
                if (videoCallHistory == null || videoCallHistory.getVideoCallList() == null || videoCallHistory.getVideoCallList().isEmpty()) {
                    return;
                }
                FragmentManager fragmentManager = getSupportFragmentManager();
                Fragment fragment = fragmentManager.findFragmentByTag("videoChatHistoryFragTag");
                if (fragment == null) {
                    FragmentTransaction videoChatFragmentTransaction = fragmentManager.beginTransaction();
                    fragment = VideoChatCardFragment.newInstance(videoCallHistory);
                    videoChatFragmentTransaction.add(R.id.videochat_history_card_container, fragment, "videoChatHistoryFragTag");
                    videoChatFragmentTransaction.commit();
                } else if (fragment.getView() != null) {
                    fragment.getView().setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            log.e(TAG, e.getMessage());
        }

    }

    /**
     * Looks the heat map card up by tag so repeated calls show one card; an existing card is only
     * made visible, keeping the data it was created with.
     */
    private void addHeatmapFragToLayout() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        final String heatmapFragTag = "heatmapFragTag";
        Fragment fragment = fragmentManager.findFragmentByTag(heatmapFragTag);
        if (fragment == null) {
            FragmentTransaction heatmapFragTransaction = fragmentManager.beginTransaction();
            fragment = HeatmapPhotosCardFragment.newInstance(heatmapData);
            heatmapFragTransaction.add(R.id.heatmap_card_container, fragment, heatmapFragTag);
            // Committed at once, so the tag lookup above finds it when the heat maps come twice
            // (on create and on refresh). Allowing state loss lets this run from a network callback
            // after the state has been saved, at the cost of losing the add if the activity is
            // recreated.
            heatmapFragTransaction.commitNowAllowingStateLoss();
        } else if(fragment.getView() != null) {
            fragment.getView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the device permissions screen and closes this one.
     */
    public void goToPermissionActivity() {
        Intent i = new Intent(this, DevicePermissionsActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * When coming back from the stopped state, logs on again with the stored claim id and last
     * name and, on success, rebuilds the keys for the claim; a failed logon is ignored.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        mcepClientService.onLogon(AppState.CLAIM_REF_ID, AppState.LAST_NAME, new OnCCCAPIActionCallback() {
            @Override
            public void onSuccess() {
                KeyHelper.setupKeys(AppState.CLAIM_REF_ID, SummaryActivity.this);

            }

            @Override
            public void onFailure(RESTErrorResponse restErrorResponse, int i, Throwable throwable) {

            }
        });
    }

    /**
     * Back never closes the screen directly; it goes through the exit confirmation dialog.
     */
    @Override
    public void onBackPressed() {
        promptToExitSummary();
    }

    private void promptToExitSummary() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Confirming calls finishAffinity, which finishes this activity and those below it in the
        // same task.
        builder.setPositiveButton(R.string.summary_back_positive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finishAffinity();
            }
        });
        builder.setNegativeButton(R.string.summary_back_negative, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        });
        builder.setMessage(R.string.summary_back_message)
                .setTitle(R.string.summary_back_title);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Fades the fragment in; commit throws IllegalStateException when the activity state is
     * already saved, and that case is only logged, leaving the fragment hidden.
     */
    private void showFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        try {
            fragmentManager.beginTransaction()
                    .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                    .show(fragment)
                    .commit();
        } catch (IllegalStateException e) {
            log.e(TAG, "showFragment: fragment bug caught.", e);
        }
    }

    /**
     * Shows the estimate card at once if a report is already stored, then starts the status check
     * and the report fetch; both requests run at the same time and each one handles its own
     * result.
     */
    private void refreshForNotifications(View view) {
        // Check if an estimate is available
        if (dataService.getPersistenceService().exists(AppState.ESTIMATE_KEY)) {
            showEstimateCard();
        }

        checkClaimStatus();
        //if status check returns no indication of a report being available,
        // we'll still retrieve the TCOR to see if it exists
        retrieveTcor();
    }

    /**
     * Fetches the estimate report. On success with sharing enabled it stamps the result with the
     * current time, stores it under the estimate key and shows the estimate card; with sharing
     * disabled or a null result it only stops the spinner.
     */
    private void retrieveTcor() {
        setRefreshingOnUiThread(true);
        BaseCCCAPIRequestCallback<TcorResponse> tcorHandler =
                new BaseCCCAPIRequestCallback<TcorResponse>() {

                    @Override
                    public TypeReference<TcorResponse> getSuccessTypeReference() {
                        return new TypeReference<TcorResponse>() {
                        };
                    }

                    @Override
                    public void onFailure(RESTErrorResponse restErrorResponse, int i, Throwable throwable) {
                        cancelRefreshOnUIThread();
                        // A failure carrying error details is only logged, including the not-ready
                        // code QE-120; the error popup appears only when no details came back.
                        if (restErrorResponse != null && restErrorResponse.firstErrorIsNotNull()) {
                            log.e(TAG, "getTcor onFailure: " + restErrorResponse.getFirstError().getDetail());

                            // QE-120: estimate not ready yet
                            if (restErrorResponse.getFirstError().getCode().equalsIgnoreCase("QE-120")) {
                                log.e(TAG, "onFailure: estimate not ready yet.");

                            }
                        } else {
                            popupErrorOnUiThread(restErrorResponse);
                        }
                    }

                    @Override
                    public void onSuccess(TcorResponse result) {
                        Gson gson = new Gson();
                        log.i(TAG, "TcorResponse: " + gson.toJson(result));

                        // With sharing disabled the report is neither stored nor shown, and
                        // estimateAvaiable keeps its value.
                        if (!showEstimateEnabled) {
                            cancelRefreshOnUIThread();
                            return;
                        } else if (result != null) {
                            estimateAvaiable = true;
                            result.setEstimateDate(new Date().getTime());
                            dataService.getPersistenceService().save(AppState.ESTIMATE_KEY, result);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showEstimateCard();
                                }
                            });
                        } else {
                            cancelRefreshOnUIThread();
                        }
                    }
                };

        mcepClientService.getTcor(tcorHandler);

    }

    /**
     * Asks for the claim status and picks the card to add: estimate available fetches the report,
     * retake required shows the retake card, waiting-for-images adds the quick valuation card,
     * review inspection adds the quick valuation photos, appraiser selected shows the shop card
     * and appointment booked fetches and shows the appointment.
     */
    private void checkClaimStatus() {
        setRefreshingOnUiThread(true);
        statusClientService.getStatus(new BaseCCCAPIRequestCallback<StatusResponse>() {
            @Override
            public TypeReference<StatusResponse> getSuccessTypeReference() {
                return new TypeReference<StatusResponse>() {
                };
            }

            @Override
            public void onSuccess(final StatusResponse result) {


                Gson gson = new Gson();
                log.i(TAG, "checkClaimStatus: success:  " + gson.toJson(result));
                AnalyticsUtility.postEvent("WorkFlowStatus", AnalyticsUtility.getWorkflowStatus(result).toString());
                // The spinner is stopped first; branches that start more work switch it on again
                // themselves.
                cancelRefreshOnUIThread();

                // The status code is compared as a string, case-insensitively, with each status
                // name.
                final String status = result.getStatusCode().toString();

                //call for report if any of the report statuses
                if (StatusResponse.QESTATUS_CODE.QE_EST_AVAIL.toString().equalsIgnoreCase(status)) {
                    retrieveTcor();
                } else if (StatusResponse.QESTATUS_CODE.QE_RETAKE_REQ.toString().equalsIgnoreCase(status)) {
                    // Nothing is done once a retake has been submitted. The retake list is fetched
                    // only when the local reason map is empty; otherwise the retake card is
                    // rebuilt from the map already held.
                    if (!AppState.submitRetakeSuccess) {
                        if (AppState.issuePhotoList.isEmpty()) {
                            getRetakeImage(result);//sets cancel refresh
                        } else {
                            log.d(TAG, "AppState.issuePhotoList not empty. (not retrieving images)");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideAlert();
                                    showRetakeSection();
                                    cancelRefreshOnUIThread();
                                }
                            });
                        }
                    }
                } else if (StatusResponse.QESTATUS_CODE.QV_WAIT_IMG.toString().equalsIgnoreCase(status)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideAlert();
                            addQuickValCardToLayout();
                            cancelRefreshOnUIThread();
                        }
                    });
                } else if (StatusResponse.QESTATUS_CODE.QV_REVIEW_INSPECTION.toString().equalsIgnoreCase(status)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideAlert();
                            addQuickValuationPhotoFragment();
                            cancelRefreshOnUIThread();

                        }
                    });
                } else if (StatusResponse.QESTATUS_CODE.QE_APPR_SELECT.toString().equalsIgnoreCase(status)) {
                    // Returns early when smart search is off, because the shop card and controller
                    // belong to that feature.
                    if (!ConfigLookup.smartSearchEnabled(SummaryActivity.this)) return;
                    // The saved shop is read on the callback thread and then captured by the UI
                    // runnable.
                    Appraiser savedSelectedShop = QeDataUtil.getSavedSelectedShop(dataService);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            createShopSelectedCard(savedSelectedShop);
                            estimateFragment.hideActions();
                            cancelRefreshOnUIThread();
                        }
                    });
                } else if (StatusResponse.QESTATUS_CODE.QE_APPR_APT_BOOKED.toString().equalsIgnoreCase(status)) {
                    if (!ConfigLookup.smartSearchEnabled(SummaryActivity.this)) return;
                    // The fetched appointment is saved before the card is built, because
                    // createAppointmentBookedCard reads it back from the store.
                    postEstimateOperationsController.getAppointment(new BaseRestHandlerCompletion<MobileAppointment>() {

                        @Override
                        public void onSuccess(MobileAppointment result) {
                            QeDataUtil.saveAppointment(dataService, result);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    createAppointmentBookedCard();
                                    estimateFragment.hideActions();
                                    cancelRefreshOnUIThread();
                                }
                            });
                        }

                        @Override
                        public void onFailure(RESTErrorResponse rer) {
                            log.e(TAG, "getappointment handler onFailure: "+rer);
                            cancelRefreshOnUIThread();

                            popupErrorOnUiThread(rer);
                        }
                    });
                } else if (!StatusResponse.QESTATUS_CODE.QE_CANC_CLAIM.toString().equalsIgnoreCase(status)) {
                    cancelRefreshOnUIThread();
                }
            }

            @Override
            public void onFailure(RESTErrorResponse restErrorResponse, int i, Throwable throwable) {
                log.i(TAG, "checkClaimStatus: fail:  " + restErrorResponse);
                cancelRefreshOnUIThread();
            }
        });
    }

    /**
     * Builds the popup text from the REST error and shows it on the UI thread, so callback threads
     * can call it.
     */
    private void popupErrorOnUiThread(final RESTErrorResponse rer) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MessageHelper.showPopupError(SummaryActivity.this,
                        RestErrorUtils.getPopupErrorContent(SummaryActivity.this, rer));
            }
        });
    }

  /**
   * The alert banner is hidden whenever a status-driven card replaces it.
   */
  private void hideAlert() {
        cccAlertView.setVisibility(View.GONE);
    }

    /**
     * Turns the banner into a success alert with the quick valuation second title and no heading.
     */
    private void updateAlertToQvSuccess() {
        cccAlertView.setVisibility(View.VISIBLE);
        cccAlertView.setAlert(CccAlertView.CccAlertType.SUCCESS, null, getResources().getString(R.string.summary_qv_photo_second_title));
    }


    /**
     * When quick valuation is enabled, shows the section wrapper and inflates the section only if
     * the container is still empty, so repeated statuses or pushes leave one section. Its title
     * gets the current month abbreviation, two-digit day and a bar in front; when disabled the
     * wrapper is hidden.
     */
    private void addQuickValCardToLayout() {
        log.d(TAG,"addQuickValCardToLayout() called");

        if(ConfigLookup.qvEnabled(this)) {
            findViewById(R.id.qv_summary_container_wrapper).setVisibility(View.VISIBLE);
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.qv_summary_container);
            if (linearLayout.getChildCount() <= 0) {
                LinearLayout qvSection = (LinearLayout) getLayoutInflater().inflate(R.layout.view_summary_qv_section, null);

                linearLayout.addView(qvSection);

                TextView qvSectionTitleTextView = (TextView) qvSection.findViewById(R.id.qv_summary_container_title);
                qvSectionTitleTextView.setText(new SimpleDateFormat("MMM dd").format(new Date()) + " | " + qvSectionTitleTextView.getText());
            }
            if(summaryPhotosFragment != null && summaryPhotosFragment.getView() != null)
                summaryPhotosFragment.doHideReviewPhotosButton();
        }else{
            findViewById(R.id.qv_summary_container_wrapper).setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the photos the server wants retaken, rebuilds AppState.issuePhotoList from scratch
     * grouped by retake reason, keeps any video request in AppState, then shows the retake card.
     * Reasons A, B, A give {A: [first, third], B: [second]}.
     */
    private void getRetakeImage(final StatusResponse result) {
        log.d(TAG,"getRetakeImage() called with: result = ["+result+"]");
        setRefreshingOnUiThread(true);
        retakeImagesService.getRetakeImages(new BaseCCCAPIRequestCallback<RetakeImageList>() {
            @Override
            public TypeReference<RetakeImageList> getSuccessTypeReference() {
                return new TypeReference<RetakeImageList>() {
                };
            }

            @Override
            public void onSuccess(RetakeImageList result) {
                // Cleared first so a second fetch replaces the groups rather than appending
                // duplicates.
                AppState.issuePhotoList.clear();
                for (RetakeImage image : result.getRetake()) {
                    if (AppState.issuePhotoList.containsKey(image.getRetakeReason())) {
                        List<RetakeImage> imageList = AppState.issuePhotoList.get(image.getRetakeReason());
                        imageList.add(image);
                        AppState.issuePhotoList.put(image.getRetakeReason(), imageList);
                    } else {
                        List<RetakeImage> imageList = new ArrayList<>();
                        imageList.add(image);
                        AppState.issuePhotoList.put(image.getRetakeReason(), imageList);
                    }
                }
                RequestVideo requestVideo = result.getRequestVideo();

                // The video request is kept only when one is present and marked as requested;
                // otherwise AppState.requestedVideo keeps its earlier value.
                if (requestVideo != null && requestVideo.isVideoRequested()) {
                    Gson gson = new Gson();
                    log.i(TAG, "Request video: Pass:  " + gson.toJson(result));
                    AppState.requestedVideo = requestVideo;
                }

                showRetakeSection();
                cancelRefreshOnUIThread();
            }

            @Override
            public void onFailure(RESTErrorResponse restErrorResponse, int i, Throwable throwable) {
                log.i(LOG_TAG, "onFailure: retake images are not available.");
                cancelRefreshOnUIThread();
            }
        });
    }

    /**
     * Safe to call from any thread because the spinner change is always posted to the UI thread.
     */
    private void setRefreshingOnUiThread(final boolean refreshing) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(refreshing);
            }
        });
    }

    /**
     * Lets callback threads rebuild the retake card on the UI thread.
     */
    private void showRetakeSection() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addRetakeIssuePhotoFragment();
            }
        });
    }

    /**
     * Opens photo review in retake mode; the mode extra carries its own key as the value.
     */
    public void retake(View view) {
        Intent intent = new Intent(SummaryActivity.this, ReviewPhotosActivity.class);
        intent.putExtra("express.estimate.photo.retake.mode", "express.estimate.photo.retake.mode");
        startActivity(intent);
    }

    /**
     * With the call permission granted, starts watching the call state and dials the contact
     * number; without it, asks for the permission instead.
     */
    public void call(View view) {

        boolean callPhonePermissionEnabled =
                com.belremex.qebase.helper.Utility.isCallPhonePermissionEnabled(getApplicationContext());
        if (callPhonePermissionEnabled) {
            phoneListener.monitorCall();
            startActivity(new Intent(Intent.ACTION_CALL, contactPhoneNumber));
        } else {
            com.belremex.qebase.helper.Utility.requestPermissionStorageAndCall(SummaryActivity.this);
        }
    }

    /**
     * Opens the estimate PDF from the stored bytes when present; otherwise downloads it first and,
     * once stored, opens it on the main thread by posting to the swipe layout.
     */
    public void retrieveThenViewEstimatePdf(final View view) {
        if (dataService.getPersistenceService().exists(AppState.ESTIMATE_PDF_NAME)) {
            showPDFEstimate(view);
        } else {
            setRefreshingOnUiThread(true);

            retrieveEstimatePdfFromServer(new RetrieveEstimateActionCallback(view) {
                @Override
                public void onSuccess() {
                    swipeLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            showPDFEstimate(view);
                        }
                    });
                }
            });
        }
    }

    private void showPDFAnalytics() {
    }

    /**
     * Writes the stored bytes to a file if needed, then opens a viewer for its content URI; a
     * freshly written file waits two seconds, an existing one opens at once.
     */
    private void showPDFEstimate(final View view) {
        showPDFAnalytics();
        cancelRefreshOnUIThread();
        final Uri path = writeEstimatePDFToFile(view);
        int timeToDelay = pdfFileExists ? 0 : 2000;
        //check to see if the pdf already exists. If it doesn't, wait for it to load then open the pdf. If it does, just open the pdf. */
        swipeLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // Grants the viewer read access to the content URI, which it needs to open the
                    // file served by the FileProvider.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    intent.setDataAndType(path, "application/pdf");
                    startActivity(intent);
                }

                catch (Exception e)
                {
                    // Any launch failure, such as no PDF viewer installed, ends in a short toast.
                    Toast.makeText(getBaseContext(), "No app found to handle this action.",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }, timeToDelay);
    }

    /**
     * Hides the banner and, with sharing enabled, shows the estimate card when the
     * show_view_estimate string is yes, or is no while no main image collection exists; showing it
     * also sets up the card from the store and loads heat maps.
     */
    private void showEstimateCard() {
        hideAlert();
        if (!showEstimateEnabled) {
            setRefreshingOnUiThread(false);
            return;
        }
        String showViewEstimateOption = getString(R.string.show_view_estimate);
        if (showViewEstimateOption.equalsIgnoreCase("yes") || (!dataService.imageCollectionExists(dataService.getForType("quick.estimate.image.collection", String.class)) && showViewEstimateOption.equalsIgnoreCase("no"))) {
            if (estimateAvaiable){
                estimateFragment.setupEstimate(dataService, swipeLayout);
                showFragment(estimateFragment);
                retrieveHeatmapsAndAddFragToLayout();
            }
        }
        // The first photo card loses its review button whenever this runs with sharing enabled,
        // even if the estimate card itself stays hidden.
        if (firstSummaryPhotosFragment != null)
            firstSummaryPhotosFragment.doHideReviewPhotosButton();
        setRefreshingOnUiThread(false);
    }

    /**
     * Downloads the estimate PDF bytes. A non-null result deletes any old file so the next write
     * uses the new bytes, stores the bytes under the PDF name and reports success; a null result
     * reports failure with code -1.
     */
    private void retrieveEstimatePdfFromServer(final RetrieveEstimateActionCallback callback) {
        mcepClientService.getEstimatePDF(new BaseCCCAPIRequestCallback<byte[]>() {
            @Override
            public TypeReference<byte[]> getSuccessTypeReference() {
                return new TypeReference<byte[]>() {
                };
            }

            @Override
            public void onSuccess(byte[] result) {
                log.i(TAG, "getEstimatePDF: Success ");
                if (result != null) {
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    File fileName = new File(getDirectory(SummaryActivity.this, "EstimateDoc"), AppState.ESTIMATE_PDF_NAME);
                    if (fileName.exists()) {
                        fileName.delete();
                    }
                    EstimatePDF estimatePDF = new EstimatePDF();
                    estimatePDF.setBytes(result);
                    dataService.getPersistenceService().save(AppState.ESTIMATE_PDF_NAME, estimatePDF);
                    callback.onSuccess();
                } else {
                    callback.onFailure(null, -1, null);
                }
            }

            @Override
            public void onFailure(RESTErrorResponse restErrorResponse, int i, Throwable throwable) {
                cancelRefreshOnUIThread();
                callback.onFailure(restErrorResponse, i, throwable);
            }
        });
    }

    private static File getFilesDirectory(Context context) {
        return context.getFilesDir();
    }

    /**
     * Returns the app's private files directory plus EstimateDoc and the given folder, creating it
     * when missing; passing EstimateDoc gives files/EstimateDoc/EstimateDoc.
     */
    public static File getDirectory(Context context, String folderLocation) {
        File fileLocation = new File(getFilesDirectory(context), "EstimateDoc/" + folderLocation);

        if (!fileLocation.exists()) {
            fileLocation.mkdirs();
        }
        return fileLocation;
    }

    /**
     * Deletes the PDF file named by the estimate_pdf_name resource in the estimate folder and logs
     * whether the delete worked.
     */
    private void clearEstimatePdfFile() {
        String pdfFile = getDirectory(this, "EstimateDoc").getPath() + File.separator + getString(R.string.estimate_pdf_name);
        File file = new File(pdfFile);
        if (file.exists()) {
            boolean deleted = file.delete();
            if (deleted) {
                log.i(LOG_TAG, "clearEstimatePdfFile: pdf deleted");
            } else {
                log.i(LOG_TAG, "clearEstimatePdfFile: pdf NOT deleted");
            }
        }
    }

    /**
     * Writes the stored PDF bytes to the estimate folder only when no file is there yet; an
     * existing file is reused and pdfFileExists is set. Either way it returns a content URI from
     * the FileProvider whose authority comes from resources.
     */
    private Uri writeEstimatePDFToFile(View view) {
        EstimatePDF estimatePDFObject = dataService.getPersistenceService()
                .find(AppState.ESTIMATE_PDF_NAME, EstimatePDF.class);

        File file = new File(getDirectory(this, "EstimateDoc").getPath() + File.separator + AppState.ESTIMATE_PDF_NAME);

        if (!file.exists()) {
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(file.getPath());
                fileOutputStream.write(estimatePDFObject.getBytes());
            } catch (Exception e) {
                cancelRefreshOnUIThread();
                MessageHelper.showPopupError(view.getContext(), e);
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    } catch (Exception e) {
                        MessageHelper.showPopupError(view.getContext(), e);
                    }
                }
            }
        } else {
            pdfFileExists = true;
        }
        return FileProvider.getUriForFile(this, getResources().getString(R.string.estimate_pdf_authority),
                file);
    }

    /**
     * Does nothing when sharing is disabled; otherwise shares the stored PDF, downloading it first
     * when the store has none.
     */
    public void shareEstimate(final View view) {
        if (!showEstimateEnabled) {
            return;
        }
        if (dataService.getPersistenceService().exists(AppState.ESTIMATE_PDF_NAME)) {
            shareFile(view);
        } else {
            retrieveEstimatePdfFromServer(new RetrieveEstimateActionCallback(view) {
                @Override
                public void onSuccess() {
                    swipeLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            shareFile(view);
                        }
                    });
                }
            });
        }
    }

    /**
     * Sends the PDF through a chooser using the multiple-attachment action with a one-item stream
     * list and a fixed subject; request code 0 reaches the default branch of onActivityResult.
     */
    private void shareFile(View view) {
        Uri path = writeEstimatePDFToFile(view);
        if (path != null) {
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("application/pdf");

            intent.putExtra(android.content.Intent.EXTRA_EMAIL, "");
            intent.putExtra(android.content.Intent.EXTRA_TEXT, "");
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.estimate_email_subject_text));

            ArrayList<Uri> uris = new ArrayList<Uri>();
            uris.add(path);

            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            Intent chooser = Intent.createChooser(intent, "Send mail...");
            startActivityForResult(chooser, 0);
        }
    }

    /**
     * Single-attachment variant that starts the send intent directly, falling back to a toast when
     * no app handles it.
     */
    private void launchShareIntent(View view) {
        Uri path = writeEstimatePDFToFile(view);
        if (path != null) {
            try
            {
                Intent shareEstimatePdf = new Intent();
                shareEstimatePdf.setAction(Intent.ACTION_SEND);
                shareEstimatePdf.setType("application/pdf");
                shareEstimatePdf.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.estimate_email_subject_text));
                shareEstimatePdf.putExtra(Intent.EXTRA_STREAM, path);
                startActivity(shareEstimatePdf);
            }
            catch (Exception e) {
                Toast.makeText(getBaseContext(), "No app found to handle this action.",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void cancelRefreshOnUIThread() {
        setRefreshingOnUiThread(false);
    }

    /**
     * Each resume first checks for an updated licence agreement, logging out and closing the task
     * if so. It then re-enables the rating prompt, checks the environment and claim again, and
     * refreshes, first fetching app configuration when dynamic configuration is on.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        //kick user out with update
        if (com.belremex.qebase.helper.Utility.isEULAUpdated(this)) {
            new LogoutTask(this, true, true).execute();
            //kick user out until they accept the updated EULA
            finishAffinity();
            return;
        }

        okToPromptForRating = ConfigLookup.appRatingEnabled(this);

        //kick user out with blank claimRefId and send them to login screen to re-authenticate/select a new claim
        if (ENVFactory.getInstance(this).getSHARED_ENV() == null || TextUtils.isEmpty(AppState.CLAIM_REF_ID)) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
            return;
        }
        OnComplete onComplete = new OnComplete() {
            @Override
                public void complete() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshForNotifications(swipeLayout);
                    }
                });

            }
        };
        // With dynamic configuration the refresh waits until configuration is known to be stored;
        // retrieveAppConfigs calls onComplete on success, failure and exception alike.
        if(ConfigLookup.dynamicConfigEnabled(this)) {
            checkAppConfigIsInitialized(onComplete);
        } else {
            onComplete.complete();
        }
    }

    /**
     * Shows the quick valuation success banner and swaps the container's contents for a new
     * valuation card given the oldest upload time of each condition collection; committing with
     * state loss lets it run from onActivityResult and status callbacks.
     */
    private void addQuickValuationPhotoFragment() {
        log.d(TAG,"addQuickValuationPhotoFragment() called");
        updateAlertToQvSuccess();
        FragmentTransaction photoTransaction = getSupportFragmentManager().beginTransaction();
        QuickValuationFragment quickValuationFragment = new QuickValuationFragment();

        HashMap<String, Long> submissionTimestampMap = addQVTimeStamps();
        quickValuationFragment.setSubmissionTimestampMap(submissionTimestampMap);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.summary_qv_photos_container);
        linearLayout.removeAllViews();

        photoTransaction.add(R.id.summary_qv_photos_container, quickValuationFragment);
        photoTransaction.commitAllowingStateLoss();
        if(summaryPhotosFragment != null && summaryPhotosFragment.getView() != null)
            summaryPhotosFragment.doHideReviewPhotosButton();
    }

    /**
     * Maps each quick valuation collection key to its oldest upload time, leaving out collections
     * that are missing or have no timestamps. A collection with times {500, 200} maps to 200.
     */
    private HashMap<String, Long> addQVTimeStamps() {
        HashMap<String, Long> submissionTimestampMap = new HashMap<>();

        List<String> collectionKeys = new ArrayList<>();
        collectionKeys.add(QuickValPhotoCaptureConfigurator.getCondExtKey(SummaryActivity.this));
        collectionKeys.add(QuickValPhotoCaptureConfigurator.getCondIntKey(SummaryActivity.this));
        collectionKeys.add(QuickValPhotoCaptureConfigurator.getCondDrSideKey(SummaryActivity.this));
        collectionKeys.add(QuickValPhotoCaptureConfigurator.getCondPassSideKey(SummaryActivity.this));
        collectionKeys.add(QuickValPhotoCaptureConfigurator.getAdditionalKey(SummaryActivity.this));
        for (String collectionId : collectionKeys) {
            if (dataService.imageCollectionExists(collectionId)) {
                Set<Long> uniqueTimestampsQv = new TreeSet<>();
                for (ImageMetadata img : dataService.getImageCollection(collectionId).getImages()) {
                    if (img.getUploadTimeStamps() != null) {
                        uniqueTimestampsQv.addAll(img.getUploadTimeStamps());
                    }
                }

                List<Long> timestampsQv = new ArrayList<>();
                for (Long uniqueTS : uniqueTimestampsQv) {
                    timestampsQv.add(uniqueTS);
                }

                if (timestampsQv.size() > 0) {
                    Collections.sort(timestampsQv);//-->TimestampsQv(0) is oldest.
                    submissionTimestampMap.put(collectionId, timestampsQv.get(0));
                }
            }
        }
        return submissionTimestampMap;
    }

    /**
     * Clearing the flag here stops a pending rating prompt from appearing while another screen is
     * in front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        okToPromptForRating = false;
    }


    /**
     * The isRegistered check matters because onCreate can return before registering, on the splash
     * redirect or a service failure.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(CommonEventBus.pushNotificationEventBus.isRegistered(this)) {
            CommonEventBus.pushNotificationEventBus.unregister(this);
        }
    }

    /**
     * Logout from the menu goes through a confirmation step.
     */
    @Override
    public void onCalledLogout(Context context) {
        com.belremex.qebase.helper.Utility.logoutWithConfirmation(this);
    }

    /**
     * Fetches feature configuration and stores it in shared preferences with the claim id appended
     * to each key: the config type under the app-config key, then every code with its value, so
     * code X for claim C1 is stored under XC1. onComplete runs whether the call succeeds, fails or
     * throws.
     */
    private void retrieveAppConfigs(final OnComplete onComplete) {
        AppConfigClientService clientService = new AppConfigClientService(ENVFactory.getInstance(this).getSHARED_ENV());
        AppConfigRequest appConfigRequest = new AppConfigRequest();
        appConfigRequest.setConfigType("QE_APP_FEATURE");
        try {
            clientService.getAppConfigValues(appConfigRequest, new BaseCCCAPIRequestCallback<AppConfigResponse>() {

                @Override
                public TypeReference<AppConfigResponse> getSuccessTypeReference() {
                    return new TypeReference<AppConfigResponse>() {
                    };
                }

                @Override
                public void onSuccess(AppConfigResponse result) {
                    log.i(TAG, "getAppConfigValues: Success");

                    SharedPreferences pref = getApplicationContext().getSharedPreferences(getString(R.string.shared_pref_key), 0); // 0 - for private mode
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString(getString(R.string.shared_pref_app_config_key) + AppState.CLAIM_REF_ID, result.getConfigType());
                    for(int i = 0; i < result.getConfigValues().size(); i++) {
                        editor.putString(((ConfigValue) result.getConfigValues().get(i)).getCode() + AppState.CLAIM_REF_ID, ((ConfigValue) result.getConfigValues().get(i)).getValue());
                    }
                    editor.commit(); // commit changes

                    onComplete.complete();
                }

                @Override
                public void onFailure(RESTErrorResponse restErrorResponse, int i, Throwable throwable) {
                    log.e(LOG_TAG, "onFailure: app config call failed.", throwable);
                    onComplete.complete();
                }
            });
        } catch (Exception e) {
            log.e(TAG, "retrieveAppConfigs: ", e);
            onComplete.complete();
        }
    }

    private void checkAppConfigIsInitialized(final OnComplete onComplete) {
        // The app-config marker key for the current claim shows whether configuration was already
        // stored, so the fetch happens once per claim.
        if (!getApplicationContext().getSharedPreferences(getString(R.string.shared_pref_key), 0).contains(getString(R.string.shared_pref_app_config_key) + AppState.CLAIM_REF_ID)) {
            retrieveAppConfigs(onComplete);
        } else {
            onComplete.complete();
        }
    }

    /**
     * Shows a push message whose dismissal, by button or otherwise, starts a full refresh.
     */
    private void showPushNotificationDialog(final String message, final String title) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setTitle(title)
                .setPositiveButton(getString(R.string.push_notification_retake_button_text),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int which) {
                                //do nothing
                            }
                        })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        refreshForNotifications(swipeLayout);
                    }
                }).create();
        alertDialog.show();
    }

    /**
     * Plain information dialog whose button and dismissal do nothing; unlike the other push dialog
     * it does not refresh.
     */
    private void showPushNotificationDialogButtonNotUse(final String message, final String title) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE,  getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                    }
                });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        dialog.show();
    }


    private void addRetakeIssuePhotoFragment() {
        // The retake card takes over from the review flow, so the first photo card's review button
        // is hidden.
        if (firstSummaryPhotosFragment != null)
            firstSummaryPhotosFragment.doHideReviewPhotosButton();

        // This uses the platform FragmentManager, not the support one, so RequestMediaCardFragment
        // must be a platform fragment. The card added before, also one restored after a
        // recreation, and the container's views are removed first so repeated retake statuses
        // leave one card.
        android.app.FragmentTransaction photoTransaction = getFragmentManager().beginTransaction();
        android.app.Fragment previousCard = getFragmentManager().findFragmentById(R.id.summary_retake_photos_container);
        if (previousCard != null) {
            photoTransaction.remove(previousCard);
        }
        requestMediaCardFragment = new RequestMediaCardFragment();

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.summary_retake_photos_container);
        linearLayout.removeAllViews();

        photoTransaction.add(R.id.summary_retake_photos_container, requestMediaCardFragment);
        photoTransaction.commitAllowingStateLoss();
    }

    /**
     * Logs the retake button tap and opens the retake screen in retake mode.
     */
    public void goToRetakeIssuePhotoScreen(View view) {
        AnalyticsUtility.postEvent(AnalyticsEventType.RETAKE_PHOTOS_BUTTON_SUMMARY.getDesc(), AnalyticsEventType.NULL.getDesc());
        Intent intent = new Intent(SummaryActivity.this, RetakeIssuePhotoActivity.class);
        intent.putExtra("express.estimate.photo.retake.mode", "express.estimate.photo.retake.mode");
        startActivity(intent);

    }

    /**
     * Handles push events: waiting-for-images adds the quick valuation card and an information
     * dialog; any other event shows a dialog that refreshes on dismiss, except that the
     * estimate-available message is dropped when sharing is disabled. UI work is posted with
     * runOnUiThread.
     */
    public void onEventAsync(AsyncEvent eventAsync) {
        log.d(TAG,"onEventAsync() called with: event = ["+eventAsync+"]");
        switch (eventAsync.getType()) {
            case PUSH_NOTIFICATION:
                final String eventType = ((PushNotificationEvent) eventAsync).getEventType();
                if (eventType.equals(StatusResponse.QESTATUS_CODE.QV_WAIT_IMG.toString())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            addQuickValCardToLayout();
                            showPushNotificationDialogButtonNotUse(getString(R.string.additional_photos_information_required), getString(R.string.summary_qv_photo_title));
                        }
                    });
                } else if (!eventType.equals(getString(R.string.push_notification_estimate_available_dialog)) || showEstimateEnabled) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showPushNotificationDialog(eventType,((PushNotificationEvent) eventAsync).getEventTitle());
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Starts quick valuation capture with high-resolution capture turned off and the vehicle body
     * type passed along. With dynamic configuration and no stored quick valuation configuration,
     * that configuration is fetched first and a failed fetch shows an error instead.
     */
    public void goToQVMain(View view) {
        AnalyticsUtility.postEvent(AnalyticsEventType.QUICKVALUATION_START.getDesc(),AnalyticsEventType.NULL.getDesc());
        OnSuccess onSuccess = new OnSuccess() {
            @Override
            public void success(boolean success) {
                if (success) {
                    ((QuickEstimateApplication) getApplication()).setHighResPhotoCapture(false);
                    Intent intent = new Intent(SummaryActivity.this, ConditionEquipmentMainActivity.class);
                    intent.putExtra("INTENT_BODY_TYPE", com.belremex.qebase.helper.Utility.getBodyType(SummaryActivity.this));
                    startActivityForResult(intent, REQUEST_QV);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessageHelper.showPopupError(SummaryActivity.this, getString(R.string.unable_to_complete_request));
                        }
                    });
                }
            }
        };
        if (ConfigLookup.dynamicConfigEnabled(this) && QvDataUtil.getQvConfiguration(dataService) == null) {
            retrieveQuickValConfigs(onSuccess);
        } else {
            onSuccess.success(true);
        }
    }

    private void retrieveQuickValConfigs(final OnSuccess onSuccess) {
        qvController.retrieveQuickValConfigs(onSuccess);
    }

    /**
     * True only when the exterior condition collection exists and holds at least one image; a read
     * error counts as false.
     */
    private boolean qvImageExist(){
        boolean success = false;

        if (dataService.imageCollectionExists(QuickValPhotoCaptureConfigurator.getCondExtKey(SummaryActivity.this))) {
            try {
                success = dataService.getImageCollection(QuickValPhotoCaptureConfigurator.getCondExtKey(SummaryActivity.this)).getImages().size() != 0;
            } catch (Exception e) {

            }
        }

        return success;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        log.d(TAG,"onActivityResult() called with: requestCode = ["+requestCode+"], resultCode = ["+resultCode+"], data = ["+data+"]");
        super.onActivityResult(requestCode, resultCode, data);
        // A completed quick valuation falls through into the appraiser branch, which returns at
        // once when there is no result data.
        switch (requestCode) {
            case REQUEST_QV:
                // 33: quick valuation completed
                if (resultCode == 33) {
                    findViewById(R.id.qv_summary_container_wrapper).setVisibility(View.GONE);
                    addQuickValuationPhotoFragment();
                }
                // continue into next case:
            case REQUEST_APPRAISER_SEARCH:
                if (data == null) {
                    return;
                }
                setRefreshingOnUiThread(true);
                // 1001: appointment booked, 1002: shop selected
                if (resultCode == 1001) {
                    // The booked-appointment card is shown and the find-facility button hidden
                    // whether the assignment update succeeds or fails; only the log differs.
                    setRefreshingOnUiThread(true);
                    Appraiser bookedAppraiser = (Appraiser) data.getSerializableExtra("RESULT_BOOKED_APPRAISER");
                    MobileAppointment appointmentInput = (MobileAppointment) data.getSerializableExtra("RESULT_APPT_INPUT");
                    postEstimateOperationsController.updateAssignment(bookedAppraiser, appointmentInput, new BaseRestHandlerCompletion<Void>() {
                        @Override
                        public void onSuccess(Void result) {
                            cancelRefreshOnUIThread();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    createAppointmentBookedCard();
                                    findViewById(R.id.summary_find_rf_button).setVisibility(View.GONE);
                                }
                            });
                        }

                        @Override
                        public void onFailure(RESTErrorResponse rer) {
                            log.e(TAG, "updateAssignment onFailure: ");
                            cancelRefreshOnUIThread();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    createAppointmentBookedCard();
                                    findViewById(R.id.summary_find_rf_button).setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                } else if (resultCode == 1002) {
                    // A successful shop selection shows the shop card; a failure shows the error
                    // popup and leaves the screen as it was.
                    final Appraiser selectedAppraiser = (Appraiser) data.getSerializableExtra("INTENT_RESULT_SELECTED_SHOP");
                    setRefreshingOnUiThread(true);
                    postEstimateOperationsController.selectAppraiser(selectedAppraiser, new BaseRestHandlerCompletion<Void>() {
                        @Override
                        public void onSuccess(Void result) {
                            cancelRefreshOnUIThread();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    createShopSelectedCard(selectedAppraiser);
                                }
                            });
                        }

                        @Override
                        public void onFailure(RESTErrorResponse rer) {
                            log.e(TAG, "selectAppraiser onFailure: ");
                            cancelRefreshOnUIThread();
                            popupErrorOnUiThread(rer);
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Replaces whatever sits in the actions result container with the shop card, so it and the
     * appointment card never show together, and hides the estimate card's actions.
     */
    private void createShopSelectedCard(Appraiser savedSelectedShop) {
        ShopSelectedInfoFragment shopSelectedFragment = ShopSelectedInfoFragment.newInstance(savedSelectedShop);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.actions_result_container, shopSelectedFragment, shopSelectedFragTag);
        fragmentTransaction.commit();
        estimateFragment.hideActions();
    }

    /**
     * Builds the appointment card from the stored shop, appointment and created date, using the
     * current time when no created date is stored.
     */
    private void createAppointmentBookedCard() {
        Appraiser savedSelectedShop = QeDataUtil.getSavedSelectedShop(dataService);
        MobileAppointment savedAppointment = QeDataUtil.getSavedAppointment(dataService);
        Long utcAppraisalCreatedDate = QeDataUtil.getSavedApptCreatedDate(dataService);

        if (utcAppraisalCreatedDate == null) {
            utcAppraisalCreatedDate = System.currentTimeMillis();
        }
        ApptConfirmationCardFragment apptFrag = ApptConfirmationCardFragment.newInstance(getString(R.string.appt_scheduled_card_title), savedSelectedShop, savedAppointment, utcAppraisalCreatedDate);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.actions_result_container, apptFrag, apptBookedFragTag);
        fragmentTransaction.commit();
    }

    @Override
    public void loadingStart(ViewGroup layout) {
        // Child cards report their loading through these two callbacks, which drive the shared
        // spinner.
        setRefreshingOnUiThread(true);
    }

    @Override
    public void loadingEnd(ViewGroup layout) {
        setRefreshingOnUiThread(false);
    }

    //**** PostEstimateActionListener implementation ****************************************//

    @Override
    public void onFindRepairFacility(View v) {
        // Opens the repair facility search; its outcome comes back through onActivityResult under
        // REQUEST_APPRAISER_SEARCH.
        startActivityForResult(SmartSearchIntentCreator.createRfHybridIntent(this),
                REQUEST_APPRAISER_SEARCH);

    }

    @Override
    public void onRequestPayment(View v) {
        // Requests payment through the controller with no completion handler, so the screen shows
        // no result.
        postEstimateOperationsController.requestPayment(null);
    }

    @Override
    public void onCancelClaim(View v) {
        // Cancels the claim through the controller with no completion handler.
        postEstimateOperationsController.cancelClaim(null);
    }

    @Override
    public void onViewEstimate(View v) {
        retrieveThenViewEstimatePdf(v);
    }

    @Override
    public void onShareEstimate(View v) {
        shareEstimate(v);
    }

    @Override
    public void onContactAdjuster(View v) {
        call(v);
    }

    @Override
    public void onCancelAppointment(View v) {
        // Brings the estimate actions back and removes the appointment card when one is showing.
        if (estimateFragment != null) {
            estimateFragment.showActions();
        }
        FragmentManager fragM = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragM.beginTransaction();
        Fragment frag = fragM.findFragmentByTag(apptBookedFragTag);
        if (frag != null) {
            fragmentTransaction.remove(frag);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onShopDeselected() {
        log.d(TAG,"onShopDeselected() called");
        // Fills the dialog message by replacing %s with the stored shop's name.
        final Appraiser savedSelectedShop = QeDataUtil.getSavedSelectedShop(dataService);
        final String dialogMessage = getResources().getString(R.string.deselect_rf_dialog_message).replace("%s", savedSelectedShop.getName());

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.deselect_rf_dialog_title)
                .setMessage(dialogMessage)
                .setPositiveButton(R.string.deselect_positive_button_text,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                setRefreshingOnUiThread(true);
                                postEstimateOperationsController.deselectAppraiser(savedSelectedShop,
                                        new BaseRestHandlerCompletion<Void>() {
                                    @Override
                                    public void onSuccess(Void result) {
                                        // After a successful deselect the shop card is removed,
                                        // when present, and the estimate actions return; a failure
                                        // shows the error popup and keeps the card.
                                        cancelRefreshOnUIThread();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                FragmentManager fragM = getSupportFragmentManager();
                                                FragmentTransaction fragmentTransaction = fragM.beginTransaction();
                                                Fragment frag = fragM.findFragmentByTag(shopSelectedFragTag);
                                                if (frag != null) {
                                                    fragmentTransaction.remove(frag);
                                                    fragmentTransaction.commit();
                                                }
                                                estimateFragment.showActions();

                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure(RESTErrorResponse rer) {
                                        cancelRefreshOnUIThread();
                                        log.e(TAG, "onFailure: " + rer);
                                        popupErrorOnUiThread(rer);
                                    }
                                });
                            }
                        })
                .setNegativeButton(R.string.deselect_negative_button_text,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).create();
        dialog.show();
    }

    /**
     * if the survey hasn't been shown, the user came here from submitting photos, and the survey
     * has been enabled, then start the survey.
     */
    public boolean shouldShowSurvey() {
        return ConfigLookup.surveyEnabled(this) &&
                !QeDataUtil.getSurveyShownFlag(dataService) && fromReviewPhotoSubmit;
    }

    /**
     * Dialog with options that open survey or save never ask flag.
     */
    private void showSurvey() {
        // The dialog cannot be cancelled, so the user must pick a button. Continue opens the
        // survey and marks it shown, never-ask only marks it shown, and not-now leaves the flag
        // unset so a later photo submission can prompt again.
        Runnable runnable = new Runnable() {
            public void run() {
                android.app.AlertDialog.Builder managerDialog = new android.app.AlertDialog.Builder(SummaryActivity.this);
                managerDialog.setCancelable(false);
                managerDialog.setPositiveButton(getString(R.string.survey_continue),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(SummaryActivity.this, SurveyActivity.class));
                                QeDataUtil.saveSurveyShownFlag(dataService, true);
                            }
                        });
                managerDialog.setNegativeButton(getString(R.string.survey_not_continue),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //dismiss the dialog
                            }
                        });
                managerDialog.setNeutralButton(getString(R.string.survey_never_ask_text),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                QeDataUtil.saveSurveyShownFlag(dataService, true);
                            }
                        });

                managerDialog.setMessage(getString(R.string.survey_option_content)).setTitle(
                        getString(R.string.survey_option_title));
                managerDialog.setCancelable(false);
                android.app.AlertDialog optionsDialog = managerDialog.create();
                optionsDialog.show();
            }
        };

        // wait 5 s before showing the survey prompt
        new Handler(getMainLooper()).postDelayed(runnable, 5000);
    }

    /**
     * Base for PDF retrieval callbacks: callers supply onSuccess, and any failure only stops the
     * spinner.
     */
    private abstract class RetrieveEstimateActionCallback implements OnCCCAPIActionCallback {
        private final View view;

        private RetrieveEstimateActionCallback(View view) {
            this.view = view;
        }

        @Override
        public void onFailure(RESTErrorResponse restErrorResponse, int i, Throwable throwable) {
            setRefreshingOnUiThread(false);
        }
    }
}
