/*
 * Runs a search for repair facilities and drive-in appraisers when created, covering seven days
 * from today, then lists the shops found as rows. Each row can return the shop to the caller, open
 * ScheduleAppointmentActivity for it, or download its photos and page through them. The search
 * result comes back through callbacks that hop to the UI thread before touching views. A booking
 * result from the schedule screen is passed straight back to this screen's caller.
 */
package com.belremex.sdk.android.ui.appraisersearch_ap;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belremex.sdk.android.common.config.OnHandlerCompletion;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.common.helper.MessageHelper;
import com.belremex.sdk.android.domain.advancepackage.AppraiserTypeEnum;
import com.belremex.sdk.android.domain.advancepackage.ClaimType;
import com.belremex.sdk.android.domain.advancepackage.MobileSmartSearchInput;
import com.belremex.sdk.android.domain.advancepackage.MobileSmartSearchOutput;
import com.belremex.sdk.android.domain.advancepackage.SortOrder;
import com.belremex.sdk.android.domain.advancepackage.appraisersearch.Appraiser;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.jakewharton.threetenabp.AndroidThreeTen;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.threeten.bp.LocalDate;

import java.util.Arrays;
import java.util.List;

import cz.msebera.android.httpclient.Header;

/**
 * Lists the repair facilities and drive-in appraisers found for the claim. The customer selects a
 * shop (result 1002 with INTENT_RESULT_SELECTED_SHOP), or books an appointment with one (the
 * booking's result 1001 is passed on), or looks at a shop's photos.
 */
public class RepairFacilitySearchActivity extends BaseAppraiserSearchActivity {

    /**
     * RESULT_BOOKED_APPOINTMENT is also the code the schedule screen must return for
     * onActivityResult to pass its data on.
     */
    public static final int RESULT_BOOKED_APPOINTMENT = 1001;
    public static final int RESULT_SELECTED_SHOP = 1002;
    public static final String INTENT_RESULT_SELECTED_SHOP = "INTENT_RESULT_SELECTED_SHOP";
    private static final int REQUEST_SCHEDULE_APPOINTMENT = 1;
    private static final String TAG = "RfSearchActivity";

