/*
 * Fields are final and set once in the constructor, but the response list is kept by reference, so
 * changes to it after construction still show through getResponses.
 */
package com.belremex.sdk.android.domain.survey;

import java.util.List;

/**
 * The customer's answers to a survey, with their comment.
 */
public class TypeSurveySubmission {

    private final String surveyType;
    private final List<TypeSurveyResponse> responses;
    private final String comment;

    public TypeSurveySubmission(String surveyType, List<TypeSurveyResponse> responses, String comment) {
        this.surveyType = surveyType;
        this.responses = responses;
        this.comment = comment;
    }

    public String getSurveyType() {
        return surveyType;
    }

    public List<TypeSurveyResponse> getResponses() {
        return responses;
    }

    public String getComment() {
        return comment;
    }
}
