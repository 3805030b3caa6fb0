package com.norroza.online.edu.api.bean.response.study_analyze;

import java.util.ArrayList;

/**
 * A page of students with their leave counts.
 */
public class ResAttStudent {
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
        private int leaveNum;
        private int sickLeaveNum;
        private int casualLeaveNum;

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

        public int getLeaveNum() {
            return leaveNum;
        }

        public void setLeaveNum(int leaveNum) {
            this.leaveNum = leaveNum;
        }

        public int getSickLeaveNum() {
            return sickLeaveNum;
        }

        public void setSickLeaveNum(int sickLeaveNum) {
            this.sickLeaveNum = sickLeaveNum;
        }

        public int getCasualLeaveNum() {
            return casualLeaveNum;
        }

        public void setCasualLeaveNum(int casualLeaveNum) {
            this.casualLeaveNum = casualLeaveNum;
        }
    }
}
