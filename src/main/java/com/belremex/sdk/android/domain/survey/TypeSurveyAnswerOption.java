package com.belremex.sdk.android.domain.survey;

/**
 * An answer offered to a survey question.
 */
public class TypeSurveyAnswerOption {

    private String answer;

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
