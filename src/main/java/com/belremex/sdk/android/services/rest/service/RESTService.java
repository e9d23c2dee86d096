/*
 * Each instance wraps its own AsyncHttpClient. execute sends a GET when there is no request and a
 * JSON POST otherwise, and upload sends a multipart POST. Every call gets a handler from
 * handler(), which parses the body and calls the CCCAPIRequestCallback. On success the body is
 * parsed as the callback's success type, and a parse error becomes onFailure with a null error
 * body. On failure the body is parsed as a RESTErrorResponse when possible. The completing helpers
 * adapt such callbacks to an OnHandlerCompletion.
 */
package com.belremex.sdk.android.services.rest.service;

import android.content.Context;
import android.os.Looper;

import com.belremex.sdk.android.common.config.OnHandlerCompletion;
import com.belremex.sdk.android.common.logging.SDKLogger;
import com.belremex.sdk.android.common.logging.SDKLoggerFactory;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.callback.CCCAPIRequestCallback;
import com.belremex.sdk.android.services.callback.ServiceProgressCallback;
import com.belremex.sdk.android.services.rest.request.FileUpload;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;
import java.util.function.Function;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

/**
 * Base of the REST clients: sends JSON requests with loopj's AsyncHttpClient and parses the answer
 * with Jackson, a failure's body as a RESTErrorResponse. Answers arrive on the main thread, whichever
 * thread made the call.
 */
public class RESTService {

    /**
     * Shared by all instances; unknown JSON properties are ignored so extra server fields do not
     * fail parsing.
     */
    protected static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * One client per instance, so headers added on one service do not reach another.
     */
    protected final AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
    protected final Context context;
    protected final SDKLogger log = SDKLoggerFactory.getLogger();

    public RESTService(Context context) {
        this.context = context;
    }

    public void addHeader(String name, String value) {
        // The header goes on every request this client sends from now on.
        asyncHttpClient.addHeader(name, value);
    }

    /**
     * A GET without a request, else a POST of the request as JSON.
     */
    protected <T> void execute(Object request, String url, CCCAPIRequestCallback<T> callback) throws Exception {
        if (request == null) {
            // No body is sent; any query must already be in the url.
            asyncHttpClient.get(context, url, handler(callback));
        } else {
            executePost(request, url, callback);
        }
    }

    /**
     * A callback that hands the answer, parsed as type, or the error body to a handler's completion.
     */
    protected static <T> BaseCCCAPIRequestCallback<T> completing(final TypeReference<T> type,
                                                                 final OnHandlerCompletion<T, RESTErrorResponse> completion) {
        // The identity function makes the handler's result the parsed answer itself.
        return completing(type, answer -> answer, completion);
    }

    /**
     * A callback that hands the answer, parsed as type and turned into the handler's result, or
     * the error body to a handler's completion.
     */
    protected static <T, R> BaseCCCAPIRequestCallback<T> completing(final TypeReference<T> type, final Function<T, R> result,
                                                                    final OnHandlerCompletion<R, RESTErrorResponse> completion) {
        return new BaseCCCAPIRequestCallback<T>() {
            @Override
            public TypeReference<T> getSuccessTypeReference() {
                return type;
            }

            @Override
            public void onSuccess(T response) {
                // The parsed answer can be null, for Void types or an empty body, so result must
                // accept null.
                completion.onSuccess(result.apply(response));
            }

            @Override
            public void onFailure(RESTErrorResponse response, int statusCode, Throwable throwable) {
                // Status code and cause are dropped; the completion sees only the error body,
                // which is null when it could not be parsed.
                completion.onFailure(response);
            }
        };
    }

    protected <T> void executePost(Object request, String url, CCCAPIRequestCallback<T> callback) throws Exception {
        // A request Jackson cannot write throws here, before anything is sent, up through execute
        // to the caller.
        StringEntity entity = new StringEntity(mapper.writeValueAsString(request), ContentType.APPLICATION_JSON);
        asyncHttpClient.post(context, url, entity, ContentType.APPLICATION_JSON.getMimeType(), handler(callback));
    }

    /**
     * A multipart POST of the form fields (null values are left out) and the files.
     */
    protected <T> void upload(Map<String, String> params, FileUpload[] files, String url, CCCAPIRequestCallback<T> callback) throws Exception {
        upload(params, files, url, callback, null);
    }

    protected <T> void upload(Map<String, String> params, FileUpload[] files, String url, CCCAPIRequestCallback<T> callback,
                              ServiceProgressCallback progress) throws Exception {
        RequestParams requestParams = new RequestParams();
        // params must not be null; entries with a null value are skipped, e.g. {vin: "X", note:
        // null} sends only vin.
        for (Map.Entry<String, String> field : params.entrySet()) {
            if (field.getValue() != null) {
                requestParams.put(field.getKey(), field.getValue());
            }
        }
        for (FileUpload file : files) {
            // A file part carries its content type; a stream part is sent with the library's
            // default type.
            if (file.getFile() != null) {
                requestParams.put(file.getPartName(), file.getFile(), file.getContentType(), file.getFileName());
            } else {
                requestParams.put(file.getPartName(), file.getInputStream(), file.getFileName());
            }
        }
        asyncHttpClient.post(context, url, requestParams, handler(callback, progress));
    }

    protected <T> AsyncHttpResponseHandler handler(final CCCAPIRequestCallback<T> callback) {
        return handler(callback, null);
    }

    protected <T> AsyncHttpResponseHandler handler(final CCCAPIRequestCallback<T> callback, final ServiceProgressCallback progress) {
        // Bound to the main looper, which is how every callback lands on the main thread.
        return new AsyncHttpResponseHandler(Looper.getMainLooper()) {
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                // progress is null unless an upload passed one.
                if (progress != null) {
                    progress.onProgress(bytesWritten, totalSize);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                T response;
                try {
                    // Parsing before onSuccess lets a bad body become a failure; e.g. an HTML page
                    // with status 200 gives onFailure(null, 200, the Jackson exception).
                    response = parse(body, callback.getSuccessTypeReference());
                } catch (Exception e) {
                    log.e("RESTService", "unreadable answer", e);
                    callback.onFailure(null, statusCode, e);
                    // Returning keeps onSuccess from also being called after onFailure.
                    return;
                }
                callback.onSuccess(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                RESTErrorResponse errorResponse = null;
                try {
                    // An empty, missing or non-JSON body leaves errorResponse null, e.g. an HTML
                    // 404 page gives onFailure(null, 404, error); the client's error is passed on
                    // unchanged.
                    errorResponse = parse(body, new TypeReference<RESTErrorResponse>() {
                    });
                } catch (Exception e) {
                    log.w("RESTService", "error body is not a RESTErrorResponse", e);
                }
                callback.onFailure(errorResponse, statusCode, error);
            }
        };
    }

    /**
     * Void answers are null, byte[] answers the raw body, others JSON.
     */
    @SuppressWarnings("unchecked")
    private static <T> T parse(byte[] body, TypeReference<T> type) throws Exception {
        // Checked before the body so Void and byte[] answers never reach Jackson; e.g. a Void type
        // gives null even for a non-empty body, and byte[] gives the body array itself, possibly
        // null.
        if (type.getType() == Void.class) {
            return null;
        }
        if (type.getType() == byte[].class) {
            return (T) body;
        }
        // For every other type an empty body is null rather than a Jackson error.
        if (body == null || body.length == 0) {
            return null;
        }
        // The TypeReference carries generic types such as List<HeatmapImageQE>, which a Class
        // could not.
        return mapper.readValue(body, type);
    }
}
