/*
 * Sends authenticated POST requests for salvor assignments, company configs, equipment options,
 * option submission, shop location inspections and odometer readings, plus a multipart video
 * upload. The handler-interface methods build the request body, read the current claim reference
 * from ENV where one is needed, and wrap the screen's completion with completing(...), which
 * decodes the response to the given type and, where a mapper is passed, turns it into the value
 * the screen expects. Each network call runs withAuthHeader() first. The options calls also add
 * platform and device headers before posting through the parent's executePost.
 */
package com.belremex.sdk.android.servicesquickvaluation;

import android.os.Build;
import android.util.Base64;

import com.belremex.sdk.android.auth.CCCAPIAuthClientService;
import com.belremex.sdk.android.auth.R;
import com.belremex.sdk.android.common.config.ClaimContactHandler;
import com.belremex.sdk.android.common.config.EquipmentOptionsHandler;
import com.belremex.sdk.android.common.config.OnHandlerCompletion;
import com.belremex.sdk.android.common.config.QuickValAssignmentsHandler;
import com.belremex.sdk.android.common.config.SalvorAssignmentsHandler;
import com.belremex.sdk.android.common.config.SubmitEquipmentOptionHandler;
import com.belremex.sdk.android.domain.appconfig.ConfigValue;
import com.belremex.sdk.android.domain.quickvaluation.EquipmentOptions;
import com.belremex.sdk.android.domain.quickvaluation.OptionSubmitList;
import com.belremex.sdk.android.domain.quickvaluation.QuickValAssignmentRequest;
import com.belremex.sdk.android.domain.salvor.InspectionLocationAssignmentList;
import com.belremex.sdk.android.domain.salvor.OptionSubmitValueSalvor;
import com.belremex.sdk.android.domain.salvor.SalvageAssignment;
import com.belremex.sdk.android.domain.salvor.SalvorLocationInspectionRequest;
import com.belremex.sdk.android.domain.salvor.SubmitOptionResponse;
import com.belremex.sdk.android.domain.salvor.VideoUploadParams;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.callback.CCCAPIRequestCallback;
import com.belremex.sdk.android.services.rest.context.ENV;
import com.belremex.sdk.android.services.rest.request.FileUpload;
import com.belremex.sdk.android.services.rest.request.SalvorAssignmentsRequest;
import com.belremex.sdk.android.services.rest.request.SalvorCompanyConfigRequest;
import com.belremex.sdk.android.services.rest.request.SalvorGetOptionRequest;
import com.belremex.sdk.android.services.rest.response.AppConfigResponse;
import com.belremex.sdk.android.services.rest.response.SalvageAssignmentResponse;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import cz.msebera.android.httpclient.entity.ContentType;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Client for salvor assignment, option, config, inspection and video upload calls. API endpoints
 * are picked from the environment name once at construction; the video upload endpoint is resolved
 * on each upload. Any other environment is served at its own base URL. It is also the handler of
 * the salvage-yard and repair-shop screens' inspections, equipment options and odometer readings.
 */