    private ViewGroup shopList;
    private View progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_facility_search);
        init(R.string.repair_facility_search_title);
        // Initialises the threetenbp time-zone data before search runs, because search's
        // LocalDate.now needs the default zone's rules.
        AndroidThreeTen.init(this);
        shopList = findViewById(R.id.shop_list);
        progressBar = findViewById(R.id.action_progressBar);
        search();
    }

    private void search() {
        MobileSmartSearchInput input = new MobileSmartSearchInput();
        // Asks for vehicle claims and both shop and drive-in appraiser types, seven days from the
        // start date, sorted ascending. The day count is sent as a string.
        input.setClaimType(ClaimType.VE);
        // Midnight today in ISO local form. LocalDateTime.toString drops zero seconds, giving
        // yyyy-MM-ddT00:00.
        input.setSearchStartDate(LocalDate.now().atStartOfDay().toString());
        input.setAppraiserType(Arrays.asList(AppraiserTypeEnum.RF, AppraiserTypeEnum.DRVI));
        input.setNoOfDaysToSearch("7");
        input.setSortOrder(SortOrder.asc);
        progressBar.setVisibility(View.VISIBLE);
        try {
            // Callbacks may arrive off the UI thread, so each one posts to runOnUiThread before
            // touching the progress bar or the list.
            SDKConfigurator.getSmartAppraiserSearchHandler().smartSearch(input, new OnHandlerCompletion<MobileSmartSearchOutput, RESTErrorResponse>() {
                @Override
                public void onSuccess(final MobileSmartSearchOutput output) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            // Only the first entry of getAllAppraisers is shown. A null or empty
                            // list passes null, which showShops turns into the no-results view.
                            showShops(output.getAllAppraisers() == null || output.getAllAppraisers().isEmpty()
                                    ? null : output.getAllAppraisers().get(0).getAppraiser());
                        }
                    });
                }

                @Override
                public void onFailure(RESTErrorResponse error) {
                    // The message is worked out before posting: the server's first error detail
                    // when present, else the generic text, including for a null error.
                    final String message = error != null && error.firstErrorIsNotNull()
                            ? error.getFirstError().getDetail() : getString(R.string.unable_to_complete_request);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            MessageHelper.showPopupError(RepairFacilitySearchActivity.this, message);
                        }
                    });
                }
            });
        } catch (Exception e) {
            // A synchronous throw from smartSearch is handled here on the calling thread: the
            // spinner is hidden and the generic error shown.
            log.e(TAG, "search: ", e);
            progressBar.setVisibility(View.GONE);
            MessageHelper.showPopupError(this, getString(R.string.unable_to_complete_request));
        }
    }

    private void showShops(List<Appraiser> shops) {
        // Clearing first keeps a repeated call from stacking rows or the no-results view.
        shopList.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        if (shops == null || shops.isEmpty()) {
            // attachToRoot is true for the placeholder, since nothing else is shown. Rows use
            // false so that inflate returns the row itself for findViewById; they are added only
            // after their buttons are wired.
            inflater.inflate(R.layout.view_no_results, shopList, true);
            return;
        }
        for (final Appraiser shop : shops) {
            View row = inflater.inflate(R.layout.view_repair_facility_row, shopList, false);
            ((TextView) row.findViewById(R.id.shop_name)).setText(shop.getName());
            ((TextView) row.findViewById(R.id.shop_address)).setText(shop.getAddress());
            row.findViewById(R.id.shop_select_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Appraiser travels as an Intent extra, so it must be Serializable or
                    // Parcelable.
                    setResult(RESULT_SELECTED_SHOP, new Intent().putExtra(INTENT_RESULT_SELECTED_SHOP, shop));
                    finish();
                }
            });
            row.findViewById(R.id.shop_book_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RepairFacilitySearchActivity.this, ScheduleAppointmentActivity.class);
                    intent.putExtra(ScheduleAppointmentActivity.INTENT_SELECTED_APPRAISER, shop);
                    intent.putExtra(ScheduleAppointmentActivity.INTENT_APPRAISER_TYPE, shop.getType());
                    startActivityForResult(intent, REQUEST_SCHEDULE_APPOINTMENT);
                }
            });
            View photos = row.findViewById(R.id.shop_photos_button);
            // The button is hidden when there are no photo URLs, so this screen never calls
            // showPhotos with an empty list.
            photos.setVisibility(shop.getPhotoUrls() == null || shop.getPhotoUrls().isEmpty() ? View.GONE : View.VISIBLE);
            photos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPhotos(shop.getPhotoUrls());
                }
            });
            shopList.addView(row);
        }
    }

    /**
     * Loads the shop's photos, then pages through them full screen.
     */
    private void showPhotos(final List<String> urls) {
        // Bitmaps are stored by request index, so the pager keeps URL order whatever order
        // responses arrive in. The counter is a one-element array because the anonymous handlers
        // can only capture effectively final locals.
        final Bitmap[] photos = new Bitmap[urls.size()];
        final int[] loaded = {0};
        progressBar.setVisibility(View.VISIBLE);
        AsyncHttpClient client = new AsyncHttpClient();
        for (int i = 0; i < urls.size(); i++) {
            final int index = i;
            client.get(urls.get(i), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                    photos[index] = BitmapFactory.decodeByteArray(body, 0, body.length);
                    // The photo screen opens only after every request succeeds. With three URLs,
                    // whichever response is the third to succeed hands over the list.
                    if (++loaded[0] == photos.length) {
                        progressBar.setVisibility(View.GONE);
                        // The list goes through the static cache rather than the Intent.
                        // Arrays.asList wraps the array without copying.
                        ShopPhotosImageInterActivityCache.imageCache = Arrays.asList(photos);
                        startActivity(new Intent(RepairFacilitySearchActivity.this, ShopPhotosDetailActivity.class));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                    // Any failed download hides the spinner and shows the generic error. The
                    // success count then cannot reach the total, so the photo screen does not
                    // open.
                    progressBar.setVisibility(View.GONE);
                    MessageHelper.showPopupError(RepairFacilitySearchActivity.this, getString(R.string.unable_to_complete_request));
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other result codes, such as a cancelled booking, leave this list open.
        if (requestCode == REQUEST_SCHEDULE_APPOINTMENT && resultCode == RESULT_BOOKED_APPOINTMENT) {
            setResult(RESULT_BOOKED_APPOINTMENT, data);
            finish();
        }
    }
}
