/*
 * Holds one question's numeric id, type string, text and offered answers.
 */
package com.belremex.sdk.android.domain.survey;

import java.util.List;

/**
 * A survey question and the answers offered.
 */
public class TypeSurveyQuestion {

    /**
     * An int here, while TypeSurveyResponse keeps questionId as a String, so building a response
     * needs the id as text; for example, String.valueOf(7) gives "7".
     */
    private int questionId;
    /**
     * A free string; the set of question types is not fixed in this class.
     */
    private String questionType;
    private String question;
    private List<TypeSurveyAnswerOption> answerOptions;

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public List<TypeSurveyAnswerOption> getAnswerOptions() {
        return answerOptions;
    }

    public void setAnswerOptions(List<TypeSurveyAnswerOption> answerOptions) {
        this.answerOptions = answerOptions;
    }
}
