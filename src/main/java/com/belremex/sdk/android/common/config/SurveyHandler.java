package com.belremex.sdk.android.common.config;

import com.belremex.sdk.android.common.helper.MessageAndTitle;
import com.belremex.sdk.android.domain.survey.TypeSurveyQuestion;
import com.belremex.sdk.android.domain.survey.TypeSurveyResponse;

import java.util.List;

/**
 * Fetches a customer survey and sends the customer's answers.
 */
public interface SurveyHandler {

    /**
     * The survey's questions; on failure an empty list and what went wrong.
     */
    interface OnGetSurvey {
        void onGetSurvey(boolean userCommentsAllowed, List<TypeSurveyQuestion> typeSurveyQuestions, MessageAndTitle messageAndTitle);
    }

    interface OnSendSurvey {
        void onSendSurveyComplete(boolean result, MessageAndTitle messageAndTitle);
    }

    void getSurvey(String surveyType, OnGetSurvey onGetSurvey) throws Exception;

    void sendSurvey(String surveyType, List<TypeSurveyResponse> responses, String comment, OnSendSurvey onSendSurvey) throws Exception;
}
