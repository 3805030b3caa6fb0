package com.norroza.online.edu.api.bean.response.morality;

import java.util.ArrayList;

/**
 * A page of a class's students with their morality scores.
 */
public class StusMorality {
    private ArrayList<ListBean> result;
    private boolean hasNextPage;

    public ArrayList<ListBean> getResult() {
        return result;
    }

    public void setResult(ArrayList<ListBean> result) {
        this.result = result;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    public static class ListBean {
        private int userId;
        private String userName;
        private int studentStatusInformation;
        private double score;
        private boolean isChecked;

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

        public int getStudentStatusInformation() {
            return studentStatusInformation;
        }

        public void setStudentStatusInformation(int studentStatusInformation) {
            this.studentStatusInformation = studentStatusInformation;
        }

        public double getScore() {
            return score;
        }

        public void setScore(double score) {
            this.score = score;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean isChecked) {
            this.isChecked = isChecked;
        }
    }
}
