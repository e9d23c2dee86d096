package com.belremex.sdk.android.upload;

import com.belremex.sdk.android.auth.CCCAPIAuthClientService;
import com.belremex.sdk.android.auth.R;
import com.belremex.sdk.android.domain.claiminfo.ClaimInfoResponse;
import com.belremex.sdk.android.domain.legacy.TcorResponse;
import com.belremex.sdk.android.domain.salvor.VideoUploadParams;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.callback.ServiceProgressCallback;
import com.belremex.sdk.android.services.rest.context.ENV;
import com.belremex.sdk.android.services.rest.request.FileUpload;

import cz.msebera.android.httpclient.entity.ContentType;

import java.io.File;
import java.util.Map;

/**
 * REST client of the claim's media and estimate server: claim logon (inherited), the claim's
 * contacts, photo and video upload, the estimate and its PDF. Every call but logon goes with the session header.
 */
public class MCEPClientService extends CCCAPIAuthClientService {

    private final String IMAGE_UPLOAD_URL;
    private final String VIDEO_UPLOAD_URL;
    private final String TCOR_URL;
    private final String ESTIMATE_PDF_URL;
    private final String CLAIM_INFO_URL;

    public MCEPClientService(ENV env) {
        super(env);
        IMAGE_UPLOAD_URL = env.getURL(R.string.deployed_app_context_mcep, R.string.dc_uri_upload_image);
        VIDEO_UPLOAD_URL = env.getURL(R.string.deployed_app_context_mcep, R.string.dc_uri_upload_video);
        TCOR_URL = env.getURL(R.string.deployed_app_context_mcep, R.string.dc_uri_tcor);
        ESTIMATE_PDF_URL = env.getURL(R.string.deployed_app_context_mcep, R.string.dc_uri_estimate_pdf);
        CLAIM_INFO_URL = env.getURL(R.string.deployed_app_context_mcep, R.string.dc_uri_claim_info);
    }

    /**
     * Uploads one photo: the form fields and its file part.
     */
    public void upload(Map<String, String> params, FileUpload[] files, BaseCCCAPIRequestCallback<Void> callback) throws Exception {
        withAuthHeader();
        upload(params, files, IMAGE_UPLOAD_URL, callback);
    }

    public void uploadVideo(File file, VideoUploadParams videoUploadParams, BaseCCCAPIRequestCallback<Void> callback,
                            ServiceProgressCallback progressCallback) throws Exception {
        withAuthHeader();

        Map<String, String> params = videoUploadParams.formFields();

        FileUpload fileUpload = new FileUpload("file", videoUploadParams.getName(), file,
                ContentType.DEFAULT_BINARY.toString());
        upload(params, new FileUpload[]{fileUpload}, VIDEO_UPLOAD_URL, callback, progressCallback);
    }

    /**
     * The claim's estimate. Until there is one the server answers the error code QE-120.
     */
    public void getTcor(BaseCCCAPIRequestCallback<TcorResponse> callback) {
        get(TCOR_URL, callback);
    }

    /**
     * The claim's estimate as a PDF document.
     */
    public void getEstimatePDF(BaseCCCAPIRequestCallback<byte[]> callback) {
        get(ESTIMATE_PDF_URL, callback);
    }

    /**
     * The claim's owner and adjuster.
     */
    public void getClaimInfo(BaseCCCAPIRequestCallback<ClaimInfoResponse> callback) {
        get(CLAIM_INFO_URL, callback);
    }

    private <T> void get(String url, BaseCCCAPIRequestCallback<T> callback) {
        try {
            withAuthHeader();
            execute(null, url, callback);
        } catch (Exception e) {
            callback.onFailure(null, 500, e);
        }
    }
}
