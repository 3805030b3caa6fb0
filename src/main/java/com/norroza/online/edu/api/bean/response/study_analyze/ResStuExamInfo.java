package com.norroza.online.edu.api.bean.response.study_analyze;

import java.util.ArrayList;

/**
 * A page of a student's exams for study analysis.
 */
public class ResStuExamInfo {
    private ArrayList<ResultBean> result;
    private int totalPage;

    public ArrayList<ResultBean> getResult() {
        return result;
    }

    public void setResult(ArrayList<ResultBean> result) {
        this.result = result;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public static class ResultBean {
        private int isSubmit;
        private int paperId;
        private String paperName;
        private String courseName;
        private String publishTeacher;
        private String publishTime;

        public int getIsSubmit() {
            return isSubmit;
        }

        public void setIsSubmit(int isSubmit) {
            this.isSubmit = isSubmit;
        }

        public int getPaperId() {
            return paperId;
        }

        public void setPaperId(int paperId) {
            this.paperId = paperId;
        }

        public String getPaperName() {
            return paperName;
        }

        public void setPaperName(String paperName) {
            this.paperName = paperName;
        }

        public String getCourseName() {
            return courseName;
        }

        public void setCourseName(String courseName) {
            this.courseName = courseName;
        }

        public String getPublishTeacher() {
            return publishTeacher;
        }

        public void setPublishTeacher(String publishTeacher) {
            this.publishTeacher = publishTeacher;
        }

        public String getPublishTime() {
            return publishTime;
        }

        public void setPublishTime(String publishTime) {
            this.publishTime = publishTime;
        }
    }
}
