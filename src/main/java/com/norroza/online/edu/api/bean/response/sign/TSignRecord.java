package com.norroza.online.edu.api.bean.response.sign;

import java.util.ArrayList;

/**
 * A page of the teacher's sign-ins.
 */
public class TSignRecord {
    private ArrayList<ListBean> list;
    private boolean hasNextPage;

    public ArrayList<ListBean> getList() {
        return list;
    }

    public void setList(ArrayList<ListBean> list) {
        this.list = list;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    /**
     * A sign-in the teacher started.
     */
    public static class ListBean {
        private int signId;
        private String signName;
        private int signType;
        private int signMode;
        private int classId;
        private String courseName;
        private String courseTime;
        private long deadline;
        private boolean isFinished;
        private int studentNumber;
        private int leave;
        private int studentSignNumber;
        private int shouldSignNumber;
        private float studentAttendance;

        public int getSignId() {
            return signId;
        }

        public void setSignId(int signId) {
            this.signId = signId;
        }

        public String getSignName() {
            return signName;
        }

        public void setSignName(String signName) {
            this.signName = signName;
        }

        public int getSignType() {
            return signType;
        }

        public void setSignType(int signType) {
            this.signType = signType;
        }

        public int getSignMode() {
            return signMode;
        }

        public void setSignMode(int signMode) {
            this.signMode = signMode;
        }

        public int getClassId() {
            return classId;
        }

        public void setClassId(int classId) {
            this.classId = classId;
        }

        public String getCourseName() {
            return courseName;
        }

        public void setCourseName(String courseName) {
            this.courseName = courseName;
        }

        public String getCourseTime() {
            return courseTime;
        }

        public void setCourseTime(String courseTime) {
            this.courseTime = courseTime;
        }

        public long getDeadline() {
            return deadline;
        }

        public void setDeadline(long deadline) {
            this.deadline = deadline;
        }

        public boolean isFinished() {
            return isFinished;
        }

        public void setFinished(boolean isFinished) {
            this.isFinished = isFinished;
        }

        public int getStudentNumber() {
            return studentNumber;
        }

        public void setStudentNumber(int studentNumber) {
            this.studentNumber = studentNumber;
        }

        public int getLeave() {
            return leave;
        }

        public void setLeave(int leave) {
            this.leave = leave;
        }

        public int getStudentSignNumber() {
            return studentSignNumber;
        }

        public void setStudentSignNumber(int studentSignNumber) {
            this.studentSignNumber = studentSignNumber;
        }

        public int getShouldSignNumber() {
            return shouldSignNumber;
        }

        public void setShouldSignNumber(int shouldSignNumber) {
            this.shouldSignNumber = shouldSignNumber;
        }

        public float getStudentAttendance() {
            return studentAttendance;
        }

        public void setStudentAttendance(float studentAttendance) {
            this.studentAttendance = studentAttendance;
        }
    }
}
