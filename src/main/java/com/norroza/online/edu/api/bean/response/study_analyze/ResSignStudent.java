package com.norroza.online.edu.api.bean.response.study_analyze;

import java.util.ArrayList;

/**
 * A page of students with their sign-in figures.
 */
public class ResSignStudent {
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
        private String userName;
        private int shouldSignCount;
        private int realSignCount;
        private double toClassRate;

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

        public int getShouldSignCount() {
            return shouldSignCount;
        }

        public void setShouldSignCount(int shouldSignCount) {
            this.shouldSignCount = shouldSignCount;
        }

        public int getRealSignCount() {
            return realSignCount;
        }

        public void setRealSignCount(int realSignCount) {
            this.realSignCount = realSignCount;
        }

        public double getToClassRate() {
            return toClassRate;
        }

        public void setToClassRate(double toClassRate) {
            this.toClassRate = toClassRate;
        }
    }
}
