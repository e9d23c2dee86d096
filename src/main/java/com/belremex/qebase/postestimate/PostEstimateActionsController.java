/*
 * Implements PostEstimateOperations with authenticated REST calls through the nested Client, each
 * sent to a URL built from the post-estimate app context and a resource for that operation.
 * Operations that change the shop or appointment wrap the caller's completion. On server success
 * they first save the change in the data service through QeDataUtil, then pass the result on;
 * failures pass straight through. The read, payment and cancel calls hand the caller's completion
 * to the client unchanged. Every request uses the shared environment from ENVFactory.
 */
package com.belremex.qebase.postestimate;

import android.app.Activity;

import com.belremex.qebase.R;
import com.belremex.qebase.ext.BaseRestHandlerCompletion;
import com.belremex.qebase.userhistory.QeDataUtil;
import com.belremex.sdk.android.auth.CCCAPIAuthClientService;
import com.belremex.sdk.android.domain.advancepackage.MobileAppointment;
import com.belremex.sdk.android.domain.advancepackage.appraisersearch.Appraiser;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.services.rest.context.ENV;
import com.belremex.sdk.android.services.rest.context.ENVFactory;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs the post-estimate operations against the claims server and keeps the chosen shop and the
 * booked appointment for the summary's cards.
 */
public class PostEstimateActionsController implements PostEstimateOperations {

    /**
     * Built once per controller and reused for every operation.
     */
    private final Client client;
    private final DataService dataService;

    /**
     * If the data service cannot be obtained, the constructor throws unchecked and no controller
     * is made.
     */
    public PostEstimateActionsController(Activity activity) {
        client = new Client(ENVFactory.getInstance(activity).getSHARED_ENV());
        try {
            dataService = DataService.getInstance(activity);
        } catch (Exception e) {
            throw new IllegalStateException("Unable to initialize dataservice", e);
        }
    }

    @Override
    public void selectAppraiser(final Appraiser appraiser, final BaseRestHandlerCompletion<Void> completion) {
        client.call(R.string.dc_uri_select_appraiser, appraiser, new TypeReference<Void>() {}, new BaseRestHandlerCompletion<Void>() {
            @Override
            public void onSuccess(Void result) {
                // The shop is saved before the caller is told, so the caller's success handler
                // already sees it.
                QeDataUtil.saveSelectedShop(dataService, appraiser);
                completion.onSuccess(result);
            }

            @Override
            public void onFailure(RESTErrorResponse error) {
                completion.onFailure(error);
            }
        });
    }

    @Override
    public void deselectAppraiser(Appraiser appraiser, final BaseRestHandlerCompletion<Void> completion) {
        client.call(R.string.dc_uri_deselect_appraiser, appraiser, new TypeReference<Void>() {}, new BaseRestHandlerCompletion<Void>() {
            @Override
            public void onSuccess(Void result) {
                // Saving null clears the kept shop.
                QeDataUtil.saveSelectedShop(dataService, null);
                completion.onSuccess(result);
            }

            @Override
            public void onFailure(RESTErrorResponse error) {
                completion.onFailure(error);
            }
        });
    }

    @Override
    public void updateAssignment(final Appraiser appraiser, final MobileAppointment appointment,
                                 final BaseRestHandlerCompletion<Void> completion) {
        // The client serializes this map as the request body, with the appraiser and appointment
        // under these two names.
        Map<String, Object> body = new HashMap<>();
        body.put("appraiser", appraiser);
        body.put("appointment", appointment);
        client.call(R.string.dc_uri_update_assignment, body, new TypeReference<Void>() {}, new BaseRestHandlerCompletion<Void>() {
            @Override
            public void onSuccess(Void result) {
                QeDataUtil.saveSelectedShop(dataService, appraiser);
                // The shop is saved first, then the appointment, and only then is the caller told.
                QeDataUtil.saveAppointment(dataService, appointment);
                completion.onSuccess(result);
            }

            @Override
            public void onFailure(RESTErrorResponse error) {
                completion.onFailure(error);
            }
        });
    }

    @Override
    public void getAppointment(BaseRestHandlerCompletion<MobileAppointment> completion) {
        // A null body makes this a GET; the type reference lets the response be parsed into a
        // MobileAppointment.
        client.call(R.string.dc_uri_get_appointment, null, new TypeReference<MobileAppointment>() {}, completion);
    }

    @Override
    public void requestPayment(BaseRestHandlerCompletion<Void> completion) {
        // An empty map rather than null keeps this from being sent as a GET.
        client.call(R.string.dc_uri_request_payment, new HashMap<String, Object>(), new TypeReference<Void>() {}, completion);
    }

    @Override
    public void cancelClaim(BaseRestHandlerCompletion<Void> completion) {
        client.call(R.string.dc_uri_cancel_claim, new HashMap<String, Object>(), new TypeReference<Void>() {}, completion);
    }

    /**
     * The calls go with the session header; a null body is a GET. A call without completion
     * reports nothing.
     */
    private static class Client extends CCCAPIAuthClientService {

        /**
         * The environment passed here is what call reads as env to build each URL.
         */
        Client(ENV env) {
            super(env);
        }

        <T> void call(int uriResId, Object body, final TypeReference<T> type, final BaseRestHandlerCompletion<T> completion) {
            // Adapts the SDK callback: the type reference tells it how to parse a success. Either
            // outcome reaches the completion only when one was given, and the status code and
            // throwable are dropped.
            BaseCCCAPIRequestCallback<T> callback = new BaseCCCAPIRequestCallback<T>() {
                @Override
                public TypeReference<T> getSuccessTypeReference() {
                    return type;
                }

                @Override
                public void onSuccess(T response) {
                    if (completion != null) {
                        completion.onSuccess(response);
                    }
                }

                @Override
                public void onFailure(RESTErrorResponse response, int statusCode, Throwable throwable) {
                    if (completion != null) {
                        completion.onFailure(response);
                    }
                }
            };
            try {
                // The session header is added before the request is executed.
                withAuthHeader();
                execute(body, env.getURL(R.string.deployed_app_context_post_estimate, uriResId), callback);
            } catch (Exception e) {
                // Any exception while building or sending is reported as a failure with a null
                // error and status 500, so onFailure can receive a null RESTErrorResponse.
                callback.onFailure(null, 500, e);
            }
        }
    }
}
