package com.norroza.online.edu.api.bean.response;

import java.util.ArrayList;

/**
 * An exam paper with its question groups, as sat and as saved locally.
 */
public class ExamObj {
    private TpaperDTO tpaperDTO;
    private ArrayList<PaperQuestionTypeBean> tpaperQuestionTypeRelationList;

    public TpaperDTO getTpaperDTO() {
        return tpaperDTO;
    }

    public void setTpaperDTO(TpaperDTO tpaperDTO) {
        this.tpaperDTO = tpaperDTO;
    }

    public ArrayList<PaperQuestionTypeBean> getTpaperQuestionTypeRelationList() {
        return tpaperQuestionTypeRelationList;
    }

    public void setTpaperQuestionTypeRelationList(ArrayList<PaperQuestionTypeBean> tpaperQuestionTypeRelationList) {
        this.tpaperQuestionTypeRelationList = tpaperQuestionTypeRelationList;
    }

    /**
     * The paper's own data and the sitting's results.
     */
    public static class TpaperDTO {
        private int id;
        private String name;
        private String startTime;
        private String deadline;
        private int time;
        private String cheat;
        private String submitTime;
        private double subjectivityScore;
        private double objectiveScore;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getDeadline() {
            return deadline;
        }

        public void setDeadline(String deadline) {
            this.deadline = deadline;
        }

        public int getTime() {
            return time;
        }

        public void setTime(int time) {
            this.time = time;
        }

        public String getCheat() {
            return cheat;
        }

        public void setCheat(String cheat) {
            this.cheat = cheat;
        }

        public String getSubmitTime() {
            return submitTime;
        }

        public void setSubmitTime(String submitTime) {
            this.submitTime = submitTime;
        }

        public double getSubjectivityScore() {
            return subjectivityScore;
        }

        public void setSubjectivityScore(double subjectivityScore) {
            this.subjectivityScore = subjectivityScore;
        }

        public double getObjectiveScore() {
            return objectiveScore;
        }

        public void setObjectiveScore(double objectiveScore) {
            this.objectiveScore = objectiveScore;
        }
    }

    /**
     * A question group of the paper; it holds either sub-groups or questions.
     */
    public static class PaperQuestionTypeBean {
        private String order;
        private String title;
        private String content;
        private int paperQuestionType;
        private float totalScore;
        private ArrayList<PaperQuestionTypeBean> child;
        private ArrayList<SingleQues> tpaperQuestionList;

        public String getOrder() {
            return order;
        }

        public void setOrder(String order) {
            this.order = order;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getPaperQuestionType() {
            return paperQuestionType;
        }

        public void setPaperQuestionType(int paperQuestionType) {
            this.paperQuestionType = paperQuestionType;
        }

        public float getTotalScore() {
            return totalScore;
        }

        public void setTotalScore(float totalScore) {
            this.totalScore = totalScore;
        }

        public ArrayList<PaperQuestionTypeBean> getChild() {
            return child;
        }

        public void setChild(ArrayList<PaperQuestionTypeBean> child) {
            this.child = child;
        }

        public ArrayList<SingleQues> getTpaperQuestionList() {
            return tpaperQuestionList;
        }

        public void setTpaperQuestionList(ArrayList<SingleQues> tpaperQuestionList) {
            this.tpaperQuestionList = tpaperQuestionList;
        }
    }
}
