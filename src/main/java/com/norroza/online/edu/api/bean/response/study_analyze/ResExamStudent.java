package com.norroza.online.edu.api.bean.response.study_analyze;

import java.util.ArrayList;

/**
 * A page of students with their exam figures.
 */
public class ResExamStudent {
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
        private int userId;
        private String userName;
        private int totalAttendExamNum;
        private int totalSubmitExamNum;
        private double averagePassRate;

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public int getTotalAttendExamNum() {
            return totalAttendExamNum;
        }

        public void setTotalAttendExamNum(int totalAttendExamNum) {
            this.totalAttendExamNum = totalAttendExamNum;
        }

        public int getTotalSubmitExamNum() {
            return totalSubmitExamNum;
        }

        public void setTotalSubmitExamNum(int totalSubmitExamNum) {
            this.totalSubmitExamNum = totalSubmitExamNum;
        }

        public double getAveragePassRate() {
            return averagePassRate;
        }

        public void setAveragePassRate(double averagePassRate) {
            this.averagePassRate = averagePassRate;
        }
    }
}
