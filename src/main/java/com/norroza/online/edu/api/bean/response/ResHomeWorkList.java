package com.norroza.online.edu.api.bean.response;

import java.util.ArrayList;

/**
 * A page of a student's homework.
 */
public class ResHomeWorkList {
    private ArrayList<HomeWork> list;
    private boolean hasNextPage;

    public ArrayList<HomeWork> getList() {
        return list;
    }

    public void setList(ArrayList<HomeWork> list) {
        this.list = list;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    public static class HomeWork {
        private int id;
        private int classId;
        private int version;
        private String name;
        private int workType;
        private String courseName;
        private String courseTeacherName;
        private String courseTimeData;
        private String createUserName;
        private String deadline;
        private String commitTime;
        private String checked;
        private Float studentTotalScore;
        private int level;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getClassId() {
            return classId;
        }

        public void setClassId(int classId) {
            this.classId = classId;
        }

        public int getVersion() {
            return version;
        }

        public void setVersion(int version) {
            this.version = version;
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

        public String getCourseName() {
            return courseName;
        }

        public void setCourseName(String courseName) {
            this.courseName = courseName;
        }

        public String getCourseTeacherName() {
            return courseTeacherName;
        }

        public void setCourseTeacherName(String courseTeacherName) {
            this.courseTeacherName = courseTeacherName;
        }

        public String getCourseTimeData() {
            return courseTimeData;
        }

        public void setCourseTimeData(String courseTimeData) {
            this.courseTimeData = courseTimeData;
        }

        public String getCreateUserName() {
            return createUserName;
        }

        public void setCreateUserName(String createUserName) {
            this.createUserName = createUserName;
        }

        public String getDeadline() {
            return deadline;
        }

        public void setDeadline(String deadline) {
            this.deadline = deadline;
        }

        public String getCommitTime() {
            return commitTime;
        }

        public void setCommitTime(String commitTime) {
            this.commitTime = commitTime;
        }

        public String getChecked() {
            return checked;
        }

        public void setChecked(String checked) {
            this.checked = checked;
        }

        public Float getStudentTotalScore() {
            return studentTotalScore;
        }

        public void setStudentTotalScore(Float studentTotalScore) {
            this.studentTotalScore = studentTotalScore;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }
    }
}