public class SalvorAssignmentClient extends CCCAPIAuthClientService implements SalvorAssignmentsHandler,
        QuickValAssignmentsHandler, EquipmentOptionsHandler, SubmitEquipmentOptionHandler, ClaimContactHandler {

    /**
     * Endpoints fixed by the constructor from the environment; being final, they cannot be pointed
     * elsewhere later in the client's life.
     */
    private final String ASSIGNMENT_URL;
    private final String CONFIG_URL;
    private final String GET_OPTIONS_URL;

    /**
     * Submit-options and location-inspection endpoints come from their own switches; the odometer
     * endpoint has no environment switch.
     */
    private final String URL_SUBMIT_OPTIONS;
    private final String URL_LOCATION_INSPECTION;
    private final String URL_ODOMETER;

    /**
     * Sent as the value of the application-ID header, and only by submitOptions.
     */
    private static final String APP_SOURCE = "QVSLV";

    /** The company config value that names the company's photo capture type. */
    private static final String PHOTO_CAPTURE_TYPE = "PC_TYPE";

    /**
     * super(env) runs first, as Java requires, so the parent is set up before any endpoint lookup
     * uses env.
     */
    public SalvorAssignmentClient(ENV env) {
        super(env);
        // All lookups run here, so an environment name other than CT, INT, PROD or QA uses its base
        // URL, and a null name throws NullPointerException from the string switch.
        ASSIGNMENT_URL = getAssignmentUrl(env);
        CONFIG_URL = getConfigUrl(env);
        GET_OPTIONS_URL = getOptionsUrl(env);
        URL_SUBMIT_OPTIONS = getSubmitOptionsUrl(env);
        URL_LOCATION_INSPECTION = getLocationInspectionsUrl(env);
        // Unlike the other endpoints, the odometer URL is always built from the environment's base
        // URL with the salvor app context.
        URL_ODOMETER = env.getURL(R.string.deployed_app_context_salvor, R.string.dc_uri_salvor_odometer);
    }

    /**
     * Posts the caller's request unchanged to the assignments endpoint; the handler overload
     * getSalvageAssignments builds that request from a yard number.
     */
    public void getAssignments(SalvorAssignmentsRequest request, BaseCCCAPIRequestCallback<SalvageAssignmentResponse> callback) throws Exception {
        withAuthHeader();
        executePost(request, ASSIGNMENT_URL, callback);
    }

    public void getSalvorCompanyConfigs(
            List<String> companies,
            BaseCCCAPIRequestCallback<List<AppConfigResponse>> callback
    ) throws Exception {

        withAuthHeader();

        SalvorCompanyConfigRequest request = new SalvorCompanyConfigRequest();
        // The config type tells the config endpoint which set of values to return for the listed
        // companies; the handler overload below reads PC_TYPE out of the answer.
        request.setConfigType("QCKVAL_CONFIG");
        request.setCompanies(companies);

        executePost(request, CONFIG_URL, callback);
    }
    /**
     * Same endpoint and request shape as getSalvorCompanyConfigs, differing only in the config
     * type; the params list is sent in the companies field.
     */
    public void getStaffQvConfigs(List<String> params, BaseCCCAPIRequestCallback<List<AppConfigResponse>> callback) throws Exception {

        withAuthHeader();

        SalvorCompanyConfigRequest request = new SalvorCompanyConfigRequest();
        request.setConfigType("MAPRO_QV_CONFIG");
        request.setCompanies(params);

        executePost(request, CONFIG_URL, callback);
    }

    public void getOptions(SalvorGetOptionRequest request, CCCAPIRequestCallback<EquipmentOptions> callback) throws Exception {
        withAuthHeader();
        // Header names come from string resources and values from android.os.Build: OS API level
        // as a decimal string, then product, model and manufacturer.
        asyncHttpClient.addHeader(context.getString(R.string.platform_name), context.getString(R.string.sdk_platform));
        asyncHttpClient.addHeader(context.getString(R.string.platform_version), Build.VERSION.SDK_INT + "");
        asyncHttpClient.addHeader(context.getString(R.string.device_make), Build.PRODUCT);
        asyncHttpClient.addHeader(context.getString(R.string.device_model), Build.MODEL);
        asyncHttpClient.addHeader(context.getString(R.string.device_manufacturer), Build.MANUFACTURER);
        // Calls the parent's executePost directly, after the auth and device headers have been
        // added.
        super.executePost(request, GET_OPTIONS_URL, callback);
    }

    public void submitOptions( OptionSubmitValueSalvor submitOptions, CCCAPIRequestCallback<SubmitOptionResponse> callback) throws Exception {
        withAuthHeader();
        asyncHttpClient.addHeader(context.getString(R.string.platform_name), context.getString(R.string.sdk_platform));
        asyncHttpClient.addHeader(context.getString(R.string.platform_version), Build.VERSION.SDK_INT + "");
        asyncHttpClient.addHeader(context.getString(R.string.device_make), Build.PRODUCT);
        asyncHttpClient.addHeader(context.getString(R.string.device_model), Build.MODEL);
        asyncHttpClient.addHeader(context.getString(R.string.device_manufacturer), Build.MANUFACTURER);

        // Besides the device headers, option submission carries the application-ID header, whose
        // name is taken from a different R class than the other headers.
        asyncHttpClient.addHeader(context.getString(android.app.belremex.com.servicesquickvaluation.R.string.applicationID), APP_SOURCE);
        super.executePost(submitOptions, URL_SUBMIT_OPTIONS, callback);
    }

    /**
     * Posts the shop-location request to the location-inspection endpoint;
     * getAssignments(QuickValAssignmentRequest, ...) is the handler path that calls this.
     */
    public void getLocaitonInspection(SalvorLocationInspectionRequest request,CCCAPIRequestCallback<InspectionLocationAssignmentList> callback) throws Exception {
        withAuthHeader();
        super.executePost(request,URL_LOCATION_INSPECTION, callback);
    }

    /**
     * Sends the claim identity in a header and the video as a multipart upload; callers get no
     * body back, only success or failure through the Void callback.
     */
    public void uploadVideo(File file, String claimRefId, String mobileSalvageId, VideoUploadParams videoUploadParams,  BaseCCCAPIRequestCallback<Void> callback)throws Exception{
        withAuthHeader();

        VideoRequest videoRequest = new VideoRequest();
        videoRequest.setClaimRefId(claimRefId);
        videoRequest.setCompanyCode(mobileSalvageId);

        // The claim reference and company code are written as JSON by Jackson from the getters,
        // e.g. {"claimRefId":"A1","companyCode":"B2"}, then Base64-encoded with NO_WRAP so the
        // header value contains no line breaks.
        String json = new ObjectMapper().writeValueAsString(videoRequest);
        addHeader("claim", Base64.encodeToString(json.getBytes(), Base64.NO_WRAP));

        // Form fields come from the upload params; the file part is named "file", uses the params'
        // name as its file name and is sent with the default binary content type.
        Map<String, String> params = videoUploadParams.formFields();

        FileUpload fileUpload = new FileUpload("file",
                videoUploadParams.getName(), file,
                ContentType.DEFAULT_BINARY.toString());

        // The upload endpoint is resolved at this point from the env field rather than stored at
        // construction.
        upload(params, new FileUpload[]{fileUpload}, getVideoUploadUrl(env), callback);


    }

    @Override
    public void getSalvageAssignments(Long yardNumber, OnHandlerCompletion<List<SalvageAssignment>, RESTErrorResponse> completion) throws Exception {
        // Wraps the yard number in a request; completing decodes a SalvageAssignmentResponse and
        // hands only its assignment list to the completion.
        SalvorAssignmentsRequest request = new SalvorAssignmentsRequest();
        request.setYardNum(yardNumber);
        getAssignments(request, completing(new TypeReference<SalvageAssignmentResponse>() {}, SalvageAssignmentResponse::getAssignments, completion));
    }

    @Override
    public void getSalvorCompanyConfigs(List<String> companyCodes, OnHandlerCompletion<Map<String, String>, RESTErrorResponse> completion) throws Exception {
        // Flattens all configs into a map from company code to its PC_TYPE value. For configs A
        // with [PC_TYPE=X, OTHER=Y] and B with [OTHER=Z], the result is {A=X}; a company with no
        // PC_TYPE entry is left out, and if one company has several, the last one read wins.
        getSalvorCompanyConfigs(companyCodes, completing(new TypeReference<List<AppConfigResponse>>() {}, configs -> {
            Map<String, String> photoCaptureTypes = new HashMap<>();
            for (AppConfigResponse config : configs) {
                for (ConfigValue value : config.getConfigValues()) {
                    if (PHOTO_CAPTURE_TYPE.equals(value.getCode())) {
                        photoCaptureTypes.put(config.getCompanyCode(), value.getValue());
                    }
                }
            }
            return photoCaptureTypes;
        }, completion));
    }

    @Override
    public void getAssignments(QuickValAssignmentRequest request, OnHandlerCompletion<List<SalvageAssignment>, RESTErrorResponse> completion) throws Exception {
        // Only the shop location ids are carried over from the quick-valuation request; the
        // assignments come back inside an InspectionLocationAssignmentList and are unwrapped
        // before the completion sees them.
        SalvorLocationInspectionRequest locations = new SalvorLocationInspectionRequest();
        locations.setShopLocationIds(request.getShopLocationIds());
        getLocaitonInspection(locations, completing(new TypeReference<InspectionLocationAssignmentList>() {},
                InspectionLocationAssignmentList::getAssignments, completion));
    }

    /**
     * The options of the vehicle of the inspection being made (ENV's claim).
     */
    @Override
    public void getOptions(OnHandlerCompletion<EquipmentOptions, RESTErrorResponse> completion) throws Exception {
        // The claim reference is read from ENV at call time; this completing overload takes no
        // mapper, and the completion's type is the same EquipmentOptions that is decoded.
        SalvorGetOptionRequest request = new SalvorGetOptionRequest();
        request.setClaimRefId(ENV.getClaimreferenceid());
        getOptions(request, completing(new TypeReference<EquipmentOptions>() {}, completion));
    }

    @Override
    public void submitOptions(OptionSubmitList options, OnHandlerCompletion<Void, RESTErrorResponse> completion) throws Exception {
        // Only the selected options are copied over; the decoded SubmitOptionResponse is discarded
        // and the completion receives a null Void on success.
        OptionSubmitValueSalvor submitOptions = new OptionSubmitValueSalvor();
        submitOptions.setClaimRefId(ENV.getClaimreferenceid());
        submitOptions.setSelectedOptions(options.getSelectedOptions());
        submitOptions(submitOptions, completing(new TypeReference<SubmitOptionResponse>() {}, answer -> (Void) null, completion));
    }

    /**
     * The odometer reading of the inspection being made (ENV's claim).
     */
    @Override
    public void uploadOdometer(int odometer, OnHandlerCompletion<Void, RESTErrorResponse> completion) throws Exception {
        // The body is a plain map, so its JSON keys are exactly claimRefId and odometer; the auth
        // header is set after the body is built and before the post.
        Map<String, Object> reading = new HashMap<>();
        reading.put("claimRefId", ENV.getClaimreferenceid());
        reading.put("odometer", odometer);
        withAuthHeader();
        executePost(reading, URL_ODOMETER, completing(new TypeReference<Void>() {}, completion));
    }

    /**
     * gets the environment specific assignment URL
     * @param env
     * @return
     */
    private String getAssignmentUrl(ENV env) {
        // String switch on the environment name; the four named environments have fixed endpoints,
        // and any other name falls to the base URL under the salvor app context.
        switch (env.getENV_NAME())
        {
            case "CT":
                return "https://apict.service.example/quickval/v2/salvor/assignments";
            case "INT":
                return "https://apiint.cloud.service.example/quickval/v2/salvor/assignments";
            case "PROD":
                return "https://api.service.example/quickval/v2/salvor/assignments";
            case "QA":
                return "https://apiqa.cloud.service.example/quickval/v2/salvor/assignments";
            default:
                return env.getURL(R.string.deployed_app_context_salvor, R.string.dc_uri_salvor_assignments);
        }
    }

    /**
     * gets the environment specific configUrl
     * @param env
     * @return String url
     */
    private String getConfigUrl(ENV env) {

        // Same pattern as the assignment lookup, but the default branch uses the config app
        // context instead of the salvor one.
        switch (env.getENV_NAME())
        {
            case "CT":
                return "https://apict.service.example/config/v1/configValues/slv";
            case "INT":
                return "https://apiint.cloud.service.example/config/v1/configValues/slv";
            case "PROD":
                return "https://api.service.example/config/v1/configValues/slv";
            case "QA":
                return "https://apiqa.cloud.service.example/config/v1/configValues/slv";
            default:
                return env.getURL(R.string.deployed_app_context_config, R.string.dc_uri_salvor_config);
        }
    }

    private String getVideoUploadUrl(ENV env){

        // Called on each upload rather than in the constructor; the default branch builds the URL
        // under the media app context.
        switch (env.getENV_NAME())
        {
            case "CT":
                return "https://mmediact.service.example/video/v1/mobileslv";
            case "INT":
                return "https://wfvideoul-iw.cloud.media.example/video/v1/mobileslv";
            case "PROD":
                return "https://mmedia.service.example/video/v1/mobileslv";
            case "QA":
                return "https://wfvideoul-qw.cloud.media.example/video/v1/mobileslv";
            default:
                return env.getURL(R.string.deployed_app_context_media, R.string.dc_uri_salvor_video);
        }

    }

    /**
     * gets the environment specific getOptionsUrl
     * @param env
     * @return
     */
    private String getOptionsUrl(ENV env) {
        // Same four named environments as the other lookups; the default uses the salvor app
        // context with the options path.
        switch (env.getENV_NAME())
        {
            case "CT":
                return "https://apict.service.example/quickval/v2/salvor/options";
            case "INT":
                return "https://apiint.cloud.service.example/quickval/v2/salvor/options";
            case "PROD":
                return "https://api.service.example/quickval/v2/salvor/options";
            case "QA":
                return "https://apiqa.cloud.service.example/quickval/v2/salvor/options";
            default:
                return env.getURL(R.string.deployed_app_context_salvor, R.string.dc_uri_salvor_options);
        }
    }

    /**
     * gets the environment specific  getSubmitOptionUrl
     * @param env
     * @return
     */
    private String getSubmitOptionsUrl(ENV env) {
        // The default branch uses the salvor app context with the save-options path.
        switch (env.getENV_NAME())
        {
            case "CT":
                return "https://apict.service.example/quickval/v2/salvor/saveoptions";
            case "INT":
                return "https://apiint.cloud.service.example/quickval/v2/salvor/saveoptions";
            case "PROD":
                return "https://api.service.example/quickval/v2/salvor/saveoptions";
            case "QA":
                return "https://apiqa.cloud.service.example/quickval/v2/salvor/saveoptions";
            default:
                return env.getURL(R.string.deployed_app_context_salvor, R.string.dc_uri_salvor_save_options);
        }
    }

    /**
     * gets the environment specific  LocationInspectionsUrl
     * @param env
     * @return
     */
    private String getLocationInspectionsUrl(ENV env) {
        // The default branch uses the salvor app context with the single-assignment path consumed
        // by getLocaitonInspection.
        switch (env.getENV_NAME())
        {
            case "CT":
                return "https://apict.service.example/quickval/v2/salvor/assignment";
            case "INT":
                return "https://apiint.cloud.service.example/quickval/v2/salvor/assignment";
            case "PROD":
                return "https://api.service.example/quickval/v2/salvor/assignment";
            case "QA":
                return "https://apiqa.cloud.service.example/quickval/v2/salvor/assignment";
            default:
                return env.getURL(R.string.deployed_app_context_salvor, R.string.dc_uri_salvor_assignment);
        }
    }

    /**
     * Serialized to JSON only to fill the claim header in uploadVideo; companyCode carries the
     * mobile salvage id passed to the upload.
     */
    static class VideoRequest implements Serializable{
        private String claimRefId;
        private String companyCode;

        public String getClaimRefId() {
            return claimRefId;
        }

        public void setClaimRefId(String claimRefId) {
            this.claimRefId = claimRefId;
        }

        public String getCompanyCode() {
            return companyCode;
        }

        public void setCompanyCode(String companyCode) {
            this.companyCode = companyCode;
        }
    }
}
