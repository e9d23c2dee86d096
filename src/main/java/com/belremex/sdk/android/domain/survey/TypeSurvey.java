/*
 * Describes a survey to show: its list of questions and a primitive flag, false until set, saying
 * whether a comment may be added.
 */
package com.belremex.sdk.android.domain.survey;

import java.util.List;

/**
 * A survey: its questions, and whether the customer may add a comment.
 */
public class TypeSurvey {

    private boolean userCommentsAllowed;
    private List<TypeSurveyQuestion> questions;

    public boolean isUserCommentsAllowed() {
        return userCommentsAllowed;
    }

    public void setUserCommentsAllowed(boolean userCommentsAllowed) {
        this.userCommentsAllowed = userCommentsAllowed;
    }

    public List<TypeSurveyQuestion> getQuestions() {
        return questions;
    }

    public void setQuestions(List<TypeSurveyQuestion> questions) {
        this.questions = questions;
    }
}
