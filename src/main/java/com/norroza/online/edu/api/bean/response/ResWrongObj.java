/*
 * Pairs one question, as a SingleQues, with its analysis, as a ResQuesParse; both fields start
 * null and the getters return whatever reference the setters last stored.
 */
package com.norroza.online.edu.api.bean.response;

public class ResWrongObj {
    private SingleQues questionDTO;
    private ResQuesParse questionAnalysisDTO;

    public SingleQues getQuestionDTO() {
        return questionDTO;
    }

    public void setQuestionDTO(SingleQues questionDTO) {
        this.questionDTO = questionDTO;
    }

    public ResQuesParse getQuestionAnalysisDTO() {
        return questionAnalysisDTO;
    }

    public void setQuestionAnalysisDTO(ResQuesParse questionAnalysisDTO) {
        this.questionAnalysisDTO = questionAnalysisDTO;
    }
}
