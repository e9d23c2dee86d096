/*
 * Pairs a question id, held as a string, with the chosen answer text; both are null until set.
 */
package com.belremex.sdk.android.domain.survey;

/**
 * The customer's answer to a survey question.
 */
public class TypeSurveyResponse {

    private String questionId;
    private String answer;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
