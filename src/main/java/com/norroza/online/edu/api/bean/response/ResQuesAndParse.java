/*
 * Pairs a SingleQues object with an analysis bean. The outer class only stores the two references,
 * while the nested QuestionAnalysisDTOBean supplies fallback values on read for three of its
 * string fields, so callers get a display-ready value instead of null.
 */
package com.norroza.online.edu.api.bean.response;

public class ResQuesAndParse {


    private SingleQues questionDTO;
    private QuestionAnalysisDTOBean questionAnalysisDTO;

    public SingleQues getQuestionDTO() {
        return questionDTO;
    }

    public void setQuestionDTO(SingleQues questionDTO) {
        this.questionDTO = questionDTO;
    }

    public QuestionAnalysisDTOBean getQuestionAnalysisDTO() {
        return questionAnalysisDTO;
    }

    public void setQuestionAnalysisDTO(QuestionAnalysisDTOBean questionAnalysisDTO) {
        this.questionAnalysisDTO = questionAnalysisDTO;
    }

    public static class QuestionAnalysisDTOBean {

        private String questionId;
        private String explainText;
        private Object point;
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
            // A null explainText is reported as the fixed string "略", but the field itself stays
            // null.
            if (explainText==null){
                return "略";
            }
            return explainText;
        }

        public void setExplainText(String explainText) {
            this.explainText = explainText;
        }

        public Object getPoint() {
            return point;
        }

        public void setPoint(Object point) {
            this.point = point;
        }

        public String getNote() {
            // Unlike the other fallbacks, this one writes back: a null note or the four-character
            // text "null" is replaced by "" in the field, so the field holds "" after the first
            // read.
            if (note==null||note.equals("null")){
                note = "";
            }
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public String getCorrectRate() {
            // A missing rate reads as "0%"; a stored value is returned unchanged, so no format is
            // enforced on it.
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
}
