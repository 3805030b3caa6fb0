package com.norroza.online.edu.api.bean.response;

import java.util.ArrayList;

/**
 * A page of homework the teacher set.
 */
public class ResTeachWork {
    private ArrayList<TeachWork> list;
    private boolean hasNextPage;

    public ArrayList<TeachWork> getList() {
        return list;
    }

    public void setList(ArrayList<TeachWork> list) {
        this.list = list;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    /**
     * A homework the teacher set, with its hand-in and marking figures.
     */
    public static class TeachWork {
        private long id;
        private String name;
        private int workType;
        private int version;
        private String courseName;
        private String courseTimeData;
        private String createTime;
        private long releaseTime;
        private String deadline;
        private String review;
        private int explainState;
        private Boolean mcqHalf;
        private float questionTotalScore;
        private String donePersons;
        private String toDoPersons;
        private String checkedCount;
        private String notCheckedCount;
        private String leaveStudentCount;
        private Integer reviewCheckRate;
        private Integer checkedRate;
        private ArrayList<SignInClass> classDtos;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getWorkType() {
            return workType;
        }

        public void setWorkType(int workType) {
            this.workType = workType;
        }

        public int getVersion() {
            return version;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        public String getCourseName() {
            return courseName;
        }

        public void setCourseName(String courseName) {
            this.courseName = courseName;
        }

        public String getCourseTimeData() {
            return courseTimeData;
        }

        public void setCourseTimeData(String courseTimeData) {
            this.courseTimeData = courseTimeData;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public long getReleaseTime() {
            return releaseTime;
        }

        public void setReleaseTime(long releaseTime) {
            this.releaseTime = releaseTime;
        }

        public String getDeadline() {
            return deadline;
        }

        public void setDeadline(String deadline) {
            this.deadline = deadline;
        }

        public String getReview() {
            return review;
        }

        public void setReview(String review) {
            this.review = review;
        }

        public int getExplainState() {
            return explainState;
        }

        public void setExplainState(int explainState) {
            this.explainState = explainState;
        }

        public Boolean getMcqHalf() {
            return mcqHalf;
        }

        public void setMcqHalf(Boolean mcqHalf) {
            this.mcqHalf = mcqHalf;
        }

        public float getQuestionTotalScore() {
            return questionTotalScore;
        }

        public void setQuestionTotalScore(float questionTotalScore) {
            this.questionTotalScore = questionTotalScore;
        }

        public String getDonePersons() {
            return donePersons;
        }

        public void setDonePersons(String donePersons) {
            this.donePersons = donePersons;
        }

        public String getToDoPersons() {
            return toDoPersons;
        }

        public void setToDoPersons(String toDoPersons) {
            this.toDoPersons = toDoPersons;
        }

        public String getCheckedCount() {
            return checkedCount;
        }

        public void setCheckedCount(String checkedCount) {
            this.checkedCount = checkedCount;
        }

        public String getNotCheckedCount() {
            return notCheckedCount;
        }

        public void setNotCheckedCount(String notCheckedCount) {
            this.notCheckedCount = notCheckedCount;
        }

        public String getLeaveStudentCount() {
            return leaveStudentCount;
        }

        public void setLeaveStudentCount(String leaveStudentCount) {
            this.leaveStudentCount = leaveStudentCount;
        }

        public Integer getReviewCheckRate() {
            return reviewCheckRate;
        }

        public void setReviewCheckRate(Integer reviewCheckRate) {
            this.reviewCheckRate = reviewCheckRate;
        }

        public Integer getCheckedRate() {
            return checkedRate;
        }

        public void setCheckedRate(Integer checkedRate) {
            this.checkedRate = checkedRate;
        }

        public ArrayList<SignInClass> getClassDtos() {
            return classDtos;
        }

        public void setClassDtos(ArrayList<SignInClass> classDtos) {
            this.classDtos = classDtos;
        }
    }
}
