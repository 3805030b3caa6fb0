/*
 * Holds the analysis of one question as seven plain string fields. It has the same field names as
 * ResQuesAndParse.QuestionAnalysisDTOBean, except that point is a String here and only correctRate
 * gets a fallback on read.
 */
package com.norroza.online.edu.api.bean.response;

public class ResQuesParse {


    private String questionId;
    private String explainText;
    private String point;
    private String note;
    private String correctRate;
    private String fallibility;
    private String sanswer;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getExplainText() {
        return explainText;
    }

    public void setExplainText(String explainText) {
        this.explainText = explainText;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    /**
     * Unlike the nested bean in ResQuesAndParse, note is returned raw here: null or the text
     * "null" is not replaced.
     */
    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getCorrectRate() {
        // A null rate reads as "0%" without changing the field; any stored string, including an
        // empty one, is returned unchanged.
        if (correctRate==null){
            return "0%";
        }
        return correctRate;
    }

    public void setCorrectRate(String correctRate) {
        this.correctRate = correctRate;
    }

    public String getFallibility() {
        return fallibility;
    }

    public void setFallibility(String fallibility) {
        this.fallibility = fallibility;
    }

    public String getSanswer() {
        return sanswer;
    }

    public void setSanswer(String sanswer) {
        this.sanswer = sanswer;
    }
}
