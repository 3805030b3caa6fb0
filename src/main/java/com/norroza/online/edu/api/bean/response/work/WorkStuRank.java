/*
 * Holds a response made of two student counts and a list of per-student rows, each row a nested
 * StudentListBean. There is no logic: every getter returns the stored field and every setter
 * overwrites it, so callers fill and read instances field by field.
 */
package com.norroza.online.edu.api.bean.response.work;

import java.util.List;

public class WorkStuRank {


    /**
     * Nothing here ties this count to totalStuCount or to the size of studentList; each is set on
     * its own and no range is checked.
     */
    private int submitedStuCount;
    private int totalStuCount;
    /**
     * The getter returns the same reference the setter stored, so changes made to the list through
     * the getter show up in this object; it is null until set.
     */
    private List<StudentListBean> studentList;

    public int getSubmitedStuCount() {
        return submitedStuCount;
    }

    public void setSubmitedStuCount(int submitedStuCount) {
        this.submitedStuCount = submitedStuCount;
    }

    public int getTotalStuCount() {
        return totalStuCount;
    }

    public void setTotalStuCount(int totalStuCount) {
        this.totalStuCount = totalStuCount;
    }

    public List<StudentListBean> getStudentList() {
        return studentList;
    }

    public void setStudentList(List<StudentListBean> studentList) {
        this.studentList = studentList;
    }

    /**
     * One row of the list. Times are kept as unparsed strings, scores and rates as floats, and
     * state fields such as checked, explainState and submitTimeOut as raw ints whose codes this
     * class does not interpret.
     */
    public static class StudentListBean {

        private String correctTime;
        private float totalScore;
        private float correctRate;
        private long id;
        private int checked;
        private String avatar;
        private String userName;
        private int level;
        private int explainState;
        private String commitTime;
        private int submitTimeOut;

        public int getExplainState() {
            return explainState;
        }

        public void setExplainState(int explainState) {
            this.explainState = explainState;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public int getSubmitTimeOut() {
            return submitTimeOut;
        }

        public void setSubmitTimeOut(int submitTimeOut) {
            this.submitTimeOut = submitTimeOut;
        }

        public float getCorrectRate() {
            return correctRate;
        }

        public void setCorrectRate(float correctRate) {
            this.correctRate = correctRate;
        }

        public float getTotalScore() {
            return totalScore;
        }

        public void setTotalScore(float totalScore) {
            this.totalScore = totalScore;
        }

        public String getCorrectTime() {
            return correctTime;
        }

        public void setCorrectTime(String correctTime) {
            this.correctTime = correctTime;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public int getChecked() {
            return checked;
        }

        public void setChecked(int checked) {
            this.checked = checked;
        }

        public String getCommitTime() {
            return commitTime;
        }

        public void setCommitTime(String commitTime) {
            this.commitTime = commitTime;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }
}
