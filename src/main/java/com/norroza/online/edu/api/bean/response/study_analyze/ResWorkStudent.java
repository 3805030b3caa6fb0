package com.norroza.online.edu.api.bean.response.study_analyze;

import java.util.ArrayList;

/**
 * A page of students with their homework figures.
 */
public class ResWorkStudent {
    private ArrayList<ListBean> list;
    private int total;

    public ArrayList<ListBean> getList() {
        return list;
    }

    public void setList(ArrayList<ListBean> list) {
        this.list = list;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public static class ListBean {
        private int userId;
        private String studentName;
        private int workTotalTimes;
        private int workRealTimes;
        private double averageCorrectRate;

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public String getStudentName() {
            return studentName;
        }

        public void setStudentName(String studentName) {
            this.studentName = studentName;
        }

        public int getWorkTotalTimes() {
            return workTotalTimes;
        }

        public void setWorkTotalTimes(int workTotalTimes) {
            this.workTotalTimes = workTotalTimes;
        }

        public int getWorkRealTimes() {
            return workRealTimes;
        }

        public void setWorkRealTimes(int workRealTimes) {
            this.workRealTimes = workRealTimes;
        }

        public double getAverageCorrectRate() {
            return averageCorrectRate;
        }

        public void setAverageCorrectRate(double averageCorrectRate) {
            this.averageCorrectRate = averageCorrectRate;
        }
    }
}
