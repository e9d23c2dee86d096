/*
 * Fetches a survey by type and posts the answers back, reporting both through the SurveyHandler
 * listeners rather than raw callbacks. Each call runs withAuthHeader and then execute or
 * executePost against one survey URL. Failures from either call go through the private failure
 * helper, so the listener gets a title and message to show.
 */
package com.belremex.sdk.android.servicessurvey;

import com.belremex.sdk.android.auth.CCCAPIAuthClientService;
import com.belremex.sdk.android.auth.R;
import com.belremex.sdk.android.common.config.SurveyHandler;
import com.belremex.sdk.android.common.helper.MessageAndTitle;
import com.belremex.sdk.android.domain.survey.TypeSurvey;
import com.belremex.sdk.android.domain.survey.TypeSurveyQuestion;
import com.belremex.sdk.android.domain.survey.TypeSurveyResponse;
import com.belremex.sdk.android.domain.survey.TypeSurveySubmission;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.rest.context.ENV;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Collections;
import java.util.List;

/**
 * REST client of the survey server, for the logged-on claim.
 */
public class SurveyClientService extends CCCAPIAuthClientService implements SurveyHandler {

    private final String SURVEY_URL;

    public SurveyClientService(ENV env) {
        super(env);
        SURVEY_URL = env.getURL(R.string.deployed_app_context_survey, R.string.dc_uri_survey);
    }

    @Override
    public void getSurvey(String surveyType, final OnGetSurvey onGetSurvey) throws Exception {
        withAuthHeader();
        // The type is concatenated onto the URL as a type query parameter. The submission below
        // posts to the bare URL.
        execute(null, SURVEY_URL + "?type=" + surveyType, new BaseCCCAPIRequestCallback<TypeSurvey>() {
            @Override
            public TypeReference<TypeSurvey> getSuccessTypeReference() {
                return new TypeReference<TypeSurvey>() {
                };
            }

            @Override
            public void onSuccess(TypeSurvey survey) {
                // Only the comments flag and the questions reach the listener, with a null message
                // on success.
                onGetSurvey.onGetSurvey(survey.isUserCommentsAllowed(), survey.getQuestions(), null);
            }

            @Override
            public void onFailure(RESTErrorResponse response, int statusCode, Throwable throwable) {
                // Failure still hands the listener a usable shape: comments off and an empty
                // question list, plus the message.
                onGetSurvey.onGetSurvey(false, Collections.<TypeSurveyQuestion>emptyList(), failure(response));
            }
        });
    }

    @Override
    public void sendSurvey(String surveyType, List<TypeSurveyResponse> responses, String comment,
                           final OnSendSurvey onSendSurvey) throws Exception {
        withAuthHeader();
        // Type, responses and comment are sent together as one TypeSurveySubmission. Success
        // carries no body and is read as Void.
        executePost(new TypeSurveySubmission(surveyType, responses, comment), SURVEY_URL, new BaseCCCAPIRequestCallback<Void>() {
            @Override
            public TypeReference<Void> getSuccessTypeReference() {
                return new TypeReference<Void>() {
                };
            }

            @Override
            public void onSuccess(Void response) {
                onSendSurvey.onSendSurveyComplete(true, null);
            }

            @Override
            public void onFailure(RESTErrorResponse response, int statusCode, Throwable throwable) {
                onSendSurvey.onSendSurveyComplete(false, failure(response));
            }
        });
    }

    /**
     * The title is always the survey-unavailable string. The message is the server's first error
     * detail only when response is non-null and firstErrorIsNotNull; otherwise it is the generic
     * unable-to-complete text, so a null response still yields a full message.
     */
    private MessageAndTitle failure(RESTErrorResponse response) {
        MessageAndTitle messageAndTitle = new MessageAndTitle();
        messageAndTitle.setTitle(context.getString(R.string.survey_unavailable_title));
        messageAndTitle.setMessage(response != null && response.firstErrorIsNotNull()
                ? response.getFirstError().getDetail()
                : context.getString(R.string.unable_to_complete_request));
        return messageAndTitle;
    }
}
